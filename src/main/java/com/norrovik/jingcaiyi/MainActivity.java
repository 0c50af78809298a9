/*
 * Keeps up to four BLE lights in numbered slots (1 to 4) and drives them from one activity, with
 * all connection state held in static fields so fragments and services can reach it through static
 * methods. Outgoing commands are built as 11-byte frames carrying the slot's 16-bit device number
 * and a command byte, then scrambled with a random key and checksummed into 12 bytes by one of the
 * sendDataToBle variants. Incoming service broadcasts go to mGattUpdateReceiver, which tracks
 * connects and disconnects, and a one-second timer then hands work to connectHandler.
 * connectHandler enables notifications and sets the slot's connect flag to 1. The flag gates every
 * command and the two-second time heartbeat started in onCreate. An accelerometer listener turns
 * shakes into handler message 20, which repeats a toggle command chosen by GensorMode, and in ball
 * mode it broadcasts tilt readings.
 */
package com.norrovik.jingcaiyi;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.text.format.Time;
import android.util.Log;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.norrovik.jingcaiyi.bluetooth.BluetoothLeService;
import com.norrovik.jingcaiyi.bluetooth.Conversion;
import com.norrovik.jingcaiyi.util.FragmentFactory;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Owns one activity instance but exposes almost everything as static, so static callers such as
 * the sensor listener and the handler depend on onCreate having stored act and bound
 * mBluetoothLeService first.
 */
public class MainActivity extends Activity {

	private final String TAG = getClass().getSimpleName();
	/**
	 * Set at the end of onCreate and used by Init_Sensor, Init_Sensor_BALL and the ball broadcast
	 * as the Context for system services and sendBroadcast.
	 */
	static MainActivity act = null;
	private FragmentManager fragmentManager;
	// 底部导航栏
	private RadioGroup radioGroup;

	/**
	 * Stays null until onServiceConnected runs, and is cleared again on onServiceDisconnected;
	 * every send, connect and notify helper dereferences it directly.
	 */
	public static BluetoothLeService mBluetoothLeService;
	public static SensorManager sensorManager = null;
	public static Vibrator vibrator = null;

	/**
	 * Connection state per slot: 0 until connectHandler has enabled notifications, then 1, and
	 * back to 0 on a GATT disconnect for that slot's MAC. Every command builder sends only to
	 * slots whose flag is 1.
	 */
	public static int connect1Flag = 0;
	public static int connect2Flag = 0;
	public static int connect3Flag = 0;
	public static int connect4Flag = 0;

	/**
	 * MAC of the light in slot 1, used to route disconnect, service-discovery and status lookups
	 * to the slot; connectDeviceMac sets it and a user disconnect clears it.
	 */
	public static String device_1_Mac = null;
	public static String device_1_name = null;
	/**
	 * Two-byte device number built big-endian in connectDeviceMac, copied into bytes 2 and 3 of
	 * every frame sent to this slot.
	 */
	public static int device_1_num = 0;
	public static int app_BroadcastReceiver = 0;
	/**
	 * Retry counters for handler messages 111 to 444; a reconnect is attempted only while the
	 * counter is at most 2, and disconnectDeviceMac resets it to 0.
	 */
	public static byte device1_reconnect = 0;
	public static byte device2_reconnect = 0;
	public static byte device3_reconnect = 0;
	public static byte device4_reconnect = 0;

	/**
	 * True when the app itself asked to drop the slot. A later disconnect event, or message 200,
	 * then forgets the MAC and closes the GATT instead of reconnecting. Service discovery for that
	 * MAC sets it back to false.
	 */
	public static boolean handleDisconnect1 = false;
	public static boolean handleDisconnect2 = false;
	public static boolean handleDisconnect3 = false;
	public static boolean handleDisconnect4 = false;

	public static String device_2_Mac = null;
	public static String device_2_name = null;
	public static int device_2_num = 0;
	public static String device_3_Mac = null;
	public static String device_3_name = null;
	public static int device_3_num = 0;
	public static String device_4_Mac = null;
	public static String device_4_name = null;
	public static int device_4_num = 0;

	/**
	 * Shake debounce: 1 after message 20 is posted, reset to 0 by timeoutTask 500 ms after the
	 * last strong reading, so one shake burst triggers one action.
	 */
	public static int gensor_Send = 0;
	/**
	 * Ball throttle: 1 while a tilt broadcast is cooling down, reset by timeoutTaskball 40 ms
	 * later.
	 */
	public static int gensor_Ball = 0;

	/**
	 * Last on/off value passed to each *_onoff helper; the shake actions overwrite them with 0x03.
	 */
	public static byte music_on_off = 1;
	public static byte voice_on_off = 1;
	public static byte color_on_off = 1;
	public static byte Kelvin_on_off = 1;
	public static byte Saturation_on_off = 1;
	public static byte Balance_onoff = 1;

	/**
	 * Selects the action run on a shake in handler case 20 (1 to 8); 0 means shake mode is off.
	 * Clear_Sensor and Clear_Sensor_BALL consult it to decide whether the shared listener may be
	 * unregistered.
	 */
	public static int GensorMode = 0;
	/**
	 * 9 while ball mode is active and 0 otherwise; it decides whether onSensorChanged broadcasts
	 * tilt and whether Clear_Sensor may unregister the listener.
	 */
	public static int GensorModeBall = 0;

	/**
	 * Cast from getApplication() in onCreate; the service callback and receiver report connects,
	 * disconnects and passwords to it.
	 */
	public App mApplication;

