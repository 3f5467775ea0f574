/*
 * Drives the music service through MP_ServiceManager under Robolectric, with each track registered
 * on ShadowMediaPlayer before the service is bound. setUp binds, idles the main looper so the
 * connection completes, then installs a listener and the three-track list. Each test then plays,
 * advances simulated time with idle and checks the listener's event log and the manager's getters.
 * Playback and preparation move only when the main looper is idled, so idle(ms) stands for that
 * many milliseconds of playback.
 */
package com.dm.MusicPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The music service as the app drives it through MP_ServiceManager; the test binds the service as
 * the host would. Each track lasts 3 s and takes 100 ms to prepare.
 */
@RunWith(RobolectricTestRunner.class)
public class MP_ServiceManagerTest {
	/**
	 * Three tracks in list order; B is an http path, so the list mixes local and network paths,
	 * and all three get the same 3000 ms length and 100 ms preparation.
	 */
	private static final String A = "file:///sdcard/music/a.mp3";
	private static final String B = "http://127.0.0.1/webdav/disk/b.mp3";
	private static final String C = "file:///sdcard/music/c.mp3";

	/**
	 * Listener callbacks in arrival order as short strings, so tests can compare its toString with
	 * a literal list.
	 */
	private final List<String> events = new ArrayList<String>();
	/**
	 * Connection callbacks, checked in setUp to hold exactly one "connected".
	 */
	private final List<String> connect = new ArrayList<String>();
	private MP_ServiceManager mgr;

	private final MusicConnectListener listener = new MusicConnectListener() {
		@Override
		public IBinder asBinder() {
			return null;
		}

		@Override
		public void onPlayStateChanged(int state) {
			events.add("state " + state);
		}

		@Override
		public void onFileChanged(String path) {
			// Keeps only the text after the last '/', so A is logged as a.mp3; a path with no '/'
			// gives index -1 and is logged whole.
			events.add(path.substring(path.lastIndexOf('/') + 1));
		}

		@Override
		public boolean onError(int what, int extra) {
			events.add("error " + what);
			return false;
		}

		@Override
		public boolean onCompletion() {
			events.add("completion");
			return false;
		}
	};

