package com.ixtavex.hiprint;

import static com.ixtavex.hiprint.OpenFilesTest.file;
import static com.ixtavex.hiprint.OpenFilesTest.list;
import static com.ixtavex.hiprint.OpenFilesTest.open;
import static com.ixtavex.hiprint.OpenFilesTest.row;
import static com.ixtavex.hiprint.OpenFilesTest.settle;
import static com.ixtavex.hiprint.OpenFilesTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dm.NetWork.UDiskHost;
import com.dm.MusicPlayer.MP_ServiceManager;
import com.dm.MusicPlayer.MusicPlayerService;
import com.ixtavex.downloadprovider.filemanager.model.XLFile;
import com.ixtavex.downloadprovider.vod.VodPlayerActivity;
import com.ixtavex.hiprint.ui.MainTabsPager;
import com.ixtavex.hiprint.ui.MusicPlayerControler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Callable;

import udiskdevice.UDiskDevice;

/**
 * A music file tapped in the music tab plays through MusicPlayerProxy and the music service: the
 * row becomes the inline controller, the title bar's button cycles the play modes, the next track
 * follows the mode, and the notification's buttons pause and skip. Each track lasts 3 s.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicPlaybackTest {
	String a, b, c;

	@Before
	public void setUp() throws Exception {
		// a new process: the proxy singleton starts afresh
		Field f = MusicPlayerProxy.class.getDeclaredField("mProxy");
		f.setAccessible(true);
		// Clears the static singleton, so listeners and the service manager from an earlier test
		// do not carry over.
		f.set(null, null);
		// the host binds the music service
		Application app = RuntimeEnvironment.getApplication();
		MusicPlayerService service = Robolectric.setupService(MusicPlayerService.class);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, MusicPlayerService.class),
				new ComponentName(app, MusicPlayerService.class), service.onBind(new Intent()));
		a = "file://" + file(Environment.getExternalStorageDirectory(), "music/a.mp3", 0, 10).mPath;
		b = "file://" + file(Environment.getExternalStorageDirectory(), "music/b.mp3", 0, 10).mPath;
		c = "file://" + file(Environment.getExternalStorageDirectory(), "music/c.mp3", 0, 10).mPath;
		for (String path : new String[] {a, b, c}) {
			// Each track is registered with the shadow player as 3000 ms long with no preparation
			// delay.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 0));
		}
	}

	/** The proxy's timer keeps polling the player: its service ends here, so no later test hears it. */
	@After
	public void tearDown() {
		// mgr() is null when the player was never set up or is already torn down, and then there
		// is nothing to end.
		if (mgr() != null) {
			MusicPlayerProxy.getInstance().uninit();
		}
	}

	static MP_ServiceManager mgr() {
		return MusicPlayerProxy.getInstance().getMPServiceManager();
	}

	/** Lets the player's threads and the main looper run until the track playing is path. */
	static void playing(final String path) throws Exception {
		settle(new Callable<Boolean>() {
			public Boolean call() {
				// mgr() stays null until the service is bound, so it is checked before each call.
				return mgr() != null && mgr().getIsPlaying() && path.equals(mgr().getCurPlayPath());
			}
		});
	}

	/**
	 * Advances the main looper's clock by ms and runs what falls due. The shadow player's position
	 * moves with that clock.
	 */
	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void aTappedTrackPlaysInTheRowsControllerAndFollowsThePlayMode() throws Exception {
		file(Environment.getExternalStorageDirectory(), "video/v.mp4", 0, 10);
		MainTabsPager tabs = open(OpenFilesTest.MUSIC_TAB, 0);
		AdapterView<?> l = list(tabs);
		tap(l, "a.mp3");
		playing(a);
		// the row of the track playing is the inline controller
		MusicPlayerControler ctl = (MusicPlayerControler) l.getAdapter().getView(row(l, "a.mp3"), null, l);
		assertEquals("a.mp3", ((TextView) ctl.findViewById(R.id.fileexplorer_list_item_name)).getText().toString());
		idle(1000);
		// the proxy polls the position every second
		final TextView time = (TextView) ctl.findViewById(R.id.list_item_time);
		settle(new Callable<Boolean>() {
			public Boolean call() {
				return "00:01/00:03".equals(time.getText().toString());
			}
		});
		SeekBar bar = (SeekBar) ctl.findViewById(R.id.list_item_progress);
		// Progress runs 0..100 over the track, so 1000 of 3000 ms is 33. The upper bound allows
		// for polling lag.
		assertTrue(bar.getProgress() >= 33 && bar.getProgress() < 67);

		ctl.findViewById(R.id.list_item_ctrl_area).performClick();
		assertFalse(mgr().getIsPlaying());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.vod_player_btn_play),
				((TextView) ctl.findViewById(R.id.list_item_ctrl_text)).getText().toString());
		ctl.findViewById(R.id.list_item_ctrl_area).performClick();
		assertTrue(mgr().getIsPlaying());
		SeekBar.OnSeekBarChangeListener seek = shadowOf(bar).getOnSeekBarChangeListener();
		seek.onStartTrackingTouch(bar);
		seek.onProgressChanged(bar, 50, true);
		seek.onStopTrackingTouch(bar);
		// Runs the queued work so the seek reaches the player. Progress 50 of a 3000 ms track is
		// 1500 ms. Below 2000 allows for time played since then.
		idle(0);
		assertTrue(mgr().getCurPosition() >= 1500 && mgr().getCurPosition() < 2000);

		// the title bar's button: in sequence (1), random (2), single (0), in sequence again
		ViewGroup modeBtn = (ViewGroup) tabs.findViewById(R.id.action_music_player);
		assertEquals(1, mgr().getPlayMode());
		modeBtn.getChildAt(0).performClick();
		assertEquals(2, mgr().getPlayMode());
		modeBtn.getChildAt(0).performClick();
		assertEquals(0, mgr().getPlayMode());
		// single: the track starts again when it ends
		idle(1600);
		playing(a);
		assertTrue(mgr().getCurPosition() < 1000);
		modeBtn.getChildAt(0).performClick();
		assertEquals(1, mgr().getPlayMode());
		// This is longer than a whole 3000 ms track, so a ends and, in sequence, b follows.
		idle(3100);
		playing(b);
		// Moving to the next track leaves the play mode as it was.
		assertEquals(1, mgr().getPlayMode());

		// off the music tab the button shows the playing animation, and a tap leads back there
		ViewPager pager = (ViewPager) tabs.findViewById(R.id.tab_pager);
		pager.setCurrentItem(OpenFilesTest.VIDEO_TAB);
		idle(0);
		assertEquals(View.VISIBLE, modeBtn.getChildAt(1).getVisibility());
		modeBtn.getChildAt(1).performClick();
		idle(0);
		assertEquals(OpenFilesTest.MUSIC_TAB, pager.getCurrentItem());
		assertEquals(1, mgr().getPlayMode());

		// a video opened while music plays pauses the music
		pager.setCurrentItem(OpenFilesTest.VIDEO_TAB);
		tap(list(tabs), "v.mp4");
		assertFalse(mgr().getIsPlaying());
		assertEquals(VodPlayerActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aUdiskTrackFromTheFolderBrowserPlaysAndTheNotificationsButtonsPauseAndSkip() throws Exception {
		File root = new File(RuntimeEnvironment.getApplication().getCacheDir(), "device");
		UDiskDevice device = UDiskDevice.start(root);
		try {
			file(root, "disk/d.mp3", 1, 10);
			file(root, "disk/e.mp3", 1, 10);
			String d = UDiskHost.URL + "/webdav/disk/d.mp3", e = UDiskHost.URL + "/webdav/disk/e.mp3";
			// The player is given the WebDAV URLs rather than local paths, so these are the data
			// sources that need media info.
			for (String path : new String[] {d, e}) {
				ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 0));
			}
			HostSupport.joinWifi(HostSupport.DEVICE_BSSID);
			AdapterView<?> l = list(open(OpenFilesTest.ALL_TAB, 1));
			tap(l, "disk");
			tap(l, "d.mp3");
			// the music tab opens on the track, which plays with the U-disk's tracks as its list
			Intent it = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(MainTabsPager.class.getName(), it.getComponent().getClassName());
			assertEquals(OpenFilesTest.MUSIC_TAB, it.getIntExtra(MainTabsPager.EXTRA_MESSAGE, -1));
			assertEquals("d.mp3", it.getStringExtra(MainTabsPager.EXTRA_SEL_NAME));
			playing(d);

			Application app = RuntimeEnvironment.getApplication();
			assertEquals(1, shadowOf(app.getSystemService(android.app.NotificationManager.class)).size());
			// the broadcasts that the notification's buttons were made with
			PendingIntent.getBroadcast(app, 0, new Intent("com.ixtavex.adlite.MUSIC_PLAYER_ACTION"),
					PendingIntent.FLAG_NO_CREATE).send();
			idle(0);
			assertFalse(mgr().getIsPlaying());
			PendingIntent.getBroadcast(app, 0, new Intent("com.ixtavex.adlite.MUSIC_PLAYER_NEXT"),
					PendingIntent.FLAG_NO_CREATE).send();
			playing(e);
		} finally {
			// Stops the device even when an assertion fails, so it does not outlive the test.
			device.stop();
		}
	}

	/** Closed tabs leave no music list listening to the player. */
	@Test
	public void closedTabsNoLongerListenToThePlayer() throws Exception {
		ActivityController<MainTabsPager> tabs = OpenFilesTest.build(OpenFilesTest.MUSIC_TAB, 0).setup();
		tap(list(tabs.get()), "a.mp3");
		playing(a);
		tabs.pause().stop().destroy();
		// The listener map is private, so it is read by reflection.
		Map<?, ?> listeners = ReflectionHelpers.getField(MusicPlayerProxy.getInstance(), "mListenerMap");
		assertTrue(listeners.isEmpty());
	}

	/** The player torn down (uninit) is set up again by the next tap, and the tapped track plays. */
	@Test
	public void aTrackTappedAfterThePlayerWasTornDownPlays() throws Exception {
		AdapterView<?> l = list(open(OpenFilesTest.MUSIC_TAB, 0));
		tap(l, "a.mp3");
		playing(a);
		MusicPlayerProxy.getInstance().uninit();
		tap(l, "b.mp3");
		playing(b);
	}

	/** A track asked for while the player is torn down waits, and plays once the player is set up again. */
	@Test
	public void aTrackAskedForWhileThePlayerIsTornDownPlaysOnceItIsSetUpAgain() throws Exception {
		MusicPlayerProxy proxy = MusicPlayerProxy.getInstance();
		proxy.init();
		idle(0);
		proxy.uninit();
		proxy.playFile(new XLFile().initByFilePath(b.substring("file://".length())));
		Thread.sleep(1000); // the player is set up again a while later
		proxy.init();
		playing(b);
	}

	/** The notification stays after the player is torn down; its buttons then do nothing. */
	@Test
	public void theNotificationsButtonsDoNothingOnceThePlayerIsTornDown() throws Exception {
		tap(list(open(OpenFilesTest.MUSIC_TAB, 0)), "a.mp3");
		playing(a);
		MusicPlayerProxy.getInstance().uninit();
		Application app = RuntimeEnvironment.getApplication();
		PendingIntent.getBroadcast(app, 0, new Intent("com.ixtavex.adlite.MUSIC_PLAYER_ACTION"),
				PendingIntent.FLAG_NO_CREATE).send();
		PendingIntent.getBroadcast(app, 0, new Intent("com.ixtavex.adlite.MUSIC_PLAYER_NEXT"),
				PendingIntent.FLAG_NO_CREATE).send();
		idle(0);
		// The buttons do not set the player up again, so the manager is still absent.
		assertNull(mgr());
	}

	/** An empty play list is no list: it has no location and nothing plays from it. */
	@Test
	public void anEmptyPlayListHasNoLocationAndPlaysNothing() throws Exception {
		MusicPlayerProxy proxy = MusicPlayerProxy.getInstance();
		proxy.init();
		idle(0);
		proxy.playFileList(new ArrayList<XLFile>(), 0);
		idle(0);
		// -1 is the location reported when there is no list.
		assertEquals(-1, proxy.getPlayListLocation());
		assertFalse(mgr().getIsPlaying());
	}
}
