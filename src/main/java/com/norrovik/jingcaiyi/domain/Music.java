/*
 * Serializable record of one music track: its ids, URL, name, artist, duration and file size, all
 * in public fields.
 */
package com.norrovik.jingcaiyi.domain;

import java.io.Serializable;

public class Music implements Serializable {
	private static final long serialVersionUID = 1L;
	public int id;
	public int musicid;
	public String url;
	public String name;
	public String artist;
	public int duration;
	/**
	 * 文件大小
	 */
	public int size;

}
