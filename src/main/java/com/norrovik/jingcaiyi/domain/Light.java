/*
 * Plain data holder for one light device: its number, MAC address, name, control passwords and
 * status.
 */
package com.norrovik.jingcaiyi.domain;

public class Light {
	/**
	 * 灯光编号
	 */
	public int id;
	/**
	 * 设备的MAC地址
	 */
	public String mac;
	/**
	 * 设备名称
	 */
	public String name;
	/**
	 * 控制的密码
	 */
	public String password;
	public String cpassword;
	/**
	 * 状态值
	 */
	public int status;

}
