/*
 * Exercises the Settings tab, where MainActivity lists the stored lamps at launch. The tests cover
 * scanning, which stores and lists new lamps, and tapping a row, which opens a GATT link into the
 * next free of four slots. They also cover swiped rows, which reveal edit and delete icons, and
 * lamps' notifications, which update storage. Each test starts from a fresh AppHost and either
 * stores lamps before launch or scans for them; connectedLamp also lets the lamp accept its link.
 * Frames the app writes are read back decoded through AppHost.lastFrame: byte 4 is the command,
 * byte 5 the operation, and bytes 2 and 3 the lamp's number.
 */
package com.norrovik.jingcaiyi;

import static com.norrovik.jingcaiyi.AppHost.MAC;
import static com.norrovik.jingcaiyi.AppHost.idle;
import static com.norrovik.jingcaiyi.AppHost.idleFor;
import static com.norrovik.jingcaiyi.AppHost.lastFrame;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattDescriptor;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norrovik.jingcaiyi.bluetooth.BluetoothLeService;
import com.norrovik.jingcaiyi.leddevice.LedDevice;
import com.norrovik.jingcaiyi.leddevice.dbData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Set;
import java.util.concurrent.Callable;

/** The Settings tab: finding, connecting, editing and deleting lamps, and what the lamps answer. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.RecordingGatt.class)
public class LampTest {
	private final AppHost host = new AppHost();
	/**
	 * Set by each test when it launches; the list lookups go through it.
	 */
	private MainActivity activity;

	private ListView list() {
		return (ListView) activity.findViewById(R.id.list);
	}

	/**
	 * Idles first so the list has laid out; the position is converted to a child index because
	 * only visible rows are children.
	 */
	private View row(int position) {
		idle();
		return list().getChildAt(position - list().getFirstVisiblePosition());
	}

	private void tapRow(int position) {
		// Goes through ListView's item-click path, as a tap on the row would; the 100 ms let the
		// row's work run.
		list().performItemClick(row(position), position, position);
		idleFor(100);
	}

	/** A user drags the row to the left by the width of its icons and lets go. */
	private void swipeOpen(int position) {
		// The y value drifts by 1 px per step, so the move stays mostly horizontal; the row counts
		// as open once its content view's left margin reaches minus the icons' width.
		View row = row(position);
		float y = row.getTop() + row.getHeight() / 2f;
		float x = 200;
		int width = row.findViewById(R.id.holderview).getWidth();
		long t = SystemClock.uptimeMillis();
		list().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int step = 1; step <= 4; step++) {
			list().dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * step, MotionEvent.ACTION_MOVE,
					x - width * step / 4f, y + step, 0));
		}
		list().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x - width, y + 4, 0));
		idle();
		assertEquals(-width, ((LinearLayout.LayoutParams) row.findViewById(R.id.contentview)
				.getLayoutParams()).leftMargin);
	}

	private void clickRowIcon(int position, int id) {
		View icon = row(position).findViewById(id);
		// performClick also works on views that are off screen, so visibility is checked first to
		// prove the swipe revealed the icon.
		assertTrue("icon on screen", icon.getGlobalVisibleRect(new Rect()));
		icon.performClick();
		idleFor(100);
	}

	private BluetoothDevice advertise(String mac, String name) {
		BluetoothDevice device = host.adapter.getRemoteDevice(mac);
		shadowOf(device).setName(name);
		// Uses the app's single scan callback with an rssi of -60 and an empty scan record, so the
		// name alone carries the lamp's data.
		shadowOf(host.adapter).getSingleLeScanCallback().onLeScan(device, -60, new byte[0]);
		return device;
	}

	/** The name a lamp advertises: "M", its device number and its code, all hex. */
	private static String lampName(String devicenum, int key, int check, int[] password) {
		int[] offsets = {87, 36, 163, 90};
		StringBuilder name = new StringBuilder("M").append(devicenum);
		name.append(String.format("%02x%02x", key, ((check ^ key) + 53) & 0xff));
		for (int i = 0; i < 4; i++) {
			name.append(String.format("%02x", ((password[i] ^ key) + offsets[i]) & 0xff));
		}
		return name.append("00").toString();
	}

	private Dialog dialog() {
		// Idles so that a dialog opened by the last tap is showing before it is fetched.
		idle();
		return ShadowDialog.getLatestDialog();
	}

	private static void type(Dialog dialog, int id, String text) {
		((EditText) dialog.findViewById(id)).setText(text);
	}

	/**
	 * Stored with equal password and cpassword and status 1, so launch opens the link itself and
	 * no password dialog appears.
	 */
	private BluetoothGatt connectedLamp(String password) throws Exception {
		host.storeLamp(MAC, "1a2b", password, password, 1);
		activity = host.launch();
		return host.acceptConnection(MAC);
	}

	@Test
	public void scanListsAndStoresNewLampsOnly() {
		activity = host.launch();
		// The right title-bar icon starts the LE scan from this tab.
		activity.findViewById(R.id.iv_right).performClick();
		idleFor(100);
		int[] password = {0xab, 0xcd, 0x12, 0x34};
		advertise(MAC, lampName("1a2b", 0x5c, 0xa1, password));
		// Of the six advertisements, only the first stays: its repeat, the name built with check
		// 0xa2, the one not starting with "M" and both plain MI-LIGHT names are neither listed nor
		// stored.
		advertise(MAC, lampName("1a2b", 0x5c, 0xa1, password));
		advertise("C4:BE:84:00:00:02", lampName("1a2c", 0x33, 0xa2, password));
		advertise("C4:BE:84:00:00:03", "Nlamp" + lampName("1a2d", 0x33, 0xa1, password).substring(5));
		advertise("C4:BE:84:00:00:04", "MI-LIGHT");
		advertise("C4:BE:84:00:00:05", "MI-LIGHT lamp in the hall");
		idle();

		assertEquals(1, list().getCount());
		// The list shows "MI-LIGHT" plus the number; storage keeps the decoded password and a
		// cpassword of eight zeros.
		assertEquals("MI-LIGHT1a2b", ((TextView) row(0).findViewById(R.id.tv_name)).getText().toString());
		LedDevice lamp = new dbData(host.app).getMyDevice(MAC);
		assertEquals("abcd1234", lamp.password);
		assertEquals("00000000", lamp.cpassword);
		assertEquals("1a2b", lamp.devicenum);
		assertEquals(1, new dbData(host.app).getMyDevices().size());

		// After five seconds of looper time the scan has ended, and no LE callback stays
		// registered.
		idleFor(5000);
		assertTrue(shadowOf(host.adapter).getLeScanCallbacks().isEmpty());
	}

	@Test
	public void tappingLampsFillsTheFreeSlotsInTurn() {
		for (int i = 1; i <= 5; i++) {
			// Status 0 means stored but not linked, so launch opens no link.
			host.storeLamp("C4:BE:84:00:00:0" + i, "000" + i, "00001111", "00002222", 0);
		}
		activity = host.launch();
		// Each tap takes the lowest free slot, opens its GATT link and sets the lamp's status to 1
		// in storage.
		for (int i = 0; i < 4; i++) {
			tapRow(i);
			String mac = "C4:BE:84:00:00:0" + (i + 1);
			assertEquals(mac, MainActivity.getDeviceMac(i + 1));
			assertNotNull(host.gatt(mac));
			assertEquals(1, new dbData(host.app).getDeviceStatus(mac));
		}
		assertEquals(0x0004, MainActivity.device_4_num);
		// MainActivity's static service is the one AppHost bound, and it holds slot four's
		// address.
		assertEquals(BluetoothLeService.class, MainActivity.mBluetoothLeService.getClass());
		assertEquals("C4:BE:84:00:00:04", host.service.fourBluetoothDeviceAddress);

		tapRow(0);
		tapRow(4);
		// With all four slots taken, lamp five only gets a toast and no link.
		assertEquals("Please, delete device!", ShadowToast.getTextOfLatestToast());
		assertNull(host.gatt("C4:BE:84:00:00:05"));

		// Deleting a row removes it from both the list and storage.
		swipeOpen(4);
		clickRowIcon(4, R.id.iv_del);
		assertEquals(4, list().getCount());
		assertFalse(new dbData(host.app).isDeviceExists("C4:BE:84:00:00:05"));

		// a listed lamp no longer in storage: its tap does nothing, and rows still delete
		new dbData(host.app).delDevice("C4:BE:84:00:00:01");
		tapRow(0);
		swipeOpen(1);
		clickRowIcon(1, R.id.iv_del);
		// Row 1 deletes even though row 0's storage entry is gone, which leaves three rows.
		assertEquals(3, list().getCount());
	}

	@Test
	public void aLampWithAnotherPasswordAsksForIt() {
		// The cpassword "00000000" differs from the stored password, so a tap asks for the
		// password instead of linking.
		host.storeLamp(MAC, "1a2b", "abcd1234", "00000000", 0);
		activity = host.launch();

		tapRow(0);
		Dialog dialog = dialog();
		// Four characters are checked against the start of "abcd1234": "abce" fails, "abcd" passes
		// and then replaces cpassword.
		type(dialog, R.id.et_new_pwd, "abce");
		dialog.findViewById(R.id.btn_ok).performClick();
		assertEquals("Password error!", ShadowToast.getTextOfLatestToast());
		assertFalse(dialog.isShowing());
		assertNull(MainActivity.getDeviceMac(1));
		assertNull(host.gatt(MAC));

		tapRow(0);
		dialog = dialog();
		type(dialog, R.id.et_new_pwd, "abcd");
		dialog.findViewById(R.id.btn_ok).performClick();
		assertEquals(MAC, MainActivity.getDeviceMac(1));
		assertNotNull(host.gatt(MAC));
		assertEquals("abcd", new dbData(host.app).getMyDevice(MAC).cpassword);
	}

	@Test
	public void linkStateShowsOnTheRow() throws Exception {
		BluetoothGatt gatt = connectedLamp("00001111");
		// A connect1Flag of 1 marks slot one as linked.
		assertEquals(1, MainActivity.connect1Flag);
		BluetoothGattDescriptor config = gatt.getService(BluetoothLeService.UUID_LAMP_SERVICE)
				.getCharacteristic(BluetoothLeService.UUID_LAMP_NOTIFY)
				.getDescriptor(BluetoothLeService.UUID_CLIENT_CONFIG);
		// The app has written the standard enable-notification value to the notify
		// characteristic's client config descriptor.
		assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, config.getValue());
		ImageView status = (ImageView) row(0).findViewById(R.id.iv_status);
		assertEquals(R.drawable.line_on_pic, shadowOf(status.getDrawable()).getCreatedFromResId());

		// The lamp drops the link; the slot's flag returns to 0 and the row shows the loading
		// drawable.
		shadowOf(gatt).notifyDisconnection(MAC);
		idle();
		assertEquals(0, MainActivity.connect1Flag);
		status = (ImageView) row(0).findViewById(R.id.iv_status);
		assertEquals(R.drawable.loading, shadowOf(status.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void editRenamesTheLampAndSendsTheNewPassword() throws Exception {
		BluetoothGatt gatt = connectedLamp("abcd1234");
		swipeOpen(0);
		// Opening edit sends command 1, operation 1, with the lamp's number from "1a2b" in bytes 2
		// and 3.
		clickRowIcon(0, R.id.iv_edit);
		byte[] enter = lastFrame(gatt, 1);
		assertEquals(1, enter[5]);
		assertEquals(0x1a, enter[2]);
		assertEquals(0x2b, enter[3]);

		Dialog dialog = dialog();
		type(dialog, R.id.et_name, "Desk");
		type(dialog, R.id.et_old_pwd, "abcd");
		type(dialog, R.id.et_new_pwd, "1234");
		dialog.findViewById(R.id.btn_ok).performClick();
		idle();
		assertFalse(dialog.isShowing());
		assertEquals("Desk", new dbData(host.app).getMyDevice(MAC).name);
		assertEquals("Desk", MainActivity.getDeviceMacName(1));
		assertEquals("Desk", ((TextView) row(0).findViewById(R.id.tv_name)).getText().toString());
		// The new password "1234" goes out as operation 3, with bytes 0x12 and 0x34.
		byte[] password = lastFrame(gatt, 1);
		assertEquals(3, password[5]);
		assertEquals(0x12, password[6]);
		assertEquals(0x34, password[7]);
	}

	@Test
	public void editRefusesBadInput() throws Exception {
		// The lamp is not linked (status 0), yet its row still opens the edit dialog.
		host.storeLamp(MAC, "1a2b", "abcd1234", "abcd", 0);
		activity = host.launch();
		swipeOpen(0);
		clickRowIcon(0, R.id.iv_edit);
		Dialog dialog = dialog();

		type(dialog, R.id.et_name, "");
		// Cancelling with an empty name is refused: a toast appears and the dialog stays open.
		dialog.findViewById(R.id.btn_cancel).performClick();
		assertEquals("ERROR! Name is NULL", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());

		type(dialog, R.id.et_name, "Desk");
		// A three-character old password fails the length check.
		type(dialog, R.id.et_old_pwd, "abc");
		dialog.findViewById(R.id.btn_ok).performClick();
		assertEquals("Password lenght error!", ShadowToast.getTextOfLatestToast());

		swipeOpen(0);
		clickRowIcon(0, R.id.iv_edit);
		dialog = dialog();
		// Right length but not the start of the stored password, so the edit is refused and
		// storage is unchanged.
		type(dialog, R.id.et_old_pwd, "1111");
		type(dialog, R.id.et_new_pwd, "2222");
		dialog.findViewById(R.id.btn_ok).performClick();
		assertEquals("old Password error!", ShadowToast.getTextOfLatestToast());
		assertEquals("abcd1234", new dbData(host.app).getMyDevice(MAC).password);
	}

	@Test
	public void theLampsPasswordReplyIsStored() throws Exception {
		BluetoothGatt gatt = connectedLamp("abcd1234");
		// The incoming frame has 0xA1 in byte 1, the lamp's number in bytes 2 and 3 and command 1;
		// operation 3 from the lamp changes nothing stored.
		host.notifyFromLamp(gatt, new byte[] {0, (byte) 0xA1, 0x1a, 0x2b, 1, 3, 0x56, 0x78, 0, 0, 0});
		assertEquals("abcd1234", new dbData(host.app).getMyDevice(MAC).password);

		// Operation 4 carries a new password in bytes 6 and 7, which is stored as "5678", and the
		// app answers with operation 2.
		host.notifyFromLamp(gatt, new byte[] {0, (byte) 0xA1, 0x1a, 0x2b, 1, 4, 0x56, 0x78, 0, 0, 0});
		assertEquals("5678", new dbData(host.app).getMyDevice(MAC).password);
		assertEquals(2, lastFrame(gatt, 1)[5]);
	}

	@Test
	public void deleteRemovesTheLampAndFreesItsSlot() throws Exception {
		final BluetoothGatt gatt = connectedLamp("00001111");
		swipeOpen(0);
		clickRowIcon(0, R.id.iv_del);
		// Deleting a linked lamp also clears slot 1 and the service's first address, and it closes
		// the GATT link.
		assertEquals(0, list().getCount());
		assertFalse(new dbData(host.app).isDeviceExists(MAC));
		assertNull(MainActivity.getDeviceMac(1));
		assertNull(host.service.oneBluetoothDeviceAddress);
		assertTrue(shadowOf(gatt).isClosed());
	}

	@Test
	public void connectedLampsGetTheTimeEveryTwoSeconds() throws Exception {
		// Threads named after MainActivity's class, taken before launch so that the ones started
		// by the launch can be isolated.
		Set<Thread> earlier = AppHost.threads(MainActivity.class.getName());
		final BluetoothGatt gatt = connectedLamp("00001111");
		Set<Thread> clock = AppHost.threads(MainActivity.class.getName());
		// Leaves only the threads the launch started, the time sender among them.
		clock.removeAll(earlier);
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lastFrame(gatt, 0xFF) != null;
			}
		});
		byte[] time = lastFrame(gatt, 0xFF);
		Calendar now = Calendar.getInstance();
		now.setTimeInMillis(ShadowSystem.currentTimeMillis());
		// Command 0xFF carries hours, minutes and seconds in bytes 5 to 7; the test allows ten
		// seconds of difference from Robolectric's clock, or a difference near 86400 across
		// midnight.
		int sent = time[5] * 3600 + time[6] * 60 + time[7];
		int seconds = now.get(Calendar.HOUR_OF_DAY) * 3600 + now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND);
		assertTrue(Math.abs(seconds - sent) < 10 || Math.abs(seconds - sent) > 86390);
		assertEquals(0x1a, time[2]);
		assertEquals(0x2b, time[3]);

		// the activity made again: the old one's clock stops
		host.controller.recreate();
		idle();
		AppHost.awaitEnded(clock);
	}
}
