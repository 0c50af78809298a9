/*
 * Covers what launching MainActivity sets up, and two ways of leaving it. The first test stores
 * two lamps, only one marked connected, and checks four things: the Settings tab shows,
 * BluetoothLeService and then LocalService start, the bound service is the one the activity holds
 * statically, and only the connected lamp is linked. The others check that the header button opens
 * AboutUsActivity, whose own header button finishes it, and that back sends the app home instead
 * of finishing the activity.
 */
package com.norrovik.jingcaiyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.norrovik.jingcaiyi.bluetooth.BluetoothLeService;
import com.norrovik.jingcaiyi.fragment.SettingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.RecordingGatt.class)
public class StartTest {

	@Test
	public void launchShowsSettingsStartsServicesAndReconnectsStoredLamps() {
		AppHost host = new AppHost();
		// The last argument marks a lamp as connected (1) or not (0), so only this first lamp is
		// stored as connected.
		host.storeLamp(AppHost.MAC, "1a2b", "12345678", "12345678", 1);
		host.storeLamp("C4:BE:84:00:00:02", "1a2c", "12345678", "12345678", 0);
		MainActivity activity = host.launch();

		assertEquals(R.id.rb_setting, ((RadioGroup) activity.findViewById(R.id.rg_tab)).getCheckedRadioButtonId());
		assertTrue(activity.getFragmentManager().findFragmentById(R.id.content) instanceof SettingFragment);
		assertEquals("Settings", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());

		// getNextStartedService returns services in start order, so these two checks also prove
		// that BluetoothLeService was started before LocalService.
		assertEquals(BluetoothLeService.class.getName(),
				shadowOf(host.app).getNextStartedService().getComponent().getClassName());
		assertEquals(LocalService.class.getName(),
				shadowOf(host.app).getNextStartedService().getComponent().getClassName());
		assertSame(host.service, MainActivity.mBluetoothLeService);

		// only the lamp stored as connected gets a link, in the first slot
		assertEquals(AppHost.MAC, MainActivity.getDeviceMac(1));
		assertEquals(AppHost.MAC, host.service.oneBluetoothDeviceAddress);
		assertNotNull(host.gatt(AppHost.MAC));
		assertEquals(null, host.gatt("C4:BE:84:00:00:02"));
		// Slot 2 stays empty because the second lamp was stored as not connected.
		assertEquals(null, MainActivity.getDeviceMac(2));
	}

	@Test
	public void aboutOpensFromTheHeaderAndBackClosesIt() {
		AppHost host = new AppHost();
		MainActivity activity = host.launch();
		activity.findViewById(R.id.iv_left).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(AboutUsActivity.class.getName(), started.getComponent().getClassName());

		AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, started).setup().get();
		about.findViewById(R.id.iv_left).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void backGoesHomeAndKeepsTheAppRunning() {
		AppHost host = new AppHost();
		MainActivity activity = host.launch();
		activity.onBackPressed();
		Intent home = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		// The activity is not finishing, which is what keeps the app running after back.
		assertFalse(activity.isFinishing());
	}
}
