package com.norrovik.jingcaiyi.util;

import android.util.Log;

import com.norrovik.jingcaiyi.BuildConfig;

/**
 * Debug log that is written only while BuildConfig.DEBUG is true.
 */
public class LogUtil {
	private static final String TAG = "jingcaiyi";

	public static void showMessage(String msg) {
		if (BuildConfig.DEBUG) {
			Log.d(TAG, msg);
		}
	}
}
