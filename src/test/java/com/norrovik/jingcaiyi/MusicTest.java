/*
 * Covers the Music tab in three tests. The first picks a track from the media list and checks that
 * its waveform peak reaches the lamp as a command-7 frame. The second checks the player's forward,
 * back, play and mode buttons on a three-track list, and the third checks that the microphone page
 * sends command-8 frames only while switched on. A fake media store serves the same three rows for
 * any query, and each track is registered with the player shadow as 205000 ms long, so
 * idleFor(205000) plays one to its end. LocalService is built by hand from the intent the app
 * started, and the tests reach into its player and visualizer.
 */
package com.norrovik.jingcaiyi;

import static com.norrovik.jingcaiyi.AppHost.idle;
import static com.norrovik.jingcaiyi.AppHost.idleFor;
import static com.norrovik.jingcaiyi.AppHost.lastFrame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothGatt;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norrovik.jingcaiyi.fragment.MusicChildVoiceFragment;
import com.norrovik.jingcaiyi.view.RingView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.util.Set;
import java.util.concurrent.Callable;

/** The Music tab: music through LocalService and the microphone, both driving the lamps. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.RecordingGatt.class, MusicTest.HostVisualizer.class})
public class MusicTest {
	// The index of a path here is the index used everywhere else: list row n, broadcast num n and
	// TRACKS[n] are the same track.
	private static final String[] TRACKS = {"/sdcard/Music/a.mp3", "/sdcard/Music/b.mp3", "/sdcard/Music/c.mp3"};
	private final AppHost host = new AppHost();

	/** The phone's visualizer: Robolectric leaves its capture sizes and rate out. */
	@Implements(Visualizer.class)
	public static class HostVisualizer extends ShadowVisualizer {
		@Implementation
		protected static int[] getCaptureSizeRange() {
			return new int[] {128, 1024};
		}

		@Implementation
		protected static int getMaxCaptureRate() {
			// Visualizer reports capture rates in milliHertz, so this is 20 Hz.
			return 20000;
		}
	}

	/** The phone's media store with three tracks. */
	public static class AudioStore extends ContentProvider {
		/**
		 * Holds the last cursor a query returned, so a test can check afterwards that the caller
		 * closed it.
		 */
		static Cursor served;

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Every query gets all three tracks, whatever its URI, selection or order. Row values
			// are positional and fill the projection's columns in the order the caller named them,
			// and MatrixCursor rejects a row whose length differs from the projection's.
			MatrixCursor cursor = new MatrixCursor(projection);
			for (int i = 0; i < TRACKS.length; i++) {
				// For row 1 the values work out to 205001 ms, shown as 00:03:25, and 1572864
				// bytes, which is 1.5 × 1048576 and so shows as 1.50 MB.
				cursor.addRow(new Object[] {i + 1, "Track " + i, 205000 + i, "Artist", "Album",
						"track" + i + ".mp3", TRACKS[i], 1572864});
			}
			served = cursor;
			return cursor;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private View view(int id) {
		return host.activity.findViewById(id);
	}

	// True only when the player is playing and its data source is that track's file URI, so a
	// different track playing gives false.
	private boolean playing(LocalService player, int track) {
		return player.mp.isPlaying() && shadowOf(player.mp).getDataSource()
				.equals(DataSource.toDataSource(host.app, Uri.fromFile(new File(TRACKS[track]))));
	}

	/**
	 * LocalService as the app started it, with the player's broadcasts reaching it. It is started
	 * twice, as a MainActivity that is made again starts it again.
	 */
	private LocalService startPlayer() {
		// Each path needs media info registered before the player is given it, or
		// ShadowMediaPlayer rejects the data source. 205000 is the length in ms and 0 the
		// preparation delay.
		for (String track : TRACKS) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(host.app, Uri.fromFile(new File(track))),
					new ShadowMediaPlayer.MediaInfo(205000, 0));
		}
		// Started services come out in start order, so services started earlier are skipped until
		// LocalService's intent is reached. If LocalService was never started, the queue runs out
		// and the loop fails on a null intent.
		Intent started = shadowOf(host.app).getNextStartedService();
		while (!started.getComponent().getClassName().equals(LocalService.class.getName())) {
			started = shadowOf(host.app).getNextStartedService();
		}
		return Robolectric.buildService(LocalService.class, started).create().startCommand(0, 1).startCommand(0, 2).get();
	}

	@Test
	public void aChosenTrackPlaysAndItsPeaksReachTheLamps() throws Exception {
		// The store is registered under the media authority before anything queries it, so the
		// track list query reaches AudioStore.
		Robolectric.setupContentProvider(AudioStore.class, MediaStore.AUTHORITY);
		BluetoothGatt gatt = host.launchWithLamps(AppHost.MAC)[0];
		LocalService player = startPlayer();
		host.showTab(R.id.rb_music);
		host.page(0).findViewById(R.id.iv_folder).performClick();
		Intent open = shadowOf(host.activity).getNextStartedActivityForResult().intent;
		assertEquals(MusicActivity.class.getName(), open.getComponent().getClassName());

		MusicActivity music = Robolectric.buildActivity(MusicActivity.class, open).setup().get();
		// Running the main looper lets the activity finish loading its list before any rows are
		// read.
		idle();
		ListView list = (ListView) music.findViewById(R.id.list);
		assertEquals(3, list.getCount());
		// Child 1 is the second row, built with i = 1 from TRACKS[1].
		View row = list.getChildAt(1);
		assertEquals("track1.mp3", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("00:03:25", ((TextView) row.findViewById(R.id.tv_duration)).getText().toString());
		assertEquals("1.50 MB", ((TextView) row.findViewById(R.id.tv_size)).getText().toString());
		assertTrue(AudioStore.served.isClosed());

		list.performItemClick(row, 1, 0);
		assertTrue(music.isFinishing());
		// Robolectric does not pass results between activities built separately, so
		// MusicActivity's result intent is handed to MainActivity here by hand.
		shadowOf(host.activity).receiveResult(open, Activity.RESULT_OK, shadowOf(music).getResultIntent());
		idle();
		assertTrue(playing(player, 1));

		// The player's private mVisualizer is read by reflection, and its shadow is given a fixed
		// waveform to capture.
		ShadowVisualizer visualizer = Shadow.extract(ReflectionHelpers.getField(player, "mVisualizer"));
		visualizer.setSource(new ShadowVisualizer.VisualizerSource() {
			public int getWaveForm(byte[] waveform) {
				for (int i = 0; i < waveform.length; i++) {
					// In 8-bit waveform data 128 is the centre level. Sample 5 alone is 200, 72
					// above it, and casting 200 to byte stores -56.
					waveform[i] = (byte) (i == 5 ? 200 : 128);
				}
				return Visualizer.SUCCESS;
			}
		});
		visualizer.triggerDataCapture();
		idle();
		byte[] frame = lastFrame(gatt, 7);
		assertEquals(4, frame[5]);
		// The expected value is 72 × 2 = 144. Frame bytes are signed, so & 0xff reads 144 back
		// instead of -112.
		assertEquals((200 - 128) * 2, frame[7] & 0xff);
	}

	@Test
	public void playerButtonsActOnTheTrackList() throws Exception {
		Robolectric.setupContentProvider(AudioStore.class, MediaStore.AUTHORITY);
		host.launch();
		LocalService player = startPlayer();
		// the player keeps to its states as a phone's does
		shadowOf(player.mp).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		host.showTab(R.id.rb_music);
		View page = host.page(0);
		Robolectric.buildActivity(MusicActivity.class).setup();
		idle();
		// the list is loaded but nothing has played: a page change pauses and the app runs on
		host.page(1);
		host.page(0);
		// The broadcast names a track by index: num 2 is TRACKS[2], the last of the three.
		Intent start = new Intent("com.example.easymusic.control.start").putExtra("num", 2);
		host.app.sendBroadcast(start);
		idle();
		assertTrue(playing(player, 2));

		// Forward from the last track wraps to TRACKS[0], and back from TRACKS[0] wraps to
		// TRACKS[2].
		page.findViewById(R.id.iv_forward).performClick();
		idle();
		assertTrue(playing(player, 0));
		page.findViewById(R.id.iv_back).performClick();
		idle();
		assertTrue(playing(player, 2));

		// the track plays on while the button still shows play: a tap keeps it playing
		ImageView play = (ImageView) page.findViewById(R.id.iv_play);
		play.performClick();
		idle();
		assertEquals(R.drawable.music_but_stop_nor, shadowOf(play.getDrawable()).getCreatedFromResId());
		assertTrue(playing(player, 2));
		// A second tap pauses and brings back the play icon, and a third resumes the same track.
		play.performClick();
		idle();
		assertFalse(player.mp.isPlaying());
		assertEquals(R.drawable.music_but_stare_nor, shadowOf(play.getDrawable()).getCreatedFromResId());
		play.performClick();
		idle();
		assertTrue(playing(player, 2));

		// one-track mode: the track that ends plays again
		ImageView mode = (ImageView) page.findViewById(R.id.iv_mode);
		mode.performClick();
		idle();
		assertEquals(R.drawable.music_moshi_danqu, shadowOf(mode.getDrawable()).getCreatedFromResId());
		// 205000 ms is the length registered for each track, so the looper runs this one to its
		// end.
		idleFor(205000);
		assertTrue(playing(player, 2));

		// in order: after the last track nothing plays
		mode.performClick();
		mode.performClick();
		idle();
		assertEquals(R.drawable.music_moshi_shunxu, shadowOf(mode.getDrawable()).getCreatedFromResId());
		idleFor(205000);
		assertFalse(player.mp.isPlaying());

		// a track that can't be read doesn't play, and the next one does
		ShadowMediaPlayer.addException(DataSource.toDataSource(host.app, Uri.fromFile(new File(TRACKS[1]))),
				new IOException("unreadable"));
		host.app.sendBroadcast(new Intent("com.example.easymusic.control.start").putExtra("num", 1));
		idle();
		assertFalse(player.mp.isPlaying());
		page.findViewById(R.id.iv_forward).performClick();
		idle();
		assertTrue(playing(player, 2));
	}

	@Test
	public void voiceSendsTheMicrophonePeaksWhileSwitchedOn() throws Exception {
		// Each read fills the whole requested size with 100, except sample 3, which is -16384, so
		// every buffer holds the same single peak.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
				for (int i = 0; i < size; i++) {
					buffer[offset + i] = (short) (i == 3 ? -16384 : 100);
				}
				return size;
			}
		});
		final BluetoothGatt gatt = host.launchWithLamps(AppHost.MAC)[0];
		// java.util.Timer names its threads Timer-N. Removing the set taken before the tab opens
		// from the set taken after leaves only the timers the tab started, which are awaited near
		// the end.
		Set<Thread> earlier = AppHost.threads("Timer-");
		host.showTab(R.id.rb_music);
		Set<Thread> timers = AppHost.threads("Timer-");
		timers.removeAll(earlier);
		View page = host.page(1);
		page.findViewById(R.id.layout_switch).performClick();
		// Frames are sent off the main thread, so the first command-8 frame is polled for rather
		// than expected right after the tap.
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lastFrame(gatt, 8) != null;
			}
		});
		byte[] frame = lastFrame(gatt, 8);
		assertEquals(4, frame[5]);
		assertEquals(1, frame[6]);
		// For this fixed microphone input, bytes 5, 6 and 7 of the frame hold 4, 1 and 127.
		assertEquals(127, frame[7]);
		final TextView time = (TextView) page.findViewById(R.id.tv_time);
		// The clock leaving 00:00:00 shows the page's timer has ticked. idleFor(200) then runs the
		// UI updates posted to the main looper before the ring is read.
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !time.getText().toString().equals("00:00:00");
			}
		});
		idleFor(200);
		RingView ring = (RingView) page.findViewById(R.id.ringView);
		// sweepAngle is private, so it is read by reflection; 179 is the value this fixed input
		// gives.
		assertEquals(179f, (Float) ReflectionHelpers.getField(ring, "sweepAngle"), 0.01f);

		page.findViewById(R.id.layout_switch).performClick();
		// Switching off resets the clock text at once, with no looper run in between.
		assertEquals("00:00:00", time.getText().toString());
		assertStopped(gatt);

		// on and at once off: nothing records
		page.findViewById(R.id.layout_switch).performClick();
		page.findViewById(R.id.layout_switch).performClick();
		assertStopped(gatt);

		// leaving the page stops it too
		page.findViewById(R.id.layout_switch).performClick();
		awaitRecording();
		host.page(0);
		assertStopped(gatt);

		// so does leaving the tab, and one tap starts it again
		page = host.page(1);
		page.findViewById(R.id.layout_switch).performClick();
		awaitRecording();
		host.showTab(R.id.rb_color);
		assertStopped(gatt);
		// the page's clock stops with it
		AppHost.awaitEnded(timers);
		host.showTab(R.id.rb_music);
		host.page(1).findViewById(R.id.layout_switch).performClick();
		awaitRecording();
	}

	// Polls the fragment's static isRecording flag until it is true, so the step that follows
	// stops a recording that has really started.
	private static void awaitRecording() throws Exception {
		AppHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return MusicChildVoiceFragment.isRecording;
			}
		});
	}

	// The first sleep lets frames already in flight land before counting. The count must then stay
	// the same over the next 200 ms, so a sender still running fails the check.
	private static void assertStopped(BluetoothGatt gatt) throws InterruptedException {
		Thread.sleep(100);
		int sent = AppHost.count(gatt, 8);
		Thread.sleep(200);
		assertEquals(sent, AppHost.count(gatt, 8));
	}
}
