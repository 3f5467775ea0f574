/*
 * Tests that tapping a video in the video tab opens it in the in-app player, and that the player's
 * controls work, on Robolectric's main looper. Each test first tells ShadowMediaPlayer the clip's
 * duration for its URL. It then taps a row through the helpers from OpenFilesTest and reads the
 * next started intent. The player is started with play, which fires the surface callbacks the
 * player waits for. Finally, idle moves the looper clock forward so the elapsed and total times
 * can be checked.
 */
package com.ixtavex.hiprint;

import static com.ixtavex.hiprint.OpenFilesTest.file;
import static com.ixtavex.hiprint.OpenFilesTest.list;
import static com.ixtavex.hiprint.OpenFilesTest.next;
import static com.ixtavex.hiprint.OpenFilesTest.open;
import static com.ixtavex.hiprint.OpenFilesTest.row;
import static com.ixtavex.hiprint.OpenFilesTest.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dm.NetWork.UDiskHost;
import com.ixtavex.downloadprovider.filemanager.model.XLFile;
import com.ixtavex.downloadprovider.vod.VodPlayerActivity;
import com.ixtavex.downloadprovider.vod.VodPlayerParams;
import com.ixtavex.downloadprovider.vod.VodPlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import udiskdevice.UDiskDevice;

import java.io.File;
import java.time.Duration;

