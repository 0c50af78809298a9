/*
 * Drives the Color, Dynamic and Music tabs with one or two lamps linked, then checks the coded
 * frames the lamps receive, which AppHost.frames decodes. In a frame, byte 4 is the command, byte
 * 5 the operation and the bytes after it hold its values. Each test builds a fresh AppHost, so the
 * app's statics start clean, and launches with lamps numbered 0001 and up. It then shows a tab and
 * a page before touching views. Where the app sends while a finger is still down, the tests poll
 * with AppHost.waitFor instead of reading the last frame at once.
 */
package com.norrovik.jingcaiyi;

import static com.norrovik.jingcaiyi.AppHost.count;
import static com.norrovik.jingcaiyi.AppHost.fingerAt;
import static com.norrovik.jingcaiyi.AppHost.idle;
import static com.norrovik.jingcaiyi.AppHost.idleFor;
import static com.norrovik.jingcaiyi.AppHost.lastFrame;
import static com.norrovik.jingcaiyi.AppHost.nudge;
import static com.norrovik.jingcaiyi.AppHost.quarterTurn;
import static com.norrovik.jingcaiyi.AppHost.touch;
import static com.norrovik.jingcaiyi.AppHost.turnOverTheTop;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

/** The Color tab's pages, the lamp tiles and shake. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.RecordingGatt.class)
public class ColorTest {
	/**
	 * Second lamp, stored as number 0002, so frames to it carry 2 in byte 3.
	 */
	private static final String MAC2 = "C4:BE:84:00:00:02";
	/**
	 * Built per test instance; its constructor resets statics and sets up Bluetooth, the
	 * accelerometer and the bound service before anything launches.
	 */
	private final AppHost host = new AppHost();

	private View view(int id) {
		return host.activity.findViewById(id);
	}

	/**
	 * Fill colour of a lamp tile or the middle light; the cast fails unless the background is a
	 * GradientDrawable.
	 */
	private static int color(View tile) {
		return ((GradientDrawable) tile.getBackground()).getColor().getDefaultColor();
	}

	/**
	 * Polls until the newest frame with this command has value at index, for frames sent while the
	 * finger is still down; fails after AppHost's eight-second limit.
	 */
	private static void waitForFrame(final BluetoothGatt gatt, final int command, final int index, final int value)
			throws Exception {
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				byte[] frame = lastFrame(gatt, command);
				return frame != null && (frame[index] & 0xff) == value;
			}
		});
	}

	@Test
	public void tilesChooseWhichLampsGetCommands() throws Exception {
		BluetoothGatt[] gatts = host.launchWithLamps(AppHost.MAC, MAC2);
		// Renaming after launch is enough because each showTab below reads the names again; the
		// tile shows only the first eight characters, "Living r".
		MainActivity.SettingMacName(MAC2, "Living room");
		int[] tabs = {R.id.rb_color, R.id.rb_dynamic, R.id.rb_music};
		// Command byte that each tab's on and off buttons send, in the same order as tabs.
		int[] onCommands = {2, 6, 7};
		for (int t = 0; t < tabs.length; t++) {
			host.showTab(tabs[t]);
			assertEquals("0001", ((TextView) view(R.id.tv_light1)).getText().toString());
			assertEquals("Living r", ((TextView) view(R.id.tv_light2)).getText().toString());
			assertEquals("", ((TextView) view(R.id.tv_light3)).getText().toString());
			assertTrue(color(view(R.id.light1_color)) != Color.TRANSPARENT);

			// Deselects lamp 1: its tile turns transparent and on/off commands skip it.
			view(R.id.layout_light1).performClick();
			assertEquals(Color.TRANSPARENT, color(view(R.id.light1_color)));
			// Counted before the tap, so the check below proves lamp 1 got no new frame.
			int before = count(gatts[0], onCommands[t]);
			view(R.id.iv_on).performClick();
			assertEquals(before, count(gatts[0], onCommands[t]));
			// Byte 5 is 1 for on and 2 for off; byte 3 is the lamp's number, 2 here and 1 for the
			// first lamp below.
			assertEquals(1, lastFrame(gatts[1], onCommands[t])[5]);
			assertEquals(2, lastFrame(gatts[1], onCommands[t])[3]);

			view(R.id.layout_light1).performClick();
			assertTrue(color(view(R.id.light1_color)) != Color.TRANSPARENT);
			view(R.id.iv_off).performClick();
			assertEquals(2, lastFrame(gatts[0], onCommands[t])[5]);
			assertEquals(1, lastFrame(gatts[0], onCommands[t])[3]);

			// a tile without a lamp ignores taps
			view(R.id.layout_light3).performClick();
			// Tile 3's flag stays selected because slot 3 holds no lamp.
			assertTrue(App.lightSelect3);
		}
	}

	@Test
	public void colorWheelBarAndSwitchSendCommandTwo() throws Exception {
		BluetoothGatt gatt = host.launchWithLamps(AppHost.MAC)[0];
		host.showTab(R.id.rb_color);
		// Page 0 holds the hue wheel.
		View page = host.page(0);
		View handler = page.findViewById(R.id.iv_colorpicker_handler);
		long t = SystemClock.uptimeMillis();
		// Turns from 0° to 90° and lifts; the expected byte 63 equals 90 × 255 / 360 truncated, as
		// 219 below equals 310 × 255 / 360.
		quarterTurn(handler, t);
		touch(handler, t, MotionEvent.ACTION_UP, 0, 0);
		byte[] hue = lastFrame(gatt, 2);
		// Operation 4 carries the hue in byte 6 and the brightness, still 100, in byte 7.
		assertEquals(4, hue[5]);
		assertEquals(63, hue[6]);
		assertEquals(100, hue[7]);
		assertEquals(0xFF7FFF00, color(view(R.id.iv_middle_light_color)));
		assertEquals(0xFF7FFF00, color(view(R.id.light1_color)));

		// a turn across the top follows the finger, and the lamp gets the hue where it lifts
		t = SystemClock.uptimeMillis();
		turnOverTheTop(handler, t);
		fingerAt(handler, t, MotionEvent.ACTION_UP, 310);
		// Masked with 0xff because byte values above 127 read back negative.
		assertEquals(219, lastFrame(gatt, 2)[6] & 0xff);

		SeekBar bar = (SeekBar) page.findViewById(R.id.sb_feel);
		// One key step lowers the bar; operation 5 resends the last hue with the bar's new value,
		// so byte 6 keeps 219.
		nudge(bar);
		byte[] brightness = lastFrame(gatt, 2);
		assertEquals(5, brightness[5]);
		assertEquals(219, brightness[6] & 0xff);
		assertEquals(bar.getProgress(), brightness[7]);
		assertEquals(bar.getProgress() + "%", ((TextView) page.findViewById(R.id.tv_value)).getText().toString());

		view(R.id.iv_off).performClick();
		assertEquals(2, lastFrame(gatt, 2)[5]);
		view(R.id.iv_on).performClick();
		assertEquals(1, lastFrame(gatt, 2)[5]);
	}

	/** Once the finger lifts or its gesture is cancelled, the Kelvin ring sends nothing more. */
	private static void assertKelvinStops(BluetoothGatt gatt) throws InterruptedException {
		// The first sleep lets sends already under way land; after that, the count must hold still
		// for 300 ms more.
		Thread.sleep(200);
		int sent = count(gatt, 4);
		Thread.sleep(300);
		assertEquals(sent, count(gatt, 4));
	}

	@Test
	public void balanceBallFollowsTheTiltWhileSwitchedOn() throws Exception {
		BluetoothGatt gatt = host.launchWithLamps(AppHost.MAC)[0];
		// the Color tab shown before: only the page shown now moves the ball
		host.showTab(R.id.rb_color);
		host.showTab(R.id.rb_dynamic);
		host.showTab(R.id.rb_color);
		View page = host.page(1);
		View picker = page.findViewById(R.id.iv_colorpicker);
		ImageView ball = (ImageView) page.findViewById(R.id.ball);
		// The ball's resting x, read before the switch turns on.
		int centre = ((AbsoluteLayout.LayoutParams) ball.getLayoutParams()).x;

		// Turns the balance switch on, which registers the accelerometer listener checked at the
		// end.
		page.findViewById(R.id.layout_switch).performClick();
		host.accelerate(3, 0, 9.8f);
		// An x reading of 3 moves the ball 8 px left of rest.
		assertEquals(centre - 8, ((AbsoluteLayout.LayoutParams) ball.getLayoutParams()).x);
		byte[] balance = lastFrame(gatt, 3);
		assertEquals(4, balance[5]);
		assertEquals(191, balance[6] & 0xff);
		// Byte 7 is the distance as a percentage of the picker's radius: 8 px times 100 over half
		// the width, with Java integer division.
		assertEquals(8 * 100 / (picker.getWidth() / 2), balance[7]);
		// the same distance below the centre: the new angle still reaches the lamps
		idleFor(40);
		host.accelerate(-3, 3, 9.8f);
		assertEquals(127, lastFrame(gatt, 3)[6]);
		assertEquals(balance[7], lastFrame(gatt, 3)[7]);

		// the ball stays inside the inner circle and the distance sent within 100, however far
		// the phone tilts
		float radius = picker.getWidth() / 2f - ball.getHeight() / 2f;
		// Twenty readings with the same tilt push the ball as far as it can go.
		for (int i = 0; i < 20; i++) {
			idleFor(40);
			host.accelerate(3, -3, 9.8f);
		}
		AbsoluteLayout.LayoutParams at = (AbsoluteLayout.LayoutParams) ball.getLayoutParams();
		float dx = at.x + ball.getWidth() / 2f - picker.getWidth() / 2f;
		float dy = at.y + ball.getHeight() / 2f - picker.getHeight() / 2f;
		assertTrue(dx < 0 && dy < 0);
		// One pixel of slack for the layout's integer position.
		assertTrue(Math.sqrt(dx * dx + dy * dy) <= radius + 1);
		balance = lastFrame(gatt, 3);
		// Near the rim, the distance sent lies between 81 and 100.
		assertTrue(balance[7] <= 100 && balance[7] > 80);

		page.findViewById(R.id.layout_switch).performClick();
		idle();
		// Switching off unregisters the listener, so a later tilt sends no command 3.
		assertFalse(shadowOf((SensorManager) host.app.getSystemService(Context.SENSOR_SERVICE))
				.hasListener(MainActivity.sensorEventListener));
		int sent = count(gatt, 3);
		host.accelerate(3, 0, 9.8f);
		assertEquals(sent, count(gatt, 3));
	}

	@Test
	public void kelvinRingAndBarSendCommandFour() throws Exception {
		BluetoothGatt gatt = host.launchWithLamps(AppHost.MAC)[0];
		host.showTab(R.id.rb_color);
		// Page 2 holds the Kelvin ring, which sends command 4.
		View page = host.page(2);
		View handler = page.findViewById(R.id.iv_colorpicker_handler);
		long t = SystemClock.uptimeMillis();
		quarterTurn(handler, t);
		// The ring sends while the finger is held, so the frame with 63 is awaited before the
		// lift.
		waitForFrame(gatt, 4, 6, 63);
		touch(handler, t, MotionEvent.ACTION_UP, 0, 0);
		byte[] kelvin = lastFrame(gatt, 4);
		assertEquals(4, kelvin[5]);
		assertEquals(100, kelvin[7]);

		// nothing is sent once a gesture is cancelled
		t = SystemClock.uptimeMillis();
		quarterTurn(handler, t);
		touch(handler, t, MotionEvent.ACTION_CANCEL, 0, 0);
		assertKelvinStops(gatt);

		// a turn across the top follows the finger, and nothing is sent once it lifts
		t = SystemClock.uptimeMillis();
		turnOverTheTop(handler, t);
		waitForFrame(gatt, 4, 6, 219);
		// Lamp 1's tile takes the ring's colour while the finger is still turning.
		assertEquals(0xFFFFFF46, color(view(R.id.light1_color)));
		fingerAt(handler, t, MotionEvent.ACTION_UP, 310);
		assertKelvinStops(gatt);

		SeekBar bar = (SeekBar) page.findViewById(R.id.sb_feel);
		nudge(bar);
		kelvin = lastFrame(gatt, 4);
		assertEquals(5, kelvin[5]);
		assertEquals(219, kelvin[6] & 0xff);
		assertEquals(bar.getProgress(), kelvin[7]);
		// Confirms the nudge moved the bar, so byte 7 is not the earlier 100.
		assertTrue(bar.getProgress() < 100);
	}

	@Test
	public void saturationFieldAndBarSendCommandFive() throws Exception {
		BluetoothGatt gatt = host.launchWithLamps(AppHost.MAC)[0];
		host.showTab(R.id.rb_color);
		View page = host.page(3);
		View field = page.findViewById(R.id.layout_colorpicker);
		// The handle's travel is the field's width less its own; touching at travel/2 on both axes
		// lands in the middle of its range.
		int travel = field.getWidth() - page.findViewById(R.id.iv_handler).getWidth();
		long t = SystemClock.uptimeMillis();
		touch(field, t, MotionEvent.ACTION_DOWN, travel / 2f, travel / 2f);
		touch(field, t, MotionEvent.ACTION_UP, travel / 2f, travel / 2f);
		// The send after the lift is awaited with 100 ms of looper time.
		idleFor(100);
		byte[] saturation = lastFrame(gatt, 5);
		// Here operation 4 spreads its values over bytes 6 to 8, and byte 8 is the brightness.
		assertEquals(4, saturation[5]);
		assertEquals(127, saturation[6]);
		assertEquals(128, saturation[7] & 0xff);
		assertEquals(100, saturation[8]);
		assertEquals(0x8000F2FF, color(view(R.id.light1_color)));

		SeekBar bar = (SeekBar) page.findViewById(R.id.sb_feel);
		nudge(bar);
		saturation = lastFrame(gatt, 5);
		assertEquals(5, saturation[5]);
		assertEquals(127, saturation[6]);
		assertEquals(bar.getProgress(), saturation[8]);
	}

	@Test
	public void shakeTogglesTheLampsFromThePageItWasTurnedOnOn() throws Exception {
		BluetoothGatt gatt = host.launchWithLamps(AppHost.MAC)[0];
		int[] tabs = {R.id.rb_color, R.id.rb_dynamic, R.id.rb_music};
		// Command byte used by each tab's shake toggle.
		int[] commands = {2, 6, 7};
		for (int t = 0; t < tabs.length; t++) {
			host.showTab(tabs[t]);
			ImageView shake = (ImageView) view(R.id.iv_right);
			shake.performClick();
			assertEquals(R.drawable.yaoyiyao_selected, shadowOf(shake.getDrawable()).getCreatedFromResId());
			// An x reading of 25 counts as a shake: operation 3 goes to the lamp and the phone
			// vibrates.
			host.accelerate(25, 0, 9.8f);
			assertEquals(3, lastFrame(gatt, commands[t])[5]);
			Vibrator vibrator = (Vibrator) host.app.getSystemService(Context.VIBRATOR_SERVICE);
			assertTrue(shadowOf(vibrator).isVibrating());
			idleFor(500);

			shake.performClick();
			assertEquals(R.drawable.yaoyiyao_normal, shadowOf(shake.getDrawable()).getCreatedFromResId());
			int sent = count(gatt, commands[t]);
			host.accelerate(25, 0, 9.8f);
			// With shake off, the same reading sends nothing.
			assertEquals(sent, count(gatt, commands[t]));
		}

		// a page change on the Music tab switches shake off along with its icon
		ImageView shake = (ImageView) view(R.id.iv_right);
		shake.performClick();
		host.page(1);
		assertEquals(R.drawable.yaoyiyao_normal, shadowOf(shake.getDrawable()).getCreatedFromResId());
		int sent = count(gatt, 7);
		host.accelerate(25, 0, 9.8f);
		assertEquals(sent, count(gatt, 7));
		// A further tap turns shake on again from its off state.
		shake.performClick();
		assertEquals(R.drawable.yaoyiyao_selected, shadowOf(shake.getDrawable()).getCreatedFromResId());
	}
}
