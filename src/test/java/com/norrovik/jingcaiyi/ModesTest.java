/*
 * Drives the Modes tab of an app linked to one lamp, and after each control is used checks the
 * frame that lastFrame returns for command 6 on that lamp's link. The wheel drag, a tap on the
 * wheel, the step buttons, the level bar and the off and on buttons run in that order in one test.
 * Each step therefore starts from the state the one before left, such as the wheel already on its
 * second mode.
 */
package com.norrovik.jingcaiyi;

import static com.norrovik.jingcaiyi.AppHost.lastFrame;
import static com.norrovik.jingcaiyi.AppHost.touch;
import static org.junit.Assert.assertEquals;

import android.bluetooth.BluetoothGatt;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

/** The Modes tab: the mode wheel, step, level and on/off, all command 6. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.RecordingGatt.class)
public class ModesTest {
	/**
	 * JUnit makes a new instance for each test method, so each test gets its own AppHost.
	 */
	private final AppHost host = new AppHost();

	private View view(int id) {
		return host.activity.findViewById(id);
	}

	@Test
	public void wheelStepsLevelAndSwitchSendCommandSix() throws Exception {
		final BluetoothGatt gatt = host.launchWithLamps(AppHost.MAC)[0];
		host.showTab(R.id.rb_dynamic);
		assertEquals("Mode 1", ((TextView) view(R.id.tv_mode)).getText().toString());

		// drag the wheel up by more than half a row: the next mode comes to the middle
		View wheel = view(R.id.wheelview);
		float x = wheel.getWidth() / 2f;
		float y = wheel.getHeight() / 2f;
		// All four events share one timestamp, so no time passes between the moves of the drag.
		long t = SystemClock.uptimeMillis();
		touch(wheel, t, MotionEvent.ACTION_DOWN, x, y);
		touch(wheel, t, MotionEvent.ACTION_MOVE, x, y - wheel.getHeight() / 10f);
		touch(wheel, t, MotionEvent.ACTION_MOVE, x, y - wheel.getHeight() / 5f);
		touch(wheel, t, MotionEvent.ACTION_UP, x, y - wheel.getHeight() / 5f);
		byte[] mode = lastFrame(gatt, 6);
		assertEquals(4, mode[5]);
		assertEquals(1, mode[6]);
		assertEquals(100, mode[8]);
		assertEquals("Mode 2", ((TextView) view(R.id.tv_mode)).getText().toString());
		// The label counts modes from 1 while App.pwmmode counts from 0: the second mode shows as
		// Mode 2 and is stored as 1, the same value byte 6 carries.
		assertEquals(1, App.pwmmode);

		// a tap on the middle row sends the mode again
		int sent = AppHost.count(gatt, 6);
		t = SystemClock.uptimeMillis();
		touch(wheel, t, MotionEvent.ACTION_DOWN, x, y);
		touch(wheel, t, MotionEvent.ACTION_UP, x, y);
		assertEquals(sent + 1, AppHost.count(gatt, 6));
		assertEquals(4, lastFrame(gatt, 6)[5]);
		assertEquals(1, lastFrame(gatt, 6)[6]);

		// The frames are told apart by byte 5: 5 for either step button, 6 for the level bar, 2
		// for off and 1 for on. The step direction shows in byte 7.
		view(R.id.iv_incre).performClick();
		assertEquals(5, lastFrame(gatt, 6)[5]);
		assertEquals(1, lastFrame(gatt, 6)[7]);
		view(R.id.iv_decre).performClick();
		assertEquals(5, lastFrame(gatt, 6)[5]);
		assertEquals(2, lastFrame(gatt, 6)[7]);

		SeekBar bar = (SeekBar) view(R.id.sb_feel);
		AppHost.nudge(bar);
		assertEquals(6, lastFrame(gatt, 6)[5]);
		// Byte 8 is a signed byte widened to int, so this check holds only while the nudged
		// progress stays at or below 127.
		assertEquals(bar.getProgress(), lastFrame(gatt, 6)[8]);
		assertEquals(bar.getProgress(), App.pwmmode2);

		view(R.id.iv_off).performClick();
		assertEquals(2, lastFrame(gatt, 6)[5]);
		view(R.id.iv_on).performClick();
		assertEquals(1, lastFrame(gatt, 6)[5]);

		// the tile of a connected lamp cycles through the colours
		final GradientDrawable tile = (GradientDrawable) view(R.id.light1_color).getBackground();
		final int first = tile.getColor().getDefaultColor();
		// The tile's colour changes over time rather than in answer to a call made here, so the
		// change is polled for instead of checked once.
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return tile.getColor().getDefaultColor() != first;
			}
		});
	}
}