	// //////////////////////////////////////////////////////////服务链接处理
	private ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName componentName,
				IBinder service) {

			// The binder is the service's LocalBinder, so the static field receives the in-process
			// service object.
			mBluetoothLeService = ((BluetoothLeService.LocalBinder) service)
					.getService();

			// Initialized before the application is told the service is ready, so App can use it
			// from appServiceRight.
			mBluetoothLeService.initialize();

			mApplication.appServiceRight();
			Log.d("debugaa", "mServiceConnection == right");

		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {

			// Any static helper called after this will hit a null service until the binding
			// returns.
			mBluetoothLeService = null;
			Log.d("debuga", "onServiceDisconnected == error");
		}

	};
	// //////////////////////////////////////////////////////////接收数据处理
	public IntentFilter mIntentFilter;
	/**
	 * Handles the service's broadcasts for incoming data, GATT connect, disconnect, service
	 * discovery and music level. Each branch tests the action separately, and all work happens on
	 * the thread that delivers the broadcast.
	 */
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			Log.d("debuga", "onReceive = " + action);
			// Incoming notification: a 12-byte frame scrambled the same way sendDataToBle
			// scrambles outgoing ones.
			if ("ti.android.ble.common.ACTION_DATA_NOTIFY".equals(action)) {
				byte[] data;
				data = intent
						.getByteArrayExtra("ti.android.ble.common.EXTRA_DATA");

				Log.d("debugaa",
						"app = "
								+ bytesToHexString(intent
										.getByteArrayExtra("ti.android.ble.common.EXTRA_DATA")));

				Log.d("debugaa", "app = " + data.length);

				// Frames of any other length are only logged.
				if (data.length == 12) {
					// Undoes the send transform: subtraction binds tighter than ^, so this is
					// (byte - offset) XOR key, with key in byte 0. Example: key 5 and received
					// 0xB4 give (0xB4 - 0x10) ^ 5 = 0xA4 ^ 5 = 0xA1.
					data[1] = (byte) ((data[1]) - 0x10 ^ data[0]);
					// Bytes 2 to 10 are decoded only when byte 1 decodes to the 0xA1 header;
					// otherwise they stay scrambled, though the test below still reads them.
					if ((data[1] & 0xff) == 0xa1) {
						data[2] = (byte) ((data[2]) - 0x18 ^ data[0]);
						data[3] = (byte) ((data[3]) - 0x1 ^ data[0]);
						data[4] = (byte) ((data[4]) - 0x81 ^ data[0]);
						data[5] = (byte) ((data[5]) - 0x37 ^ data[0]);
						data[6] = (byte) ((data[6]) - 0xA9 ^ data[0]);
						data[7] = (byte) ((data[7]) - 0x57 ^ data[0]);
						data[8] = (byte) ((data[8]) - 0x23 ^ data[0]);
						data[9] = (byte) ((data[9]) - 0x46 ^ data[0]);
						// Byte 11, the checksum, is not decoded or verified here.
						data[10] = (byte) ((data[10]) - 0x17 ^ data[0]);

					}

					// A reply with bytes 4 and 5 equal to 1 and 4 triggers a Setting frame with
					// mode 2 to the sender. Bytes 6 and 7 become the new password, stored as a hex
					// string.
					if ((data[4] == 1) && (data[5] == 4)) {
						Setting((byte) 2,
								intent.getStringExtra("ti.android.ble.common.EXTRA_ADDRESS"));
						byte[] datapassword = { data[6], data[7] };
						mApplication
								.resetpassword(
										intent.getStringExtra("ti.android.ble.common.EXTRA_ADDRESS"),
										BluetoothLeService
												.bytesToHexString(datapassword));

						Log.d("debugaa", "app password updated");
					}

				}
				Log.d("debugaa", "app = " + bytesToHexString(data));
			}
			if ("ti.android.ble.common.ACTION_GATT_CONNECTED".equals(action)) {
				Log.d("debuga", "ACTION_GATT_CONNECTED");

			}
			// A GATT link dropped; the MAC is compared against all four slots, each in its own if,
			// so every slot holding that MAC is handled.
			if ("ti.android.ble.common.ACTION_GATT_DISCONNECTED".equals(action)) {
				Log.d("debugaa", "ACTION_GATT_DISCONNECTED");
				int version = Build.VERSION.SDK_INT;
				String disconnectMac = intent.getStringExtra("ti.android.ble.common.EXTRA_ADDRESS");

				// The application is informed before the slot state changes.
				mApplication
						.apponDeviceDisconnected(disconnectMac);

				if (disconnectMac.equals(device_1_Mac)) {
					// Clearing the flag first stops the heartbeat thread and command builders from
					// writing to this slot.
					connect1Flag = 0;
					// A disconnect the app asked for: forget the slot and release its GATT client
					// so it is not reused.
					if (handleDisconnect1) {
						device_1_Mac = null;
						device_1_name = null;
						mBluetoothLeService.one_disconnect();
						mBluetoothLeService.one_close();
						mBluetoothLeService.oneBluetoothDeviceAddress = null;
					} else {
						Log.d("debuga", "version = " + version);
						// An automatic reconnect is issued here only when the SDK level equals
						// JELLY_BEAN_MR2; on other levels the slot just stays at flag 0.
						if (version == Build.VERSION_CODES.JELLY_BEAN_MR2)
							mBluetoothLeService
									.one_connect(disconnectMac, (byte) (0));

					}

				}
				if (disconnectMac.equals(device_2_Mac)) {
					connect2Flag = 0;
					if (handleDisconnect2) {
						device_2_Mac = null;
						device_2_name = null;
						mBluetoothLeService.two_disconnect();
						mBluetoothLeService.two_close();
						mBluetoothLeService.twoBluetoothDeviceAddress = null;
					} else {
						if (version == Build.VERSION_CODES.JELLY_BEAN_MR2)
							mBluetoothLeService
									.two_connect(disconnectMac, (byte) (0));

					}

				}
				if (disconnectMac.equals(device_3_Mac)) {
					connect3Flag = 0;
					if (handleDisconnect3) {
						device_3_Mac = null;
						device_3_name = null;
						mBluetoothLeService.three_disconnect();
						mBluetoothLeService.three_close();
						mBluetoothLeService.threeBluetoothDeviceAddress = null;
					} else {
						if (version == Build.VERSION_CODES.JELLY_BEAN_MR2)
							mBluetoothLeService.three_connect(disconnectMac,
									(byte) (0));

					}

				}
				if (disconnectMac.equals(device_4_Mac)) {
					connect4Flag = 0;
					if (handleDisconnect4) {
						device_4_Mac = null;
						device_4_name = null;
						mBluetoothLeService.four_disconnect();
						mBluetoothLeService.four_close();
						mBluetoothLeService.fourBluetoothDeviceAddress = null;
					} else {
						if (version == Build.VERSION_CODES.JELLY_BEAN_MR2)
							mBluetoothLeService
									.four_connect(disconnectMac, (byte) (0));

					}

				}

			}
			// Services were found on a device. After a one-second delay the slot is identified and
			// notifications are enabled through connectHandler; connect flags change only there.
			if ("ti.android.ble.common.ACTION_GATT_SERVICES_DISCOVERED"
					.equals(action)) {

				final String connectMac;
				connectMac = intent.getStringExtra("ti.android.ble.common.EXTRA_ADDRESS");
				// Runs on the Timer's own thread, so it reads the static slot fields without
				// synchronization and passes the slot number to the handler rather than acting
				// itself.
				TimerTask enableNotifyTask = new TimerTask() {

					@Override
					public void run() {
						// arg1 stays 0 when the MAC matches no slot, and handler case 1 then
						// enables nothing and sets no flag.
						Message message = new Message();
						message.what = 1;

						if (connectMac.equals(device_1_Mac)) {

							message.arg1 = 1;

							// A fresh service discovery cancels any pending user-disconnect mark
							// for this slot, so message 200 will no longer tear it down.
							handleDisconnect1 = false;

							// Only logs the discovered services.
							for (int i = 0; i < mBluetoothLeService
									.onegetSupportedGattServices().size(); i++) {
								Log.d(TAG, mBluetoothLeService
										.onegetSupportedGattServices().get(i)
										.toString());
							}
						}

						if (connectMac.equals(device_2_Mac)) {

							message.arg1 = 2;

							handleDisconnect2 = false;

							for (int i = 0; i < mBluetoothLeService
									.twogetSupportedGattServices().size(); i++) {
								Log.d(TAG, mBluetoothLeService
										.twogetSupportedGattServices().get(i)
										.toString());
							}
						}

						if (connectMac.equals(device_3_Mac)) {

							message.arg1 = 3;

							handleDisconnect3 = false;

							for (int i = 0; i < mBluetoothLeService
									.threegetSupportedGattServices().size(); i++) {
								Log.d(TAG, mBluetoothLeService
										.threegetSupportedGattServices().get(i)
										.toString());
							}
						}
						if (connectMac.equals(device_4_Mac)) {

							message.arg1 = 4;

							handleDisconnect4 = false;

							for (int i = 0; i < mBluetoothLeService
									.fourgetSupportedGattServices().size(); i++) {
								Log.d(TAG, mBluetoothLeService
										.fourgetSupportedGattServices().get(i)
										.toString());
							}
						}

						connectHandler.sendMessage(message);

					}
				};
				// 定时器
				Timer enableNotifyTimer = new Timer();
				// Each discovery creates a new Timer whose thread serves this single task.
				enableNotifyTimer.schedule(enableNotifyTask, 1000);

				// Runs immediately, before the delayed task has set the connect flag.
				mApplication
						.apponDeviceConnected(connectMac);

			}
			if ("ti.android.ble.common.ACTION_DATA_MUSIC".equals(action)) {
				final int music;
				music = intent.getIntExtra(
						"ti.android.ble.common.EXTRA_MUSIC_DATA", -1);
				// The level is centred on 128 and doubled, then truncated to a byte. Example: 160
				// gives 64, and 200 gives 144, which wraps to byte -112 (0x90). A level of 128
				// gives 0, which Music_Send replaces with 0x0a, and the default -1 gives 0xFE.
				Music_Send((byte) ((music - 128) * 2), (byte) 4);

			}

		}
	};

	// handle定时器数据
	static Handler connectHandler = new Handler() {
		// Dispatches on msg.what: 1 enables notifications after discovery, 111/222/333/444 retry a
		// slot's connection, 20 runs the shake action, and 200 finishes user-requested
		// disconnects. The 500 ms sleeps block whichever thread runs this handler.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:

				if (msg.arg1 == 1) {
					// The slot comes from arg1 set by the discovery timer task.
					mBluetoothLeService.enable_one_notify();

				} else if (msg.arg1 == 2) {
					mBluetoothLeService.enable_two_notify();

				} else if (msg.arg1 == 3) {
					mBluetoothLeService.enable_three_notify();

				} else if (msg.arg1 == 4) {
					mBluetoothLeService.enable_four_notify();

				}

				// Waits between enabling notifications and marking the slot usable, so no command
				// or heartbeat is sent in that gap.
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				if (msg.arg1 == 1) {
					connect1Flag = 1;

				} else if (msg.arg1 == 2) {
					connect2Flag = 1;

				} else if (msg.arg1 == 3) {
					connect3Flag = 1;

				} else if (msg.arg1 == 4) {
					connect4Flag = 1;

				}

				Log.d("debugaa", "connect1Flag = " + connect1Flag
						+ "msg.arg1 = " + msg.arg1);
				Log.d("debugaa", "connect2Flag = " + connect2Flag
						+ "msg.arg1 = " + msg.arg1);
				Log.d("debugaa", "connect3Flag = " + connect3Flag
						+ "msg.arg1 = " + msg.arg1);
				Log.d("debugaa", "connect4Flag = " + connect4Flag
						+ "msg.arg1 = " + msg.arg1);
				break;

			case 111:

				device1_reconnect++;
				// Each message consumes one retry; after the counter passes 2 further messages
				// only log. It is a byte, so it wraps only after many more messages.
				if (connect1Flag != 1 && device1_reconnect <= 2) {
					// Disconnects, pauses 500 ms, then connects again to the stored MAC.
					mBluetoothLeService.one_disconnect();
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					mBluetoothLeService.one_connect(device_1_Mac, (byte) (0));

				}

				Log.d("debugaau", "reconnect one");
				break;

			case 222:

				device2_reconnect++;
				if (connect2Flag != 1 && device2_reconnect <= 2) {
					mBluetoothLeService.two_disconnect();
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					mBluetoothLeService.two_connect(device_2_Mac, (byte) (0));

				}
				Log.d("debugaau", "reconnect two");
				break;
			case 333:
				device3_reconnect++;
				if (connect3Flag != 1 && device3_reconnect <= 2) {
					mBluetoothLeService.three_disconnect();
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					mBluetoothLeService
							.three_connect(device_3_Mac, (byte) (0));

				}
				Log.d("debugaau", "reconnect three");

				break;
			case 444:
				device4_reconnect++;
				if (connect4Flag != 1 && device4_reconnect <= 2) {
					mBluetoothLeService.four_disconnect();
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					mBluetoothLeService.four_connect(device_4_Mac, (byte) (0));

				}

				Log.d("debugaau", "reconnect four");

				break;

			// Posted once per shake burst by onSensorChanged; the GensorMode selected by
			// Init_Sensor decides which command is repeated three times.
			case 20:

				Log.d("debugaa", "检测到摇晃，执行操作");
				switch (GensorMode) {
				case 1:

					// Sends a timer frame with on_off 0x03 and all times zero to each slot, three
					// times; SettingTimer skips slots that are not connected.
					for (int i = 0; i < 3; i++) {
						SettingTimer((byte) 0x00, (byte) 0x00, (byte) 0x00,
								(byte) 0x00, (byte) 0x03, (byte) 0x00, 1);
						SettingTimer((byte) 0x00, (byte) 0x00, (byte) 0x00,
								(byte) 0x00, (byte) 0x03, (byte) 0x00, 2);
						SettingTimer((byte) 0x00, (byte) 0x00, (byte) 0x00,
								(byte) 0x00, (byte) 0x03, (byte) 0x00, 3);
						SettingTimer((byte) 0x00, (byte) 0x00, (byte) 0x00,
								(byte) 0x00, (byte) 0x03, (byte) 0x00, 4);
					}

					break;
				case 2:

					for (int j = 0; j < 3; j++) {
						Music_onoff((byte) 0x03);

					}
					break;
				case 3:

					for (int k = 0; k < 3; k++) {
						Voice_onoff((byte) 0x03);

					}
					break;
				case 4:
					// Dynamic payload whose first byte is 0x03 and the rest zero, sent three times
					// to every connected slot.
					byte[] Dynamicdata = { 0x03, 0x00, 0x00, 0x00 };

					for (int m = 0; m < 3; m++) {

						Dynamic_Send(Dynamicdata);

					}
					break;
				case 5:

					for (int m = 0; m < 3; m++) {
						Color_onoff((byte) 0x03);
					}

					break;

				case 6:

					for (int m = 0; m < 3; m++) {

						Balance_onoff((byte) 0x03);
					}
					break;

				case 7:

					for (int m = 0; m < 3; m++) {

						Kelvin_onoff((byte) 0x03);
					}

					break;
				case 8:

					for (int m = 0; m < 3; m++) {

						Saturation_onoff((byte) 0x03);
					}
					break;

				default:
					break;
				}
				break;

			// Runs one second after disconnectDeviceMac. Every slot still marked for user
			// disconnect loses its MAC and name, and its GATT is closed, whether or not the
			// disconnect event has arrived yet.
			case 200:

				if (handleDisconnect1) {
					device_1_Mac = null;
					device_1_name = null;
					mBluetoothLeService.one_disconnect();
					mBluetoothLeService.one_close();
					mBluetoothLeService.oneBluetoothDeviceAddress = null;
				}
				if (handleDisconnect2) {
					device_2_Mac = null;
					device_2_name = null;
					mBluetoothLeService.two_disconnect();
					mBluetoothLeService.two_close();
					mBluetoothLeService.twoBluetoothDeviceAddress = null;
				}

				if (handleDisconnect3) {
					device_3_Mac = null;
					device_3_name = null;
					mBluetoothLeService.three_disconnect();
					mBluetoothLeService.three_close();
					mBluetoothLeService.threeBluetoothDeviceAddress = null;
				}

				if (handleDisconnect4) {
					device_4_Mac = null;
					device_4_name = null;
					mBluetoothLeService.four_disconnect();
					mBluetoothLeService.four_close();
					mBluetoothLeService.fourBluetoothDeviceAddress = null;
				}

				break;

			}

		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView to take effect.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);

		fragmentManager = getFragmentManager();
		radioGroup = (RadioGroup) findViewById(R.id.rg_tab);
		// Each tab selection swaps the content area for the fragment FragmentFactory maps to the
		// checked id, through replace and commit.
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						Fragment fragment = FragmentFactory
								.getFragmentById(checkedId);

						// 1. 启动一个事务
						FragmentTransaction transaction = fragmentManager
								.beginTransaction();

						// 2.替换界面
						transaction.replace(R.id.content, fragment);

						// 3.提交事务
						transaction.commit();

						Log.d("debugaa", "checkeID" + checkedId
								+ "RadioGroup = " + group.getId()
								+ "R.id.rb_setting = "
								+ R.id.rb_setting);
					}

				});

		// 切换界面到首页
		RadioButton rbSetting = (RadioButton) findViewById(R.id.rb_setting);
		// The click fires the listener above, so the settings fragment is shown at start.
		rbSetting.performClick();

		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

		// ///////////////////////////////////////////////////////////////按键和蓝牙 服务启动
		mApplication = (App) getApplication();
		Intent gattServiceIntent = new Intent(MainActivity.this,
				BluetoothLeService.class);
		// Started as well as bound, so the service can outlive this activity's binding; the
		// binding only provides mBluetoothLeService.
		startService(gattServiceIntent);
		startService(new Intent(MainActivity.this, LocalService.class));
		// The binding completes asynchronously, so mBluetoothLeService is still null when onCreate
		// returns.
		bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
		// The filter must exist before registerReceiver uses it.
		initIntentFilter();
		registerReceiver(mGattUpdateReceiver, mIntentFilter);

		// Published last, after the services are started and the receiver is registered.
		act = this;
		
		// 每2秒向已连接的设备发送当前时间
		new Thread(){
			
			public void run(){
				
				// The loop ends only when the activity is destroyed; onBackPressed sends the user
				// home without destroying it, so the heartbeat continues in the background.
				while(!isDestroyed()){
					
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					// Each connected slot gets a time frame about every two seconds; slots with
					// flag 0 are skipped.
					if(connect1Flag == 1){
						
						Connect_Data(device_1_num, 1);
						Log.d("debugaa", "connect1Flag = 1");
						
					}
					
				
					if(connect2Flag == 1){
						
						Connect_Data(device_2_num, 2);
						Log.d("debugaa", "connect2Flag = 2");
						
					}
					
					
					if(connect3Flag == 1){
						
						Connect_Data(device_3_num, 3);
						Log.d("debugaa", "connect3Flag = 3");
						
					}
					
					if(connect4Flag == 1){
						
						Connect_Data(device_4_num, 4);
						Log.d("debugaa", "connect4Flag = 4");
						
					}
					
					
				}
			
			}
			
		}.start();
		
	}

	@Override
	protected void onDestroy() {
		// Unbinding leaves the started service running; unregistering stops slot tracking.
		unbindService(mServiceConnection);
		unregisterReceiver(mGattUpdateReceiver);

		Log.d("debugaa", "onDestroy");
		// Calling finish while destroying only repeats the end of the activity's life.
		finish();

		super.onDestroy();
	}

	// back键返回桌面，程序留在后台
	@Override
	public void onBackPressed() {
		// Shows the home screen instead of finishing, so the activity, its receiver and the
		// heartbeat thread stay alive.
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.addCategory(Intent.CATEGORY_HOME);
		startActivity(i);
		Log.d("debugaa", "onBackPressed");
	}

	/**
	 * Builds a time-sync frame with command byte 0xFF followed by the current local hour, minute
	 * and second, for the slot given by device_Num. connect_Num supplies the device number bytes.
	 */
	public void Connect_Data(int connect_Num, int device_Num) {
		Time t = new Time();
		t.setToNow();
		byte[] data = new byte[11];
		// Byte 0 is a placeholder; sendDataToBle overwrites it with the random key.
		data[0] = 0x00;
		data[1] = (byte) 0xA1;

		// Big-endian device number: 0x1234 gives bytes 0x12 and 0x34; bits above 16 are dropped.
		data[2] = (byte) (connect_Num >> 8);
		data[3] = (byte) connect_Num;

		data[4] = (byte) 0xFF;

		data[5] = (byte) t.hour;
		data[6] = (byte) t.minute;
		data[7] = (byte) t.second;

		data[8] = 0x00;
		data[9] = 0x00;
		data[10] = 0x00;

		sendDataToBle(data, device_Num);

	}

	// 创建启动动态数据
	public static void Dynamic_Send(byte[] DynamicData) {
		// One array is reused for all four slots. Every byte is rewritten before each send, which
		// matters because sendDataToBle replaces byte 0 with that call's key.
		byte[] data = new byte[11];
		if (connect1Flag == 1) {
			data[0] = 0x00;
			data[1] = (byte) 0xA1;

			data[2] = (byte) (device_1_num >> 8);
			data[3] = (byte) device_1_num;

			data[4] = 0x06;

			// DynamicData must hold at least four bytes; they fill frame bytes 5 to 8 after
			// command byte 0x06.
			data[5] = DynamicData[0];
			data[6] = DynamicData[1];
			data[7] = DynamicData[2];
			data[8] = DynamicData[3];

			data[9] = 0x00;
			data[10] = 0x00;

			sendDataToBle(data, 1);

		}
		if (connect2Flag == 1) {
			data[0] = 0x00;
			data[1] = (byte) 0xA1;

			data[2] = (byte) (device_2_num >> 8);
			data[3] = (byte) device_2_num;

			data[4] = 0x06;

			data[5] = DynamicData[0];
			data[6] = DynamicData[1];
			data[7] = DynamicData[2];
			data[8] = DynamicData[3];

			data[9] = 0x00;
			data[10] = 0x00;

			sendDataToBle(data, 2);

		}

		if (connect3Flag == 1) {
			data[0] = 0x00;
			data[1] = (byte) 0xA1;

			data[2] = (byte) (device_3_num >> 8);
			data[3] = (byte) device_3_num;

			data[4] = 0x06;

			data[5] = DynamicData[0];
			data[6] = DynamicData[1];
			data[7] = DynamicData[2];
			data[8] = DynamicData[3];

			data[9] = 0x00;
			data[10] = 0x00;

			sendDataToBle(data, 3);

		}
		if (connect4Flag == 1) {
			data[0] = 0x00;
			data[1] = (byte) 0xA1;

			data[2] = (byte) (device_4_num >> 8);
			data[3] = (byte) device_4_num;

			data[4] = 0x06;

			data[5] = DynamicData[0];
			data[6] = DynamicData[1];
			data[7] = DynamicData[2];
			data[8] = DynamicData[3];

			data[9] = 0x00;
			data[10] = 0x00;

			sendDataToBle(data, 4);

		}

	}

	/**
	 * Stores the value and sends a music frame with level 0, which Music_Send turns into 0x0a.
	 */
	public static void Music_onoff(byte onoff) {
		music_on_off = onoff;
		Music_Send((byte) 0x00, music_on_off);

	}

	/**
	 * Sends a voice frame with enable 1 and level 0, which Voice_Send turns into 0x0a.
	 */
	public static void Voice_onoff(byte onoff) {
		voice_on_off = onoff;
		Voice_Send((byte) 0x00, (byte) 0x01, voice_on_off);

	}

	/**
	 * Color frame with both colour bytes zero and the stored on/off value.
	 */
	public static void Color_onoff(byte onoff) {
		color_on_off = onoff;
		byte[] data = { (byte) 0x00, (byte) 0x00 };
		Color_Send(data, color_on_off);

	}

	/**
	 * Shake mode: fetches the sensor and vibrator services through act, so onCreate must have run.
	 * It registers the shared listener for the default accelerometer at UI rate, then records the
	 * action number.
	 */
	public static void Init_Sensor(int NumMode) {// 摇晃识别模式

		sensorManager = (SensorManager) act.getSystemService(Context.SENSOR_SERVICE);
		vibrator = (Vibrator) act.getSystemService(Context.VIBRATOR_SERVICE);
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// getSystemService can return null on devices without the service, in which case no
		// listener is registered but GensorMode is still set.
		if (sensorManager != null) {
			sensorManager.registerListener(sensorEventListener,
					sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_UI);

		}

		GensorMode = NumMode;

	}

	/**
	 * Ball mode reuses the one listener. If shake mode is active (GensorMode not 0) the listener
	 * is already registered, so only the flag is set; otherwise it is registered here.
	 */
	public static void Init_Sensor_BALL(int NumMode) {// 重力球模式
		if (GensorMode != 0)
			GensorModeBall = 9;

		else {

			GensorModeBall = 9;
			sensorManager = (SensorManager) act
					.getSystemService(Context.SENSOR_SERVICE);
			vibrator = (Vibrator) act
					.getSystemService(Context.VIBRATOR_SERVICE);
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (sensorManager != null) {
				sensorManager.registerListener(sensorEventListener,
						sensorManager
								.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
						SensorManager.SENSOR_DELAY_UI);

			}

		}

	}

	/**
	 * Changes the shake action without touching the listener registration.
	 */
	public static void Init_Sensor_Init(int NumMode) {// 摇晃识别模式

		GensorMode = NumMode;

	}

	/**
	 * Leaves the listener registered while ball mode (GensorModeBall 9) still needs it and only
	 * clears the shake action; otherwise it unregisters and drops the services.
	 */
	public static void Clear_Sensor() {// 清除摇晃识别模式

		if (GensorModeBall == 9)
			GensorMode = 0;

		else {

			if (sensorManager != null) {
				sensorManager.unregisterListener(sensorEventListener);
			}
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// Nulling these means Init_Sensor or Init_Sensor_BALL must run again before the
			// listener's vibrate call can work.
			sensorManager = null;
			vibrator = null;

			GensorMode = 0;
		}

	}

	/**
	 * Mirror of Clear_Sensor: while shake mode is active only the ball flag is cleared, so shake
	 * detection keeps running.
	 */
	public static void Clear_Sensor_BALL() {// 清除重力球模式

		if (GensorMode != 0)
			GensorModeBall = 0;

		else {

			GensorModeBall = 0;

			if (sensorManager != null) {
				sensorManager.unregisterListener(sensorEventListener);
			}
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			sensorManager = null;
			vibrator = null;

		}

	}

	/**
	 * Sends command 0x02 with on/off in byte 5 and the two colour bytes in bytes 6 and 7 to every
	 * connected slot; data needs at least two bytes.
	 */
	public static void Color_Send(byte[] data, byte onoff) {
		byte[] color = new byte[11];
		if (connect1Flag == 1) {
			color[0] = 0x00;
			color[1] = (byte) 0xA1;

			color[2] = (byte) (device_1_num >> 8);
			color[3] = (byte) device_1_num;

			color[4] = 0x02;

			color[5] = onoff;

			color[6] = data[0];
			color[7] = data[1];

			color[8] = 0x00;
			color[9] = 0x00;
			color[10] = 0x00;

			sendDataToBle(color, 1);

		}

		if (connect2Flag == 1) {
			color[0] = 0x00;
			color[1] = (byte) 0xA1;

			color[2] = (byte) (device_2_num >> 8);
			color[3] = (byte) device_2_num;

			color[4] = 0x02;

			color[5] = onoff;

			color[6] = data[0];
			color[7] = data[1];

			color[8] = 0x00;
			color[9] = 0x00;
			color[10] = 0x00;

			sendDataToBle(color, 2);

		}
		if (connect3Flag == 1) {
			color[0] = 0x00;
			color[1] = (byte) 0xA1;

			color[2] = (byte) (device_3_num >> 8);
			color[3] = (byte) device_3_num;

			color[4] = 0x02;

			color[5] = onoff;

			color[6] = data[0];
			color[7] = data[1];

			color[8] = 0x00;
			color[9] = 0x00;
			color[10] = 0x00;

			sendDataToBle(color, 3);

		}
		if (connect4Flag == 1) {
			color[0] = 0x00;
			color[1] = (byte) 0xA1;

			color[2] = (byte) (device_4_num >> 8);
			color[3] = (byte) device_4_num;

			color[4] = 0x02;

			color[5] = onoff;

			color[6] = data[0];
			color[7] = data[1];

			color[8] = 0x00;
			color[9] = 0x00;
			color[10] = 0x00;

			sendDataToBle(color, 4);

		}

	}

	/**
	 * Builds one timer frame, command 0x09, for a single slot, with on/off and enable followed by
	 * on and off times as hour/minute pairs.
	 */
	public static void SettingTimer(byte time_on_h, byte time_on_m,
			byte time_off_h, byte time_off_m, byte on_off, byte enable,
			int device_num) {
		byte[] timer = new byte[11];
		timer[0] = 0x00;
		timer[1] = (byte) 0xA1;

		// The slot number and that slot's connect flag must both match, or nothing is sent.
		if ((device_num == 1) && (connect1Flag == 1)) {

			timer[2] = (byte) (device_1_num >> 8);
			timer[3] = (byte) device_1_num;
		} else if ((device_num == 2) && (connect2Flag == 1)) {
			timer[2] = (byte) (device_2_num >> 8);
			timer[3] = (byte) device_2_num;

		} else if ((device_num == 3) && (connect3Flag == 1)) {
			timer[2] = (byte) (device_3_num >> 8);
			timer[3] = (byte) device_3_num;

		} else if ((device_num == 4) && (connect4Flag == 1)) {
			timer[2] = (byte) (device_4_num >> 8);
			timer[3] = (byte) device_4_num;

		} else {
			return;
		}

		timer[4] = 0x09;

		timer[5] = on_off;

		timer[6] = enable;

		timer[7] = time_on_h;
		timer[8] = time_on_m;

		timer[9] = time_off_h;
		timer[10] = time_off_m;

		sendDataToBle(timer, device_num);

	}

	/**
	 * Music command 0x07 with byte 6 fixed at 1 and the level in byte 7, sent to every connected
	 * slot.
	 */
	public static void Music_Send(byte data, byte onoff) {
		byte[] music = new byte[11];
		// A level of 0 is never sent; it becomes 0x0a, so callers passing 0 (such as Music_onoff)
		// send 10.
		if (data == 0x00)
			data = 0x0a;

		if (connect1Flag == 1) {
			music[0] = 0x00;
			music[1] = (byte) 0xA1;

			music[2] = (byte) (device_1_num >> 8);
			music[3] = (byte) device_1_num;

			music[4] = 0x07;

			music[5] = onoff;
			music[6] = 0x01;
			music[7] = data;

			music[8] = 0x00;
			music[9] = 0x00;
			music[10] = 0x00;

			sendDataToBle(music, 1);

		}

		if (connect2Flag == 1) {
			music[0] = 0x00;
			music[1] = (byte) 0xA1;

			music[2] = (byte) (device_2_num >> 8);
			music[3] = (byte) device_2_num;

			music[4] = 0x07;

			music[5] = onoff;
			music[6] = 0x01;
			music[7] = data;

			music[8] = 0x00;
			music[9] = 0x00;
			music[10] = 0x00;

			sendDataToBle(music, 2);

		}

		if (connect3Flag == 1) {
			music[0] = 0x00;
			music[1] = (byte) 0xA1;

			music[2] = (byte) (device_3_num >> 8);
			music[3] = (byte) device_3_num;

			music[4] = 0x07;

			music[5] = onoff;
			music[6] = 0x01;
			music[7] = data;

			music[8] = 0x00;
			music[9] = 0x00;
			music[10] = 0x00;

			sendDataToBle(music, 3);

		}

		if (connect4Flag == 1) {
			music[0] = 0x00;
			music[1] = (byte) 0xA1;

			music[2] = (byte) (device_4_num >> 8);
			music[3] = (byte) device_4_num;

			music[4] = 0x07;

			music[5] = onoff;
			music[6] = 0x01;
			music[7] = data;

			music[8] = 0x00;
			music[9] = 0x00;
			music[10] = 0x00;

			sendDataToBle(music, 4);

		}

	}

	/**
	 * Voice command 0x08 with on/off, enable and level, sent to every connected slot; level 0 is
	 * replaced by 0x0a as in Music_Send.
	 */
	public static void Voice_Send(byte data, byte enable, byte onoff) {
		byte[] voice = new byte[11];
		if (data == 0x00)
			data = 0x0a;

		if (connect1Flag == 1) {
			voice[0] = 0x00;
			voice[1] = (byte) 0xA1;

			voice[2] = (byte) (device_1_num >> 8);
			voice[3] = (byte) device_1_num;

			voice[4] = 0x08;

			voice[5] = onoff;
			voice[6] = enable;
			voice[7] = data;

			voice[8] = 0x00;
			voice[9] = 0x00;
			voice[10] = 0x00;

			sendDataToBle(voice, 1);

		}

		if (connect2Flag == 1) {
			voice[0] = 0x00;
			voice[1] = (byte) 0xA1;

			voice[2] = (byte) (device_2_num >> 8);
			voice[3] = (byte) device_2_num;

			voice[4] = 0x08;

			voice[5] = onoff;
			voice[6] = enable;
			voice[7] = data;

			voice[8] = 0x00;
			voice[9] = 0x00;
			voice[10] = 0x00;

			sendDataToBle(voice, 2);

		}

		if (connect3Flag == 1) {
			voice[0] = 0x00;
			voice[1] = (byte) 0xA1;

			voice[2] = (byte) (device_3_num >> 8);
			voice[3] = (byte) device_3_num;

			voice[4] = 0x08;

			voice[5] = onoff;
			voice[6] = enable;
			voice[7] = data;

			voice[8] = 0x00;
			voice[9] = 0x00;
			voice[10] = 0x00;

			sendDataToBle(voice, 3);

		}

		if (connect4Flag == 1) {
			voice[0] = 0x00;
			voice[1] = (byte) 0xA1;

			voice[2] = (byte) (device_4_num >> 8);
			voice[3] = (byte) device_4_num;

			voice[4] = 0x08;

			voice[5] = onoff;
			voice[6] = enable;
			voice[7] = data;

			voice[8] = 0x00;
			voice[9] = 0x00;
			voice[10] = 0x00;

			sendDataToBle(voice, 4);

		}

	}

	/**
	 * Command 0x04 with two data bytes after on/off, sent to every connected slot.
	 */
	public static void Kelvin(byte data1, byte data2, byte onoff) {
		byte[] kelvin = new byte[11];
		if (connect1Flag == 1) {
			kelvin[0] = 0x00;
			kelvin[1] = (byte) 0xA1;

			kelvin[2] = (byte) (device_1_num >> 8);
			kelvin[3] = (byte) device_1_num;

			kelvin[4] = 0x04;

			kelvin[5] = onoff;

			kelvin[6] = data1;
			kelvin[7] = data2;

			kelvin[8] = 0x00;
			kelvin[9] = 0x00;
			kelvin[10] = 0x00;

			sendDataToBle(kelvin, 1);

		}

		if (connect2Flag == 1) {
			kelvin[0] = 0x00;
			kelvin[1] = (byte) 0xA1;

			kelvin[2] = (byte) (device_2_num >> 8);
			kelvin[3] = (byte) device_2_num;

			kelvin[4] = 0x04;

			kelvin[5] = onoff;

			kelvin[6] = data1;
			kelvin[7] = data2;

			kelvin[8] = 0x00;
			kelvin[9] = 0x00;
			kelvin[10] = 0x00;

			sendDataToBle(kelvin, 2);

		}

		if (connect3Flag == 1) {
			kelvin[0] = 0x00;
			kelvin[1] = (byte) 0xA1;

			kelvin[2] = (byte) (device_3_num >> 8);
			kelvin[3] = (byte) device_3_num;

			kelvin[4] = 0x04;

			kelvin[5] = onoff;

			kelvin[6] = data1;
			kelvin[7] = data2;

			kelvin[8] = 0x00;
			kelvin[9] = 0x00;
			kelvin[10] = 0x00;

			sendDataToBle(kelvin, 3);

		}
		if (connect4Flag == 1) {
			kelvin[0] = 0x00;
			kelvin[1] = (byte) 0xA1;

			kelvin[2] = (byte) (device_4_num >> 8);
			kelvin[3] = (byte) device_4_num;

			kelvin[4] = 0x04;

			kelvin[5] = onoff;

			kelvin[6] = data1;
			kelvin[7] = data2;

			kelvin[8] = 0x00;
			kelvin[9] = 0x00;
			kelvin[10] = 0x00;

			sendDataToBle(kelvin, 4);

		}

	}

	/**
	 * Command 0x05 with three data bytes after on/off, sent to every connected slot.
	 */
	public static void Saturation(byte data1, byte data2, byte data3,
			byte onoff) {
		byte[] saturation = new byte[11];
		if (connect1Flag == 1) {
			saturation[0] = 0x00;
			saturation[1] = (byte) 0xA1;

			saturation[2] = (byte) (device_1_num >> 8);
			saturation[3] = (byte) device_1_num;

			saturation[4] = 0x05;

			saturation[5] = onoff;

			saturation[6] = data1;
			saturation[7] = data2;
			saturation[8] = data3;

			saturation[9] = 0x00;
			saturation[10] = 0x00;

			sendDataToBle(saturation, 1);

		}

		if (connect2Flag == 1) {
			saturation[0] = 0x00;
			saturation[1] = (byte) 0xA1;

			saturation[2] = (byte) (device_2_num >> 8);
			saturation[3] = (byte) device_2_num;

			saturation[4] = 0x05;

			saturation[5] = onoff;

			saturation[6] = data1;
			saturation[7] = data2;
			saturation[8] = data3;

			saturation[9] = 0x00;
			saturation[10] = 0x00;

			sendDataToBle(saturation, 2);

		}

		if (connect3Flag == 1) {
			saturation[0] = 0x00;
			saturation[1] = (byte) 0xA1;

			saturation[2] = (byte) (device_3_num >> 8);
			saturation[3] = (byte) device_3_num;

			saturation[4] = 0x05;

			saturation[5] = onoff;

			saturation[6] = data1;
			saturation[7] = data2;
			saturation[8] = data3;

			saturation[9] = 0x00;
			saturation[10] = 0x00;

			sendDataToBle(saturation, 3);

		}

		if (connect4Flag == 1) {
			saturation[0] = 0x00;
			saturation[1] = (byte) 0xA1;

			saturation[2] = (byte) (device_4_num >> 8);
			saturation[3] = (byte) device_4_num;

			saturation[4] = 0x05;

			saturation[5] = onoff;

			saturation[6] = data1;
			saturation[7] = data2;
			saturation[8] = data3;

			saturation[9] = 0x00;
			saturation[10] = 0x00;

			sendDataToBle(saturation, 4);

		}

	}

	/**
	 * Command 0x03 with two data bytes after on/off, sent to every connected slot.
	 */
	public static void Balance(byte data1, byte data2, byte onoff) {
		byte[] balance = new byte[11];
		if (connect1Flag == 1) {
			balance[0] = 0x00;
			balance[1] = (byte) 0xA1;

			balance[2] = (byte) (device_1_num >> 8);
			balance[3] = (byte) device_1_num;

			balance[4] = 0x03;

			balance[5] = onoff;

			balance[6] = data1;
			balance[7] = data2;

			balance[8] = 0x00;
			balance[9] = 0x00;
			balance[10] = 0x00;

			sendDataToBle(balance, 1);

		}

		if (connect2Flag == 1) {
			balance[0] = 0x00;
			balance[1] = (byte) 0xA1;

			balance[2] = (byte) (device_2_num >> 8);
			balance[3] = (byte) device_2_num;

			balance[4] = 0x03;

			balance[5] = onoff;

			balance[6] = data1;
			balance[7] = data2;

			balance[8] = 0x00;
			balance[9] = 0x00;
			balance[10] = 0x00;

			sendDataToBle(balance, 2);

		}

		if (connect3Flag == 1) {
			balance[0] = 0x00;
			balance[1] = (byte) 0xA1;

			balance[2] = (byte) (device_3_num >> 8);
			balance[3] = (byte) device_3_num;

			balance[4] = 0x03;

			balance[5] = onoff;

			balance[6] = data1;
			balance[7] = data2;

			balance[8] = 0x00;
			balance[9] = 0x00;
			balance[10] = 0x00;

			sendDataToBle(balance, 3);

		}
		if (connect4Flag == 1) {
			balance[0] = 0x00;
			balance[1] = (byte) 0xA1;

			balance[2] = (byte) (device_4_num >> 8);
			balance[3] = (byte) device_4_num;

			balance[4] = 0x03;

			balance[5] = onoff;

			balance[6] = data1;
			balance[7] = data2;

			balance[8] = 0x00;
			balance[9] = 0x00;
			balance[10] = 0x00;

			sendDataToBle(balance, 4);

		}

	}

	/**
	 * Toggles send zero data bytes; only the on/off byte carries the setting.
	 */
	public static void Kelvin_onoff(byte onoff) {

		Kelvin_on_off = onoff;
		Kelvin((byte) 0x00, (byte) 0x00, Kelvin_on_off);

	}

	public static void Saturation_onoff(byte onoff) {

		Saturation_on_off = onoff;

		Saturation((byte) 0x00, (byte) 0x00, (byte) 0x00,
				Saturation_on_off);

	}

	/**
	 * Stores into Balance_onoff, the field, which shares its name with this method.
	 */
	public static void Balance_onoff(byte onoff) {

		Balance_onoff = onoff;
		Balance((byte) 0x00, (byte) 0x00, Balance_onoff);

	}

	/**
	 * Lists the actions the receiver is registered for. Actions without a branch in onReceive,
	 * such as DATA_WRITE and DATA_RSSI, are only logged there.
	 */
	private void initIntentFilter() {
		mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("ti.android.ble.common.ACTION_DATA_NOTIFY");
		mIntentFilter.addAction("ti.android.ble.common.ACTION_DATA_WRITE");
		mIntentFilter.addAction("ti.android.ble.common.ACTION_GATT_CONNECTED");
		mIntentFilter.addAction("ti.android.ble.common.ACTION_GATT_DISCONNECTED");
		mIntentFilter
				.addAction("ti.android.ble.common.ACTION_GATT_SERVICES_DISCOVERED");
		mIntentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_RSSI");
		mIntentFilter.addAction("ti.android.ble.common.ACTION_DATA_MUSIC");

	}

	// 以下为16进制转码字符串
	public static String bytesToHexString(byte[] src) {
		StringBuilder stringBuilder = new StringBuilder("");
		// Returns null rather than an empty string for a null or empty array, so callers
		// concatenating the result log "null".
		if (src == null || src.length <= 0) {
			return null;
		}
		for (int i = 0; i < src.length; i++) {
			// Masking gives 0 to 255, and single digits get a leading zero: {0x0A, (byte) 0xFF}
			// gives "0aff".
			int v = src[i] & 0xFF;
			String hv = Integer.toHexString(v);
			if (hv.length() < 2) {
				stringBuilder.append(0);
			}
			stringBuilder.append(hv);
		}
		return stringBuilder.toString();
	}

	// //////////////////////////////////////////////////////////////////加密发送

	public static void sendDataToBle(byte[] data, int device_Num) {
		// Scrambles an 11-byte frame into 12 bytes: byte 0 is a random key, bytes 1 to 10 are
		// XORed with the key and then offset per position, and byte 11 is a checksum. The frame
		// reaches the slot's GATT write only if the App select flag for that slot is true.
		byte[] sendData = new byte[12];
		int a, b, sum;

		// Key is 1 to 100, since random() * 100 + 1 lies in [1, 101) before truncation; the mask
		// leaves it unchanged.
		a = (int) (Math.random() * 100 + 1) & 0xff;

		// The caller's array is modified: its byte 0 becomes the key so the checksum below covers
		// the key.
		data[0] = (byte) a;
		sendData[0] = (byte) a;
		// XOR then add, wrapped to a byte. Key 5 and header 0xA1: 0xA1 ^ 5 = 0xA4, plus 0x10 =
		// 0xB4. onReceive reverses this with subtract-then-XOR.
		sendData[1] = (byte) ((((data[1] & 0xff ^ a) + 0x10)) & 0xff);
		sendData[2] = (byte) ((((data[2] & 0xff ^ a) + 0x18)) & 0xff);
		sendData[3] = (byte) ((((data[3] & 0xff ^ a) + 0x01)) & 0xff);
		sendData[4] = (byte) ((((data[4] & 0xff ^ a) + 0x81)) & 0xff);
		sendData[5] = (byte) ((((data[5] & 0xff ^ a) + 0x37)) & 0xff);
		sendData[6] = (byte) ((((data[6] & 0xff ^ a) + 0xA9)) & 0xff);
		sendData[7] = (byte) ((((data[7] & 0xff ^ a) + 0x57)) & 0xff);
		sendData[8] = (byte) ((((data[8] & 0xff ^ a) + 0x23)) & 0xff);
		sendData[9] = (byte) ((((data[9] & 0xff ^ a) + 0x46)) & 0xff);
		sendData[10] = (byte) ((((data[10] & 0xff ^ a) + 0x17)) & 0xff);
		sendData[11] = 0x00;
		// The checksum runs over the plain bytes 0 to 10 with the key in byte 0, not over the
		// scrambled bytes.
		sum = 0;
		for (byte ii = 0; ii <= 10; ii++) {
			sum += data[ii] & 0xff;
		}
		sum = sum & 0xff;
		// Example: key 5 and plain bytes summing to 482 give sum 226 (0xE2). Then 5 ^ 226 = 231
		// and 231 + 0x83 = 362, so byte 11 is 362 & 0xff = 106.
		b = (a ^ sum) + 0x83;

		sendData[11] = (byte) (b & 0xff);

		// A slot whose App.lightSelect flag is false silently drops the frame; device numbers
		// outside 1 to 4 are also dropped.
		if ((device_Num == 1) && App.lightSelect1) {
			mBluetoothLeService.oneWriteData(sendData);

		} else if ((device_Num == 2) && App.lightSelect2) {
			mBluetoothLeService.twoWriteData(sendData);

		} else if ((device_Num == 3) && App.lightSelect3) {
			mBluetoothLeService.threeWriteData(sendData);
		} else if ((device_Num == 4) && App.lightSelect4) {
			mBluetoothLeService.fourWriteData(sendData);
		}

	}

	// ////////////////////////////////////////////////////////////////////密码发送
	public static void sendDataToBlepassword(byte[] data, int device_Num) {
		// Same scrambling and checksum as sendDataToBle, but writes to the slot without checking
		// the App.lightSelect flags.
		byte[] sendData = new byte[12];
		int a, b, sum;

		a = (int) (Math.random() * 100 + 1) & 0xff;

		data[0] = (byte) a;
		sendData[0] = (byte) a;
		sendData[1] = (byte) ((((data[1] & 0xff ^ a) + 0x10)) & 0xff);
		sendData[2] = (byte) ((((data[2] & 0xff ^ a) + 0x18)) & 0xff);
		sendData[3] = (byte) ((((data[3] & 0xff ^ a) + 0x01)) & 0xff);
		sendData[4] = (byte) ((((data[4] & 0xff ^ a) + 0x81)) & 0xff);
		sendData[5] = (byte) ((((data[5] & 0xff ^ a) + 0x37)) & 0xff);
		sendData[6] = (byte) ((((data[6] & 0xff ^ a) + 0xA9)) & 0xff);
		sendData[7] = (byte) ((((data[7] & 0xff ^ a) + 0x57)) & 0xff);
		sendData[8] = (byte) ((((data[8] & 0xff ^ a) + 0x23)) & 0xff);
		sendData[9] = (byte) ((((data[9] & 0xff ^ a) + 0x46)) & 0xff);
		sendData[10] = (byte) ((((data[10] & 0xff ^ a) + 0x17)) & 0xff);
		sendData[11] = 0x00;
		sum = 0;
		for (byte ii = 0; ii <= 10; ii++) {
			sum += data[ii] & 0xff;
		}
		sum = sum & 0xff;
		b = (a ^ sum) + 0x83;

		sendData[11] = (byte) (b & 0xff);

		if (device_Num == 1) {
			mBluetoothLeService.oneWriteData(sendData);
		} else if (device_Num == 2) {
			mBluetoothLeService.twoWriteData(sendData);
		} else if (device_Num == 3) {
			mBluetoothLeService.threeWriteData(sendData);
		} else if (device_Num == 4) {
			mBluetoothLeService.fourWriteData(sendData);
		}

	}

	// /////////////////////////////////////////////////////////////////////密码匹配发送
	public static void sendDataToBleSetting(byte[] data, int device_Num) {
		// Same framing as sendDataToBlepassword, also ignoring the select flags, with a log line
		// per slot; Setting uses it.
		byte[] sendData = new byte[12];
		int a, b, sum;

		a = (int) (Math.random() * 100 + 1) & 0xff;

		data[0] = (byte) a;
		sendData[0] = (byte) a;
		sendData[1] = (byte) ((((data[1] & 0xff ^ a) + 0x10)) & 0xff);
		sendData[2] = (byte) ((((data[2] & 0xff ^ a) + 0x18)) & 0xff);
		sendData[3] = (byte) ((((data[3] & 0xff ^ a) + 0x01)) & 0xff);
		sendData[4] = (byte) ((((data[4] & 0xff ^ a) + 0x81)) & 0xff);
		sendData[5] = (byte) ((((data[5] & 0xff ^ a) + 0x37)) & 0xff);
		sendData[6] = (byte) ((((data[6] & 0xff ^ a) + 0xA9)) & 0xff);
		sendData[7] = (byte) ((((data[7] & 0xff ^ a) + 0x57)) & 0xff);
		sendData[8] = (byte) ((((data[8] & 0xff ^ a) + 0x23)) & 0xff);
		sendData[9] = (byte) ((((data[9] & 0xff ^ a) + 0x46)) & 0xff);
		sendData[10] = (byte) ((((data[10] & 0xff ^ a) + 0x17)) & 0xff);
		sendData[11] = 0x00;
		sum = 0;
		for (byte ii = 0; ii <= 10; ii++) {
			sum += data[ii] & 0xff;
		}
		sum = sum & 0xff;
		b = (a ^ sum) + 0x83;

		sendData[11] = (byte) (b & 0xff);

		if (device_Num == 1) {
			mBluetoothLeService.oneWriteData(sendData);
			Log.d("debugaa", "sendDataToBleSetting = one");
		} else if (device_Num == 2) {
			mBluetoothLeService.twoWriteData(sendData);
			Log.d("debugaa", "sendDataToBleSetting = two");
		} else if (device_Num == 3) {
			mBluetoothLeService.threeWriteData(sendData);
			Log.d("debugaa", "sendDataToBleSetting = three");
		} else if (device_Num == 4) {
			mBluetoothLeService.fourWriteData(sendData);
			Log.d("debugaa", "sendDataToBleSetting = four");
		}

	}

	// ////////////////////////////////////////////////////////////////////////////加速度传感器
	public static SensorEventListener sensorEventListener = new SensorEventListener() {

		// Threshold in the accelerometer's units (m/s²) per axis; resting gravity alone stays
		// below it, so only a sharp movement exceeds it.
		private int mediumValue = 19;

		// Re-arms shake detection once readings have stayed below the threshold for 500 ms.
		private Runnable timeoutTask = new Runnable() {
			public void run() {
				gensor_Send = 0;
			}
		};

		// Ends the 40 ms ball cooldown so the next reading can be broadcast.
		private Runnable timeoutTaskball = new Runnable() {
			public void run() {
				gensor_Ball = 0;
			}
		};

		// 传感器数值发生改变时会执行这个方法
		@Override
		public void onSensorChanged(SensorEvent event) {
			// Index 0, 1 and 2 are the x, y and z axes of the accelerometer event.
			float[] values = event.values;
			float x = values[0]; // x轴方向的重力加速度，向右为正
			float y = values[1]; // y轴方向的重力加速度，向前为正
			float z = values[2]; // z轴方向的重力加速度，向上为正
			Log.i("debugaau", "x轴方向的重力加速度" + x + "；y轴方向的重力加速度" + y + "；z轴方向的重力加速度" + z);

			// A shake is any single axis beyond the threshold in either direction.
			if (Math.abs(x) > mediumValue || Math.abs(y) > mediumValue
					|| Math.abs(z) > mediumValue) {
				// Only the first strong reading of a burst posts message 20; later ones are
				// absorbed until timeoutTask clears gensor_Send.
				if (gensor_Send == 0) {

					Message msg = new Message();
					msg.what = 20;
					connectHandler.sendMessage(msg);

					gensor_Send = 1;
				}

				// Vibrates on every strong reading; vibrator is null after a Clear_* call has
				// unregistered the listener.
				vibrator.vibrate(200);
				connectHandler.postDelayed(timeoutTask, 500);

				// removeCallbacks cancels both the post just above and any earlier one, then a
				// single post remains, so the reset fires 500 ms after the last strong reading.
				connectHandler.removeCallbacks(timeoutTask);
				connectHandler.postDelayed(timeoutTask, 500);

			}

			// Ball mode runs alongside shake detection, on every reading, not only strong ones.
			if (GensorModeBall == 9) {

				if (gensor_Ball == 0) {

					gensor_Ball = 1;

					Intent intentsensor = new Intent("com.irain.gensor.boll");
					// Tilt is sent as x and y scaled by 2 and truncated: x = 4.9 gives 9 and y =
					// -3.2 gives -6.
					intentsensor.putExtra("gensor_x", (int) (x * 2.0F));
					intentsensor.putExtra("gensor_y", (int) (y * 2.0F));
					if (act != null)
						act.sendBroadcast(intentsensor);

					// At most one tilt broadcast per 40 ms; readings in between are dropped.
					connectHandler.postDelayed(timeoutTaskball, 40);

				}

			}

		}

		// 符传感器精度发生变化时会执行这个方法
		@Override
		public void onAccuracyChanged(Sensor sensor, int progress) {
		}
	};

	// ////////////////////////////////////////////////////////////////////////感应结束
	// 接收设备传过来的字符串
	public static void connectDeviceMac(String s, String num, int connect_num) {
		// Stores a light in slot connect_num (1 to 4) and starts connecting to it; connect_num
		// values outside 1 to 4 are ignored. num is a hex string whose first two bytes become the
		// device number.
		byte[] macNum = new byte[2];

		if (connect_num == 1) {

			device_1_Mac = s;
			Conversion.hexStringtoByte(num, macNum);
			// Big-endian combine: bytes 0x1A and 0x2B give 0x1A2B = 6699.
			device_1_num = ((macNum[0] & 0xff) << 8);
			device_1_num |= (macNum[1] & 0xff);
			Log.d("debugaau", "device_1_macNum[0] = " + macNum[0]
					+ "   macNum[1] = " + macNum[1]);
			Log.d("debugaau", "device_1_num" + device_1_num);

			// The connect flag stays 0 until the service-discovery broadcast and connectHandler
			// case 1 have run.
			mBluetoothLeService.one_connect(s, (byte) (0));

		} else if (connect_num == 2) {
			device_2_Mac = s;
			Conversion.hexStringtoByte(num, macNum);
			device_2_num = ((macNum[0] & 0xff) << 8);
			device_2_num |= (macNum[1] & 0xff);
			Log.d("debugaau", "device_2_macNum[0] = " + macNum[0]
					+ "   macNum[1] = " + macNum[1]);
			Log.d("debugaau", "device_2_num" + device_2_num);

			mBluetoothLeService.two_connect(s, (byte) (0));

		} else if (connect_num == 3) {
			device_3_Mac = s;
			Conversion.hexStringtoByte(num, macNum);
			device_3_num = ((macNum[0] & 0xff) << 8);
			device_3_num |= (macNum[1] & 0xff);
			Log.d("debugaau", "device_3_macNum[0] = " + macNum[0]
					+ "   macNum[1] = " + macNum[1]);
			Log.d("debugaau", "device_3_num" + device_3_num);

			mBluetoothLeService.three_connect(s, (byte) (0));

		} else if (connect_num == 4) {
			device_4_Mac = s;
			Conversion.hexStringtoByte(num, macNum);
			device_4_num = ((macNum[0] & 0xff) << 8);
			device_4_num |= (macNum[1] & 0xff);
			Log.d("debugaau", "device_4_macNum[0] = " + (macNum[0])
					+ "   macNum[1] = " + macNum[1]);
			Log.d("debugaau", "device_4_num" + device_4_num);

			mBluetoothLeService.four_connect(s, (byte) (0));

		}

	}

	/**
	 * Starts a user disconnect for the slot holding MAC s (first match only). A one-second timer
	 * then posts message 200 to clear and close marked slots.
	 */
	public static void disconnectDeviceMac(String s) {

		if (s.equals(device_1_Mac)) {
			handleDisconnect1 = true;
			// Resets the retry budget, so a later reconnect sequence gets its two attempts again.
			device1_reconnect = 0;
			// Re-enables writes to the slot, presumably so later commands after a reconnect are
			// not filtered by sendDataToBle.
			App.lightSelect1 = true;
			mBluetoothLeService.one_disconnect();
		} else if (s.equals(device_2_Mac)) {
			handleDisconnect2 = true;
			device2_reconnect = 0;
			App.lightSelect2 = true;
			mBluetoothLeService.two_disconnect();
		} else if (s.equals(device_3_Mac)) {
			handleDisconnect3 = true;
			device3_reconnect = 0;
			App.lightSelect3 = true;
			mBluetoothLeService.three_disconnect();
		} else if (s.equals(device_4_Mac)) {
			handleDisconnect4 = true;
			device4_reconnect = 0;
			App.lightSelect4 = true;
			mBluetoothLeService.four_disconnect();
		}

		// True if any slot is marked, including marks left from earlier calls, so the timer is
		// scheduled even when s matched no slot.
		if (handleDisconnect1 || handleDisconnect2 || handleDisconnect3
				|| handleDisconnect4) {

			// ////////////////////////////////////////////////////////////超时断开
			TimerTask TimeOut = new TimerTask() {

				@Override
				public void run() {
					Message message = new Message();
					message.what = 200;
					connectHandler.sendMessage(message);
				}
			};
			// 定时器
			Timer TimeOuttimer = new Timer();

			// One second gives the disconnect event a chance to arrive first; message 200 then
			// closes whatever is still marked.
			TimeOuttimer.schedule(TimeOut, 1000);

		}

	}

	/**
	 * Returns the slot's connect flag (0 or 1) for a known MAC, or 5 when the MAC is in no slot.
	 */
	public static int getDeviceStatus(String mac) {

		int status = 5;

		Log.d("debugaa", "mac status = " + mac);

		if (mac.equals(device_1_Mac)) {
			status = connect1Flag;
			Log.d("debugaa", "device_1_Mac status");
		} else if (mac.equals(device_2_Mac)) {
			status = connect2Flag;
			Log.d("debugaa", "device_2_Mac status");
		} else if (mac.equals(device_3_Mac)) {
			status = connect3Flag;
			Log.d("debugaa", "device_3_Mac status");
		} else if (mac.equals(device_4_Mac)) {
			status = connect4Flag;
			Log.d("debugaa", "device_4_Mac status");
		} else {
			status = 5;
			Log.d("debugaa", "error status");
		}
		return status;

	}

	/**
	 * Re-enables notifications on the slot holding mac when it is connected. It returns the slot
	 * number (1 to 4) even when not connected, or 0 for an unknown MAC.
	 */
	public static int BleEnableNotify(String mac) {

		int status = 0;

		Log.d("debugaa", "mac status = " + mac);

		if (mac.equals(device_1_Mac)) {
			Log.d("debugaa", "device_1_Mac status");
			if (connect1Flag == 1)
				mBluetoothLeService.enable_one_notify();

			status = 1;
		} else if (mac.equals(device_2_Mac)) {
			Log.d("debugaa", "device_2_Mac status");
			if (connect2Flag == 1)
				mBluetoothLeService.enable_two_notify();

			status = 2;
		} else if (mac.equals(device_3_Mac)) {
			Log.d("debugaa", "device_3_Mac status");
			if (connect3Flag == 1)
				mBluetoothLeService.enable_three_notify();

			status = 3;
		} else if (mac.equals(device_4_Mac)) {
			Log.d("debugaa", "device_4_Mac status");
			if (connect4Flag == 1)
				mBluetoothLeService.enable_four_notify();

			status = 4;
		} else {
			status = 0;
			Log.d("debugaa", "error status");
		}
		return status;

	}

	/**
	 * Like getDeviceStatus but by slot number: 0 or 1 for slots 1 to 4, 5 for anything else.
	 */
	public static int getNumStatus(int num) {

		int status = 5;

		Log.d("debugaa", "mac status = " + num);

		if (num == 1) {
			status = connect1Flag;
			Log.d("debugaa", "device_1_Mac status");
		} else if (num == 2) {
			status = connect2Flag;
			Log.d("debugaa", "device_2_Mac status");
		} else if (num == 3) {
			status = connect3Flag;
			Log.d("debugaa", "device_3_Mac status");
		} else if (num == 4) {
			status = connect4Flag;
			Log.d("debugaa", "device_4_Mac status");
		} else {
			status = 5;
			Log.d("debugaa", "error status");
		}
		return status;

	}

	/**
	 * Names the slot holding mac and returns its number, or 0 with nothing stored when the MAC is
	 * unknown.
	 */
	public static int SettingMacName(String mac, String MacName) {

		int status = 0;

		if (mac.equals(device_1_Mac)) {

			device_1_name = MacName;
			Log.d("debugaa", "device_1_name =" + device_1_name);
			status = 1;
		} else if (mac.equals(device_2_Mac)) {
			device_2_name = MacName;
			Log.d("debugaa", "device_2_name =" + device_2_name);
			status = 2;
		} else if (mac.equals(device_3_Mac)) {
			device_3_name = MacName;
			Log.d("debugaa", "device_3_name =" + device_3_name);
			status = 3;
		} else if (mac.equals(device_4_Mac)) {
			device_4_name = MacName;
			Log.d("debugaa", "device_4_name =" + device_4_name);
			status = 4;
		}

		return status;
	}

	/**
	 * Returns null for slot numbers outside 1 to 4 or for a slot with no name.
	 */
	public static String getDeviceMacName(int device_num) {

		String MAC_name = null;

		if (device_num == 1)
			MAC_name = device_1_name;
		else if (device_num == 2)
			MAC_name = device_2_name;
		else if (device_num == 3)
			MAC_name = device_3_name;
		else if (device_num == 4)
			MAC_name = device_4_name;

		return MAC_name;

	}

	/**
	 * Returns null for slot numbers outside 1 to 4 or for an empty slot.
	 */
	public static String getDeviceMac(int device_num) {

		String deviceMac = null;

		if (device_num == 1)
			deviceMac = device_1_Mac;
		else if (device_num == 2)
			deviceMac = device_2_Mac;
		else if (device_num == 3)
			deviceMac = device_3_Mac;
		else if (device_num == 4)
			deviceMac = device_4_Mac;

		return deviceMac;

	}

	/**
	 * Sends command 0x01 with mode in byte 5 to the one connected slot holding macdevice, through
	 * sendDataToBleSetting. Slots are checked in the order 2, 3, 4, 1, and only the first match is
	 * sent.
	 */
	public static void Setting(byte mode, String macdevice) {

		// Twelve bytes are allocated, but only bytes 0 to 10 are read by the scrambler, so byte 11
		// is unused.
		byte[] data = new byte[12];
		data[0] = 0x00;
		data[1] = (byte) 0xA1;
		data[4] = 0x01;

		Log.d("debugaa", "light mac = " + macdevice);

		// A slot whose flag is not 1 is skipped even if its MAC matches, and the next slot is
		// tried.
		if (macdevice.equals(device_2_Mac) && connect2Flag == 1) {

			data[2] = (byte) (device_2_num >> 8);
			data[3] = (byte) device_2_num;

			data[5] = mode;

			data[6] = 0x00;
			data[7] = 0x00;
			data[8] = 0x00;
			data[9] = 0x00;
			data[10] = 0x00;

			sendDataToBleSetting(data, 2);

			Log.d("debugaa", "light device_2_Mac = " + device_2_Mac
					+ "device Num = " + device_2_num);

		} else if (macdevice.equals(device_3_Mac) && connect3Flag == 1) {

			data[2] = (byte) (device_3_num >> 8);
			data[3] = (byte) device_3_num;

			data[5] = mode;

			data[6] = 0x00;
			data[7] = 0x00;
			data[8] = 0x00;
			data[9] = 0x00;
			data[10] = 0x00;

			sendDataToBleSetting(data, 3);
			Log.d("debugaa", "light device_3_Mac = " + device_3_Mac
					+ "device Num = " + device_3_num);

		} else if (macdevice.equals(device_4_Mac) && connect4Flag == 1) {

			data[2] = (byte) (device_4_num >> 8);
			data[3] = (byte) device_4_num;

			data[5] = mode;

			data[6] = 0x00;
			data[7] = 0x00;
			data[8] = 0x00;
			data[9] = 0x00;
			data[10] = 0x00;

			sendDataToBleSetting(data, 4);
			Log.d("debugaa", "light device_4_Mac = " + device_4_Mac
					+ "device Num = " + device_4_num);

		} else if (macdevice.equals(device_1_Mac) && connect1Flag == 1) {

			data[2] = (byte) (device_1_num >> 8);
			data[3] = (byte) device_1_num;

			data[5] = mode;

			data[6] = 0x00;
			data[7] = 0x00;
			data[8] = 0x00;
			data[9] = 0x00;
			data[10] = 0x00;

			sendDataToBleSetting(data, 1);
			Log.d("debugaa", "light device_1_Mac = " + device_1_Mac
					+ "device Num = " + device_1_num);

		}

	}

	/**
	 * Sends command 0x01 with sub-byte 0x03 and the first two password bytes, through
	 * sendDataToBlepassword. password must hold at least two bytes.
	 */
	public static void SendPassword(byte[] password, String macdevice) {

		byte[] data = new byte[12];
		data[0] = 0x00;
		data[1] = (byte) 0xA1;

		// Every slot is tested independently, so a MAC held by several connected slots is sent to
		// each.
		if (macdevice.equals(device_1_Mac)) {
			if (connect1Flag == 1) {

				data[2] = (byte) (device_1_num >> 8);
				data[3] = (byte) device_1_num;
				data[4] = 0x01;
				data[5] = 0x03;

				data[6] = password[0];
				data[7] = password[1];

				data[8] = 0x00;
				data[9] = 0x00;
				data[10] = 0x00;

				sendDataToBlepassword(data, 1);

			}

		}
		if (macdevice.equals(device_2_Mac)) {

			if (connect2Flag == 1) {

				data[2] = (byte) (device_2_num >> 8);
				data[3] = (byte) device_2_num;
				data[4] = 0x01;
				data[5] = 0x03;

				data[6] = password[0];
				data[7] = password[1];

				data[8] = 0x00;
				data[9] = 0x00;
				data[10] = 0x00;

				sendDataToBlepassword(data, 2);

			}

		}
		if (macdevice.equals(device_3_Mac)) {

			if (connect3Flag == 1) {

				data[2] = (byte) (device_3_num >> 8);
				data[3] = (byte) device_3_num;
				data[4] = 0x01;
				data[5] = 0x03;

				data[6] = password[0];
				data[7] = password[1];

				data[8] = 0x00;
				data[9] = 0x00;
				data[10] = 0x00;

				sendDataToBlepassword(data, 3);

			}

		}
		if (macdevice.equals(device_4_Mac)) {

			if (connect4Flag == 1) {

				data[2] = (byte) (device_4_num >> 8);
				data[3] = (byte) device_4_num;
				data[4] = 0x01;
				data[5] = 0x03;

				data[6] = password[0];
				data[7] = password[1];

				data[8] = 0x00;
				data[9] = 0x00;
				data[10] = 0x00;

				sendDataToBlepassword(data, 4);

			}

		}

	}

	/**
	 * Sets the App select flag that sendDataToBle checks; num outside 1 to 4 changes nothing.
	 */
	public static void SettingDeviceOnoff(byte num, boolean onoff) {

		if (num == 1)
			App.lightSelect1 = onoff;

		if (num == 2)
			App.lightSelect2 = onoff;

		if (num == 3)
			App.lightSelect3 = onoff;

		if (num == 4)
			App.lightSelect4 = onoff;

	}

}
