package com.norrovik.jingcaiyi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.norrovik.jingcaiyi.bluetooth.BluetoothLeService;
import com.norrovik.jingcaiyi.fragment.MusicChildVoiceFragment;
import com.norrovik.jingcaiyi.leddevice.dbData;
import com.viewpagerindicator.TabPageIndicator;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * The phone the app runs on under Robolectric: Bluetooth LE present and switched on, an
 * accelerometer, and the real BluetoothLeService answering MainActivity's bind. It also plays the
 * lamps' part on their GATT links.
 */
public class AppHost {
	public static final String MAC = "C4:BE:84:00:00:01";
	/** Offsets the frame code adds to bytes 1 to 10. */
	private static final int[] KEY = {0, 0x10, 0x18, 0x01, 0x81, 0x37, 0xA9, 0x57, 0x23, 0x46, 0x17};

	public final Application app = RuntimeEnvironment.getApplication();
	public final BluetoothAdapter adapter;
	public final BluetoothLeService service;
	public ActivityController<MainActivity> controller;
	public MainActivity activity;

	/** Records every frame written to a lamp, not only the latest. */
	@Implements(BluetoothGatt.class)
	public static class RecordingGatt extends ShadowBluetoothGatt {
		final List<byte[]> written = Collections.synchronizedList(new ArrayList<byte[]>());

