/*
 * Holds process-wide light settings as static fields, seeded in onCreate, and relays device events
 * to a registered listener. Connection, disconnection, service-ready and password events enter
 * through the app-level methods and are forwarded to each entry in mDeviceConnectListener.
 * setDeviceConnectListener replaces any earlier entry, so at most one listener receives them. The
 * list only exists after onCreate, so no listener may be set or event relayed before then.
 */
package com.norrovik.jingcaiyi;

import android.app.Application;
import android.util.Log;

import java.util.ArrayList;

public class App extends Application {

	/**
	 * Static and public, so any class in the process reads and writes these values directly;
	 * onCreate overwrites the initial zeros with its defaults.
	 */
	static public int pwm_color=0;
	static public int pwm_Kelvin=0;
	static public int pwm_Saturation=0;
	static public byte shake=0;
	static public int pwmmode=0;
	static public int pwmmode1=0;
	static public int pwmmode2=0;
	static public int pwmmode3=0;
	static public int pwmmode4=0;
	static public int pwmmode5=0;
	static public int pwmmode6=0;
	static public int pwmmode7=0;
	static public int pwmmode8=0;
	static public byte enable1=0;
	static public byte enable2=0;
	static public byte enable3=0;
	static public byte enable4=0;
	static public int  led1=0;
	static public int  led2=0;
	static public int  led3=0;
	static public int  led4=0;
	static public boolean  lightSelect1=false;
	static public boolean  lightSelect2=false;
	static public boolean  lightSelect3=false;
	static public boolean  lightSelect4=false;



	private ArrayList<OnDeviceConnectListener> mDeviceConnectListener;

	/**
	 * Clears before adding, so only the newest listener stays registered; the list it uses is
	 * created in onCreate, so this must run after that.
	 */
	public void setDeviceConnectListener(
			OnDeviceConnectListener mDeviceConnectListener) {
		this.mDeviceConnectListener.clear();
		this.mDeviceConnectListener.add(mDeviceConnectListener);
	}

	@Override
	public void onCreate() {
		// Created before anything else here, so callers that register right after startup have a
		// list to go into.
		mDeviceConnectListener = new ArrayList<OnDeviceConnectListener>();
		pwm_color=100;
		pwm_Kelvin=100;
		pwm_Saturation=100;
		pwmmode1=100;
		pwmmode2=100;
		pwmmode3=100;
		pwmmode4=100;
		pwmmode5=100;
		pwmmode6=100;
		pwmmode7=100;
		pwmmode8=100;
		pwmmode=0;
		enable1=2;
		enable2=2;
		enable3=2;
		enable4=2;
		shake=0;
		lightSelect1=true;
		lightSelect2=true;
		lightSelect3=true;
		lightSelect4=true;
		super.onCreate();
	}

	public interface OnDeviceConnectListener {
		public void onDeviceConnected(String mac);

		public void onDeviceDisconnected(String mac);
		
		public void SetblePassword(String mac ,String password);
		
		public void ServiceRight();
	}

	/**
	 * Logs the address and passes it on; with no listener registered the loop body never runs.
	 */
	public void apponDeviceConnected(String mac) {
		Log.d("debugaau", "apponDeviceConnected = " + mac);
		for (byte i = 0; i < mDeviceConnectListener.size(); i++) {
			mDeviceConnectListener.get(i).onDeviceConnected(mac);
		}
	}

	public void apponDeviceDisconnected(String mac) {
		Log.d("debugaau", "apponDeviceDisconnected = " + mac);
		for (byte i = 0; i < mDeviceConnectListener.size(); i++) {
			mDeviceConnectListener.get(i).onDeviceDisconnected(mac);
		}
	}
	
	public void appServiceRight() {
		for (byte i = 0; i < mDeviceConnectListener.size(); i++) {
			mDeviceConnectListener.get(i).ServiceRight();
		}
	}
	
	/**
	 * Forwards mac and password to each listener's SetblePassword.
	 */
	public void resetpassword(String mac,String password) {
		for (byte i = 0; i < mDeviceConnectListener.size(); i++) {
			mDeviceConnectListener.get(i).SetblePassword(mac, password);
		}
	}

}
