package com.norrovik.jingcaiyi;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