		@Implementation
		@Override
		protected boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
			written.add(characteristic.getValue().clone());
			return super.writeCharacteristic(characteristic);
		}
	}

	public AppHost() {
		resetStatics();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		shadowOf(adapter).setEnabled(true);
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
				.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		service = Robolectric.setupService(BluetoothLeService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, BluetoothLeService.class), service.onBind(null));
	}

	/** The app's statics outlive a test in Robolectric's class loader; a new phone starts clean. */
	private static void resetStatics() {
		MainActivity.connect1Flag = MainActivity.connect2Flag = MainActivity.connect3Flag = MainActivity.connect4Flag = 0;
		MainActivity.device_1_Mac = MainActivity.device_2_Mac = MainActivity.device_3_Mac = MainActivity.device_4_Mac = null;
		MainActivity.handleDisconnect1 = MainActivity.handleDisconnect2 = false;
		MainActivity.handleDisconnect3 = MainActivity.handleDisconnect4 = false;
		MainActivity.GensorMode = MainActivity.GensorModeBall = 0;
		MainActivity.gensor_Send = MainActivity.gensor_Ball = 0;
		MusicActivity.list = null;
		MusicChildVoiceFragment.isRecording = false;
		MusicChildVoiceFragment.voicebutton = 0;
	}

	/** Starts the app as the launcher does. */
	public MainActivity launch() {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertTrue(intent.getComponent().getClassName().equals(MainActivity.class.getName()));
		controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		activity = controller.get();
		idle();
		return activity;
	}

	/**
	 * Launches the app with these lamps stored as connected, numbered 0001, 0002..., and lets
	 * each take the link the app opens to it. Slot n holds the n-th lamp.
	 */
	public BluetoothGatt[] launchWithLamps(String... macs) throws Exception {
		for (int i = 0; i < macs.length; i++) {
			storeLamp(macs[i], "000" + (i + 1), "00001111", "00001111", 1);
		}
		launch();
		BluetoothGatt[] gatts = new BluetoothGatt[macs.length];
		for (int i = 0; i < macs.length; i++) {
			gatts[i] = acceptConnection(macs[i]);
		}
		return gatts;
	}

	/** The user taps a tab of the bottom bar. */
	public void showTab(int radioId) {
		activity.findViewById(radioId).performClick();
		idleFor(100);
	}

	/** The user taps the page's tab of the indicator on the tab shown; returns the page. */
	public View page(int index) {
		TabPageIndicator indicator = (TabPageIndicator) activity.findViewById(R.id.indicator);
		((ViewGroup) indicator.getChildAt(0)).getChildAt(index).performClick();
		idleFor(1000);
		ViewGroup pager = (ViewGroup) activity.findViewById(R.id.pager);
		pager.computeScroll(); // as a drawn frame does: the pager scrolls to the page
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == index * pager.getWidth()) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("no page " + index);
	}

	/** A touch event of one gesture that began at downTime. */
	public static void touch(View v, long downTime, int action, float x, float y) {
		v.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0));
		idle();
	}

	/** The finger goes down right of the wheel's centre and turns a quarter, to below it. */
	public static void quarterTurn(View wheel, long downTime) {
		float c = wheel.getWidth() / 2f;
		touch(wheel, downTime, MotionEvent.ACTION_DOWN, c + 50, c);
		touch(wheel, downTime, MotionEvent.ACTION_MOVE, c, c + 50);
	}

	/**
	 * The finger at this angle on the wheel, 50 px from its centre (0° right of it, 90° below),
	 * delivered through the window as the screen delivers it, so the pager sees it too.
	 */
	public static void fingerAt(View wheel, long downTime, int action, double degrees) {
		int[] at = new int[2];
		wheel.getLocationInWindow(at);
		double r = Math.toRadians(degrees);
		touch(wheel.getRootView(), downTime, action, at[0] + wheel.getWidth() / 2f + (float) (50 * Math.cos(r)),
				at[1] + wheel.getHeight() / 2f + (float) (50 * Math.sin(r)));
	}

	/** The finger goes down at the wheel's upper left and turns across its top to 310°, its upper right. */
	public static void turnOverTheTop(View wheel, long downTime) {
		fingerAt(wheel, downTime, MotionEvent.ACTION_DOWN, 230);
		for (int degrees = 250; degrees <= 310; degrees += 20) {
			fingerAt(wheel, downTime, MotionEvent.ACTION_MOVE, degrees);
		}
	}

	/** The user nudges the bar one step down with the keys. */
	public static void nudge(SeekBar bar) {
		bar.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		idle();
	}

	/** The phone's accelerometer reads (x, y, z). */
	public void accelerate(float x, float y, float z) {
		SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
				.setValues(new float[] {x, y, z}).build());
		idle();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Runs the main looper until the condition holds, for work that the app's timers hand over. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 8000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			idle();
		}
	}

	/** The threads alive now whose name or class name starts with prefix. */
	public static Set<Thread> threads(String prefix) {
		Set<Thread> threads = new HashSet<Thread>();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().startsWith(prefix) || thread.getClass().getName().startsWith(prefix)) {
				threads.add(thread);
			}
		}
		return threads;
	}

	/** Waits until these threads have ended. */
	public static void awaitEnded(final Set<Thread> threads) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (Thread thread : threads) {
					if (thread.isAlive()) {
						return false;
					}
				}
				return true;
			}
		});
	}

	/** A lamp as a scan stores it in tbDevice. */
	public void storeLamp(String mac, String devicenum, String password, String cpassword, int status) {
		new dbData(app).addDevice(mac, "MI-LIGHT" + devicenum, status, 0, cpassword, devicenum,
				"20:00", "22:00", password);
	}

	public BluetoothGatt gatt(String mac) {
		List<BluetoothGatt> gatts = shadowOf(adapter.getRemoteDevice(mac)).getBluetoothGatts();
		return gatts.isEmpty() ? null : gatts.get(gatts.size() - 1);
	}

	/**
	 * The lamp at mac takes the app's GATT link: it shows its service, lets its characteristic
	 * notify and connects. Returns when MainActivity has marked its slot connected.
	 */
	public BluetoothGatt acceptConnection(final String mac) throws Exception {
		BluetoothGatt gatt = gatt(mac);
		BluetoothGattService lamp = new BluetoothGattService(BluetoothLeService.UUID_LAMP_SERVICE,
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		lamp.addCharacteristic(new BluetoothGattCharacteristic(BluetoothLeService.UUID_LAMP_WRITE,
				BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
		BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(BluetoothLeService.UUID_LAMP_NOTIFY,
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
		notify.addDescriptor(new BluetoothGattDescriptor(BluetoothLeService.UUID_CLIENT_CONFIG,
				BluetoothGattDescriptor.PERMISSION_WRITE));
		lamp.addCharacteristic(notify);
		shadowOf(gatt).addDiscoverableService(lamp);
		shadowOf(gatt).allowCharacteristicNotification(notify);
		shadowOf(gatt).notifyConnection(mac);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return MainActivity.getDeviceStatus(mac) == 1;
			}
		});
		return gatt;
	}

	/** The lamp sends the 11-byte frame, coded as the app codes its own. */
	public void notifyFromLamp(BluetoothGatt gatt, byte[] frame) {
		BluetoothGattCharacteristic notify = gatt.getService(BluetoothLeService.UUID_LAMP_SERVICE)
				.getCharacteristic(BluetoothLeService.UUID_LAMP_NOTIFY);
		int a = 0x35;
		byte[] coded = new byte[12];
		coded[0] = (byte) a;
		for (int i = 1; i <= 10; i++) {
			coded[i] = (byte) (((frame[i] & 0xff) ^ a) + KEY[i]);
		}
		notify.setValue(coded);
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);
		idle();
	}

	/** The frames written to the lamp so far, decoded; each checksum is checked. */
	public static List<byte[]> frames(BluetoothGatt gatt) {
		List<byte[]> frames = new ArrayList<byte[]>();
		List<byte[]> written = ((RecordingGatt) Shadow.extract(gatt)).written;
		synchronized (written) {
			for (byte[] coded : written) {
				int a = coded[0] & 0xff;
				byte[] frame = new byte[11];
				frame[0] = (byte) a;
				int sum = a;
				for (int i = 1; i <= 10; i++) {
					frame[i] = (byte) (((coded[i] & 0xff) - KEY[i]) ^ a);
					sum += frame[i] & 0xff;
				}
				assertTrue("checksum", (coded[11] & 0xff) == ((a ^ (sum & 0xff)) + 0x83 & 0xff));
				frames.add(frame);
			}
		}
		return frames;
	}

	/** How many frames with this command byte the lamp got. */
	public static int count(BluetoothGatt gatt, int command) {
		int count = 0;
		for (byte[] frame : frames(gatt)) {
			if ((frame[4] & 0xff) == command) {
				count++;
			}
		}
		return count;
	}

	/** The last frame with this command byte, or null. */
	public static byte[] lastFrame(BluetoothGatt gatt, int command) {
		byte[] last = null;
		for (byte[] frame : frames(gatt)) {
			if ((frame[4] & 0xff) == command) {
				last = frame;
			}
		}
		return last;
	}
}
