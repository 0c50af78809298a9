package com.norrovik.jingcaiyi.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.norrovik.jingcaiyi.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Holds four independent GATT links to lamps, the slots one, two, three and four, and reports
 * what happens on them as broadcasts carrying the lamp's address in EXTRA_ADDRESS.
 */
public class BluetoothLeService extends Service {
	public final static String ACTION_GATT_CONNECTED = "ti.android.ble.common.ACTION_GATT_CONNECTED";
	public final static String ACTION_GATT_DISCONNECTED = "ti.android.ble.common.ACTION_GATT_DISCONNECTED";
	public final static String ACTION_GATT_SERVICES_DISCOVERED = "ti.android.ble.common.ACTION_GATT_SERVICES_DISCOVERED";
	public final static String ACTION_DATA_NOTIFY = "ti.android.ble.common.ACTION_DATA_NOTIFY";
	public final static String EXTRA_DATA = "ti.android.ble.common.EXTRA_DATA";
	public final static String EXTRA_ADDRESS = "ti.android.ble.common.EXTRA_ADDRESS";

	/** The lamp's service, the characteristic frames are written to and the one it notifies on. */
	public final static UUID UUID_LAMP_SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
	public final static UUID UUID_LAMP_WRITE = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
	public final static UUID UUID_LAMP_NOTIFY = UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb");
	public final static UUID UUID_CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	public String oneBluetoothDeviceAddress;
	public String twoBluetoothDeviceAddress;
	public String threeBluetoothDeviceAddress;
	public String fourBluetoothDeviceAddress;

	private BluetoothAdapter mBluetoothAdapter;
	/** The links of slots one to four, at index 0 to 3. */
	private final BluetoothGatt[] mGatts = new BluetoothGatt[4];
	private final IBinder mBinder = new LocalBinder();

	public class LocalBinder extends Binder {
		public BluetoothLeService getService() {
			return BluetoothLeService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	public boolean initialize() {
		BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();
		return mBluetoothAdapter != null;
	}

	// One callback serves every slot: the broadcasts tell the lamps apart by address.
	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				broadcastUpdate(ACTION_GATT_CONNECTED, gatt, null);
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				broadcastUpdate(ACTION_GATT_DISCONNECTED, gatt, null);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED, gatt, null);
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			broadcastUpdate(ACTION_DATA_NOTIFY, gatt, characteristic.getValue());
		}
	};

	private void broadcastUpdate(String action, BluetoothGatt gatt, byte[] data) {
		Intent intent = new Intent(action);
		intent.putExtra(EXTRA_ADDRESS, gatt.getDevice().getAddress());
		if (data != null) {
			intent.putExtra(EXTRA_DATA, data);
		}
		sendBroadcast(intent);
	}

	/**
	 * Connects the slot to the lamp at address. A slot already linked to that lamp reconnects
	 * its link; a link to another lamp is closed first.
	 */
	private boolean connect(int slot, String address) {
		if (mBluetoothAdapter == null || address == null) {
			return false;
		}
		BluetoothGatt gatt = mGatts[slot];
		if (gatt != null && address.equals(gatt.getDevice().getAddress())) {
			return gatt.connect();
		}
		if (gatt != null) {
			gatt.close();
		}
		mGatts[slot] = mBluetoothAdapter.getRemoteDevice(address).connectGatt(this, false, mGattCallback);
		return mGatts[slot] != null;
	}

	private void disconnect(int slot) {
		if (mGatts[slot] != null) {
			mGatts[slot].disconnect();
		}
	}

	private void close(int slot) {
		if (mGatts[slot] != null) {
			mGatts[slot].close();
			mGatts[slot] = null;
		}
	}

	private List<BluetoothGattService> getSupportedGattServices(int slot) {
		if (mGatts[slot] == null) {
			return new ArrayList<BluetoothGattService>();
		}
		return mGatts[slot].getServices();
	}

	private BluetoothGattCharacteristic getCharacteristic(int slot, UUID uuid) {
		if (mGatts[slot] == null) {
			return null;
		}
		BluetoothGattService service = mGatts[slot].getService(UUID_LAMP_SERVICE);
		return service == null ? null : service.getCharacteristic(uuid);
	}

	private void enableNotify(int slot) {
		BluetoothGattCharacteristic characteristic = getCharacteristic(slot, UUID_LAMP_NOTIFY);
		if (characteristic == null) {
			return;
		}
		mGatts[slot].setCharacteristicNotification(characteristic, true);
		BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID_CLIENT_CONFIG);
		if (descriptor != null) {
			descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			mGatts[slot].writeDescriptor(descriptor);
		}
	}

	// Frames come from the UI thread and from MainActivity's timers, so one write at a time.
	private synchronized void writeData(int slot, byte[] data) {
		BluetoothGattCharacteristic characteristic = getCharacteristic(slot, UUID_LAMP_WRITE);
		if (characteristic == null) {
			return;
		}
		characteristic.setValue(data);
		mGatts[slot].writeCharacteristic(characteristic);
	}

	// The byte argument of the X_connect methods is not read.
	public boolean one_connect(String address, byte b) {
		oneBluetoothDeviceAddress = address;
		return connect(0, address);
	}

	public boolean two_connect(String address, byte b) {
		twoBluetoothDeviceAddress = address;
		return connect(1, address);
	}

	public boolean three_connect(String address, byte b) {
		threeBluetoothDeviceAddress = address;
		return connect(2, address);
	}

	public boolean four_connect(String address, byte b) {
		fourBluetoothDeviceAddress = address;
		return connect(3, address);
	}

	public void one_disconnect() {
		disconnect(0);
	}

	public void two_disconnect() {
		disconnect(1);
	}

	public void three_disconnect() {
		disconnect(2);
	}

	public void four_disconnect() {
		disconnect(3);
	}

	public void one_close() {
		close(0);
	}

	public void two_close() {
		close(1);
	}

	public void three_close() {
		close(2);
	}

	public void four_close() {
		close(3);
	}

	public List<BluetoothGattService> onegetSupportedGattServices() {
		return getSupportedGattServices(0);
	}

	public List<BluetoothGattService> twogetSupportedGattServices() {
		return getSupportedGattServices(1);
	}

	public List<BluetoothGattService> threegetSupportedGattServices() {
		return getSupportedGattServices(2);
	}

	public List<BluetoothGattService> fourgetSupportedGattServices() {
		return getSupportedGattServices(3);
	}

	public void enable_one_notify() {
		enableNotify(0);
	}

	public void enable_two_notify() {
		enableNotify(1);
	}

	public void enable_three_notify() {
		enableNotify(2);
	}

	public void enable_four_notify() {
		enableNotify(3);
	}

	public void oneWriteData(byte[] data) {
		writeData(0, data);
	}

	public void twoWriteData(byte[] data) {
		writeData(1, data);
	}

	public void threeWriteData(byte[] data) {
		writeData(2, data);
	}

	public void fourWriteData(byte[] data) {
		writeData(3, data);
	}

	public static String bytesToHexString(byte[] src) {
		return MainActivity.bytesToHexString(src);
	}
}