/**
 * A video tapped in the video tab plays in VodPlayerActivity with the system player; a long press
 * offers the system's video player.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
	/**
	 * Runs every main-looper task that falls due within the next ms milliseconds of simulated
	 * time. The shadow media player's position moves forward with that same clock.
	 */
	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Reads the text currently shown by a TextView of the player screen.
	 */
	static String text(VodPlayerActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void aPhoneVideoPlaysWithItsControls() throws Exception {
		// Creates a phone-storage file under video/ so that the video tab lists it as v.mp4.
		XLFile v = file(Environment.getExternalStorageDirectory(), "video/v.mp4", 0, 10);
		String url = "file://" + v.mPath;
		// ShadowMediaPlayer only prepares data sources it has info for. Here that is a 10000 ms
		// duration with no preparation delay, which later shows as 00:00:10.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(10000, 0));
		// Opens the video tab at location 0, the phone, and taps the row by its shown name.
		tap(list(open(OpenFilesTest.VIDEO_TAB, 0)), "v.mp4");
		Intent it = next();
		assertEquals(VodPlayerActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(url, ((VodPlayerParams) it.getSerializableExtra(VodPlayerActivity.INTENT_KEY_VOD_PLAYER_PARAMS))
				.getCurrentEpisode().mUrl);

		// Starts the player from the very intent the list sent, so the activity gets the same
		// VodPlayerParams.
		ActivityController<VodPlayerActivity> player = play(it);
		VodPlayerActivity a = player.get();
		// 2500 ms of playback shows as 00:00:02: only whole seconds are shown.
		idle(2500);
		assertEquals("00:00:10", text(a, R.id.vod_player_tv_time_total));
		assertEquals("00:00:02", text(a, R.id.vod_player_tv_time_elapsed));

		// paused, the time stands; resumed, it runs on
		a.findViewById(R.id.vod_player_btn_main).performClick();
		// While paused, 2000 ms pass but the shown time stays at 2 s.
		idle(2000);
		assertEquals("00:00:02", text(a, R.id.vod_player_tv_time_elapsed));
		a.findViewById(R.id.vod_player_btn_main).performClick();
		// After resuming at 2500 ms, another 1000 ms gives 3500 ms, which shows as 00:00:03.
		idle(1000);
		assertEquals("00:00:03", text(a, R.id.vod_player_tv_time_elapsed));

		// Sets the seek bar's progress between the start-tracking and stop-tracking calls, as a
		// finger drag would. Progress 7000 shows as 00:00:07, so the bar's unit here is
		// milliseconds.
		SeekBar bar = (SeekBar) a.findViewById(R.id.vod_player_video_seekbar);
		SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
		l.onStartTrackingTouch(bar);
		bar.setProgress(7000);
		l.onStopTrackingTouch(bar);
		assertEquals("00:00:07", text(a, R.id.vod_player_tv_time_elapsed));

		// left, and opened again: it goes on where it was left
		idle(0);
		player.pause().stop().destroy();
		tap(list(open(OpenFilesTest.VIDEO_TAB, 0)), "v.mp4");
		// A fresh player opened for the same file must start from the kept 7 s rather than from 0.
		a = play(next()).get();
		idle(0);
		assertEquals("00:00:07", text(a, R.id.vod_player_tv_time_elapsed));
	}

	/** The player started with the intent; it prepares once its surface exists. */
	static ActivityController<VodPlayerActivity> play(Intent it) {
		// setup() takes the activity through create, start, resume and visible. The surface still
		// does not exist at that point.
		ActivityController<VodPlayerActivity> player = Robolectric.buildActivity(VodPlayerActivity.class, it).setup();
		// The player view is the first child of the content root. Its holder is Robolectric's
		// fake, which never creates a surface by itself.
		ShadowSurfaceView.FakeSurfaceHolder holder = (ShadowSurfaceView.FakeSurfaceHolder) ((VodPlayerView) ((ViewGroup) player.get()
				.findViewById(android.R.id.content)).getChildAt(0)).getSurfaceHolder();
		// Calls surfaceCreated on each registered callback by hand. Without this the player would
		// never prepare or play.
		for (SurfaceHolder.Callback cb : holder.getCallbacks()) {
			cb.surfaceCreated(holder);
		}
		return player;
	}

	@Test
	public void aUdiskVideoOpensByItsDeviceUrlAndALongPressOffersTheSystemPlayer() throws Exception {
		// The device serves this folder. Its disk directory appears as the disk volume under
		// /webdav.
		File root = new File(RuntimeEnvironment.getApplication().getCacheDir(), "device");
		file(root, "disk/v 1.mkv", 1, 10);
		file(root, "disk/w.mkv", 1, 10);
		// Stopped in finally so that a failing assertion does not leave the device running into
		// later tests.
		UDiskDevice device = UDiskDevice.start(root);
		try {
			playFromTheDevice();
		} finally {
			device.stop();
		}
	}

	private void playFromTheDevice() throws Exception {
		// Joining the device's WiFi makes the app list U-disk files. It must happen before the tab
		// opens.
		HostSupport.joinWifi(HostSupport.DEVICE_BSSID);
		// Location 1 lists the U-disk's files instead of the phone's.
		AdapterView<?> l = list(open(OpenFilesTest.VIDEO_TAB, 1));
		tap(l, "v 1.mkv");
		Intent it = next();
		// The space in "v 1.mkv" is percent-encoded as %20 in the WebDAV URL that is handed to the
		// player.
		String url = UDiskHost.URL + "/webdav/disk/v%201.mkv";
		assertEquals(url, ((VodPlayerParams) it.getSerializableExtra(VodPlayerActivity.INTENT_KEY_VOD_PLAYER_PARAMS))
				.getCurrentEpisode().mUrl);
		// The duration is registered after the URL is known: 65000 ms shows as 00:01:05.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(65000, 0));
		VodPlayerActivity a = play(it).get();
		// 1500 ms shows as 00:00:01, because the half second is dropped.
		idle(1500);
		assertEquals("00:01:05", text(a, R.id.vod_player_tv_time_total));
		assertEquals("00:00:01", text(a, R.id.vod_player_tv_time_elapsed));

		// Looks up the row of w.mkv so that the long press hits that file. The row index is also
		// passed as the item id.
		int i = row(l, "w.mkv");
		l.getOnItemLongClickListener().onItemLongClick(l, l.getAdapter().getView(i, null, l), i, i);
		it = next();
		assertEquals(Intent.ACTION_VIEW, it.getAction());
		assertEquals("video/*", it.getType());
		assertEquals(UDiskHost.URL + "/webdav/disk/w.mkv", it.getData().toString());
	}
}