	@Before
	public void bindService() {
		for (String path : new String[] {A, B, C}) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 100));
		}
		Application app = RuntimeEnvironment.getApplication();
		MusicPlayerService service = Robolectric.setupService(MusicPlayerService.class);
		// Binding through the application is answered with the binder of the service set up above,
		// so connectService reaches this instance.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicPlayerService.class),
				service.onBind(new Intent()));

		mgr = new MP_ServiceManager(app);
		mgr.setOnServiceConnectComplete(new IOnServiceConnectComplete() {
			@Override
			public void onServiceConnectCompleted() {
				connect.add("connected");
			}

			@Override
			public void onServiceDisconnected() {
				connect.add("disconnected");
			}
		});
		mgr.connectService();
		// not connected yet: nothing plays
		assertFalse(mgr.getIsPlaying());
		assertNull(mgr.getCurPlayPath());
		// The bind completes only when the main looper runs; before this, connect is still empty.
		idle(0);
		assertEquals("[connected]", connect.toString());
		mgr.setMusicConnectListener(listener);
		mgr.refreshMusicList(new ArrayList<String>(Arrays.asList(A, B, C)));
	}

	/**
	 * Advances the main looper's clock by ms and runs what falls due; idle(0) runs only what is
	 * already due.
	 */
	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void playsAListPausesResumesSeeksAndGoesToTheNextTrack() {
		// Mode 1 plays in sequence, so playNext after A gives B.
		mgr.setPlayMode(1);
		assertTrue(mgr.play(A));
		assertEquals("[a.mp3]", events.toString());
		// play reports the new file at once, but state 2 comes only after the 100 ms preparation.
		idle(100);
		assertEquals("[a.mp3, state 2]", events.toString());
		assertTrue(mgr.getIsPlaying());
		assertEquals(A, mgr.getCurPlayPath());
		assertEquals(3000, mgr.getDuration());

		idle(1000);
		mgr.pause();
		assertFalse(mgr.getIsPlaying());
		// Read after 1000 ms of playback; the position must then stay put over another paused
		// second.
		int pausedAt = mgr.getCurPosition();
		assertTrue(pausedAt >= 1000);
		idle(1000);
		assertEquals(pausedAt, mgr.getCurPosition());
		mgr.rePlay();
		assertTrue(mgr.getIsPlaying());
		// Pause logs state 3 and rePlay logs state 2 again.
		assertEquals("[a.mp3, state 2, state 3, state 2]", events.toString());

		// seekTo takes a percentage: 50 of 3000 ms lands at 1500, and the check allows less than
		// 500 ms of drift.
		mgr.seekTo(50);
		idle(0);
		assertTrue(mgr.getCurPosition() >= 1500 && mgr.getCurPosition() < 2000);

		events.clear();
		assertTrue(mgr.playNext());
		idle(100);
		assertEquals("[b.mp3, state 2]", events.toString());
		assertEquals(B, mgr.getCurPlayPath());
		assertTrue(mgr.getIsPlaying());
	}

	@Test
	public void followsEachPlayModeAtTheEndOfATrack() {
		// in sequence: after the last track comes the first
		mgr.setPlayMode(1);
		mgr.play(C);
		idle(100);
		events.clear();
		// 3000 ms runs C to its end; completion is logged before the next file, which needs its
		// own 100 ms to prepare.
		idle(3000);
		assertEquals("[completion, a.mp3]", events.toString());
		idle(100);
		assertTrue(mgr.getIsPlaying());

		// single (0; 3 takes the same branch): the same track again
		mgr.setPlayMode(0);
		assertEquals(0, mgr.getPlayMode());
		mgr.play(B);
		idle(100);
		events.clear();
		idle(3000);
		assertEquals("[completion, b.mp3]", events.toString());
		idle(100);

		// random: another track of the list
		mgr.setPlayMode(2);
		mgr.play(B);
		idle(100);
		events.clear();
		idle(3000);
		// A random pick has no fixed order, so only the first event and the chosen path are
		// checked; the pick is expected to differ from the track that just ended.
		assertEquals("completion", events.get(0));
		assertNotEquals(B, mgr.getCurPlayPath());
		assertTrue(Arrays.asList(A, C).contains(mgr.getCurPlayPath()));
		idle(100);
		assertTrue(mgr.getIsPlaying());
	}

	@Test
	public void reportsErrorsAndStops() {
		// No preparation delay and a server-died error 500 ms in; this info for A is registered
		// after setUp's, so it is the one used here.
		ShadowMediaPlayer.MediaInfo broken = new ShadowMediaPlayer.MediaInfo(3000, 0);
		broken.scheduleErrorAtOffset(500, MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(A), broken);
		mgr.play(A);
		idle(500);
		// MEDIA_ERROR_SERVER_DIED is logged as 100, followed by state 3, and playback stops.
		assertEquals("[a.mp3, state 2, error 100, state 3]", events.toString());
		assertFalse(mgr.getIsPlaying());

		// a file the player refuses: play says so
		events.clear();
		// setDataSource throws for C, so play returns false and logs error 1 and state 3 without
		// ever reaching state 2.
		ShadowMediaPlayer.addException(DataSource.toDataSource(C), new IOException("gone"));
		assertFalse(mgr.play(C));
		assertEquals("[c.mp3, error 1, state 3]", events.toString());
		assertFalse(mgr.getIsPlaying());
	}

	@Test
	public void playNextIsFalseWithAnEmptyList() {
		// With no tracks there is nothing to advance to.
		mgr.refreshMusicList(new ArrayList<String>());
		assertFalse(mgr.playNext());
	}
}
