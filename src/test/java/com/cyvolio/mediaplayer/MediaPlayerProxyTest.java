/*
 * Drives MediaPlayerProxy under Robolectric: ShadowMediaPlayer plays the system player, and the
 * main looper's clock is moved by hand. Each playback test registers media info for a path before
 * setting it as data source. It then fakes the surface creation that starts the prepare, and
 * checks the proxy state and the events its listeners log. The listeners store the object they
 * were called with, so the tests can check that the proxy passes itself and not its inner player.
 * The last test checks that PlayerChooser runs only the first alternative whose rule holds.
 */
package com.cyvolio.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.SurfaceHolder;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The video player proxy: it plays through the system player and reports to its listeners. */
@RunWith(RobolectricTestRunner.class)
public class MediaPlayerProxyTest {
	/**
	 * Events are logged in the order they arrive, and the tests compare the list's toString, such
	 * as "[prepared, completion]".
	 */
	private final List<String> events = new ArrayList<String>();
	private MediaPlayer source;

	/**
	 * errorHandled is what onError returns. The error test passes false and then expects the proxy
	 * to end in ERROR.
	 */
	private MediaPlayerProxy newProxy(final boolean errorHandled) {
		MediaPlayerProxy proxy = new MediaPlayerProxy();
		proxy.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				source = mp;
				events.add("prepared");
			}
		});
		proxy.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				source = mp;
				events.add("completion");
			}
		});
		proxy.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				source = mp;
				events.add("error " + what + "," + extra);
				return errorHandled;
			}
		});
		return proxy;
	}

	/** The surface appears: the proxy's own callback prepares the player. */
	private static void createSurface(ShadowSurfaceView.FakeSurfaceHolder holder) {
		// Iterates over a copy, so a callback that changes the holder's callback list during
		// surfaceCreated does not disturb the loop.
		for (SurfaceHolder.Callback cb : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
			cb.surfaceCreated(holder);
		}
	}

	private static void idle(long ms) {
		// Moves the main looper's clock forward by ms and runs everything that falls due,
		// including the shadow player's prepared, completion and error events. idle(0) runs only
		// what is due now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void playsAFileThroughTheSystemPlayerAndReportsPreparedAndCompletion() throws Exception {
		// MediaInfo(2000, 100) means a duration of 2000 ms and a preparation delay of 100 ms, so
		// idle(100) below completes the prepare.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/movie.mp4"),
				new ShadowMediaPlayer.MediaInfo(2000, 100));
		MediaPlayerProxy proxy = newProxy(true);
		ShadowSurfaceView.FakeSurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder();
		proxy.setDisplay(holder);
		proxy.setDataSource("/sdcard/movie.mp4");
		assertFalse(proxy.isUseSoftPlayer());
		assertEquals(MediaPlayerProxy.MPS.INITIALIZED, proxy.getState());

		createSurface(holder);
		// Prepare is asynchronous, so the proxy stays PREPARING until the looper reaches the
		// delay.
		assertEquals(MediaPlayerProxy.MPS.PREPARING, proxy.getState());
		idle(100);
		assertEquals("[prepared]", events.toString());
		assertSame(proxy, source);
		assertEquals(MediaPlayerProxy.MPS.PREPARED, proxy.getState());
		assertEquals(2000, proxy.getDuration());

		proxy.start();
		assertTrue(proxy.isPlaying());
		// After 1000 ms of play the position is at least 1000. Another 1000 ms reaches the 2000 ms
		// duration, so completion fires.
		idle(1000);
		assertTrue(proxy.getCurrentPosition() >= 1000);
		idle(1000);
		assertEquals("[prepared, completion]", events.toString());
		assertSame(proxy, source);
		assertEquals(MediaPlayerProxy.MPS.PLAYBACKCOMPLETED, proxy.getState());
		assertFalse(proxy.isPlaying());
	}

	@Test
	public void loopingReachesThePlayerThatPlays() throws Exception {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/clip.mp4"),
				new ShadowMediaPlayer.MediaInfo(2000, 0));
		MediaPlayerProxy proxy = newProxy(true);
		ShadowSurfaceView.FakeSurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder();
		proxy.setDisplay(holder);
		proxy.setDataSource("/sdcard/clip.mp4");
		createSurface(holder);
		// With a preparation delay of 0, idle(0) is enough to finish preparing.
		idle(0);
		proxy.setLooping(true);
		assertTrue(proxy.isLooping());
	}

	@Test
	public void theStreamTypeSetAfterTheDataSourceIsTheOnePlayed() throws Exception {
		final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			@Override
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				players.add(shadow);
			}
		});
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/alarm.mp4"),
				new ShadowMediaPlayer.MediaInfo(2000, 0));
		MediaPlayerProxy proxy = newProxy(true);
		ShadowSurfaceView.FakeSurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder();
		proxy.setDisplay(holder);
		proxy.setDataSource("/sdcard/alarm.mp4");
		// The stream type is set after setDataSource but before the surface exists. The player
		// created last, the one that prepares, must still carry STREAM_ALARM.
		proxy.setAudioStreamType(AudioManager.STREAM_ALARM);
		createSurface(holder);
		ShadowMediaPlayer inner = players.get(players.size() - 1);
		assertEquals(AudioManager.STREAM_ALARM, inner.getTheAudioStreamType());
	}

	@Test
	public void withNoCompletionListenerItReleasesItselfAndRefusesALaterStart() throws Exception {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/short.mp4"),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		final MediaPlayerProxy proxy = new MediaPlayerProxy();
		ShadowSurfaceView.FakeSurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder();
		proxy.setDisplay(holder);
		proxy.setDataSource("/sdcard/short.mp4");
		// No listeners are set on this proxy, and per the test's name that makes it release itself
		// at completion.
		createSurface(holder);
		idle(0);
		proxy.start();
		// 1000 ms reaches the end of the 1000 ms clip.
		idle(1000);
		assertEquals(MediaPlayerProxy.MPS.END, proxy.getState());
		assertThrows(IllegalStateException.class, new ThrowingRunnable() {
			@Override
			public void run() {
				proxy.start();
			}
		});
	}

	@Test
	public void reportsAPlaybackErrorToItsListener() throws Exception {
		ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(5000, 0);
		// The error fires once playback reaches 1000 ms. MEDIA_ERROR_UNKNOWN is 1, which gives the
		// logged "error 1,-1004".
		info.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, -1004);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1/bad.mkv"), info);
		MediaPlayerProxy proxy = newProxy(false);
		ShadowSurfaceView.FakeSurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder();
		proxy.setDisplay(holder);
		proxy.setDataSource("http://127.0.0.1/bad.mkv");
		createSurface(holder);
		idle(0);
		proxy.start();
		idle(1000);
		assertEquals("[prepared, error 1,-1004]", events.toString());
		assertSame(proxy, source);
		// the listener did not handle it: the proxy is in ERROR
		assertEquals(MediaPlayerProxy.MPS.ERROR, proxy.getState());
	}

	@Test
	public void aPrepareThePlayerRefusesLeavesTheProxyInError() throws Exception {
		// the player checks its state as a phone's does
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			@Override
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				// With EMULATE, the shadow treats calls made in a wrong state as a real player
				// does, instead of ignoring them.
				shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
			}
		});
		ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(5000, 0);
		// A 3000 ms delay keeps the player loading while stop and prepare run. The looper is never
		// idled, so prepared is never logged.
		info.setPreparationDelay(3000);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1/slow.mkv"), info);
		MediaPlayerProxy proxy = newProxy(false);
		ShadowSurfaceView.FakeSurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder();
		proxy.setDisplay(holder);
		proxy.setDataSource("http://127.0.0.1/slow.mkv");
		createSurface(holder);
		// stopped while still loading, then prepared again: the player refuses
		proxy.stop();
		proxy.prepare();
		// The error is logged without idling the looper, so it is reported during the prepare call
		// itself.
		assertEquals("[error 1,0]", events.toString());
		assertEquals(MediaPlayerProxy.MPS.ERROR, proxy.getState());
	}

	@Test
	public void withoutTheNativeLibrariesEvenASoftPlayerHintGivesTheSystemPlayer() throws Exception {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/a.rmvb"),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		// In the test run the native libraries are not loaded, and the choice below depends on
		// this flag.
		assertFalse(InternalConfig.isSoFileOk);
		MediaPlayerProxy proxy = newProxy(true);
		proxy.setCallback(new MediaPlayerProxy.Callback() {
			@Override
			public SurfaceHolder onRecreateSurface() {
				return new ShadowSurfaceView.FakeSurfaceHolder();
			}

			@Override
			public MediaPlayerType onGetPlayerType() {
				// The callback asks for the soft player; the assertion below expects the system
				// player anyway.
				return MediaPlayerType.MediaPlayer_SoftPlayer;
			}
		});
		proxy.setDataSource("/sdcard/a.rmvb");
		assertFalse(proxy.isUseSoftPlayer());
	}

	@Test
	public void decideRunsTheActionOfTheFirstAlternativeWhoseRuleHolds() {
		final List<String> ran = new ArrayList<String>();
		// "/x/a.mkv" fails ".avi" and matches ".mkv". The "" rule would match any path, but it is
		// never reached because only the first match runs.
		new PlayerChooser("/x/a.mkv")
				.addAlternative(alternative(".avi", "avi", ran))
				.addAlternative(alternative(".mkv", "mkv", ran))
				.addAlternative(alternative("", "any", ran))
				.decide();
		assertEquals("[mkv]", ran.toString());

		// No rule holds for ".mp4", so nothing runs and the list stays "[mkv]".
		new PlayerChooser("/x/a.mp4").addAlternative(alternative(".avi", "avi", ran)).decide();
		assertEquals("[mkv]", ran.toString());
	}

	private static PlayerChooser.PlayerAlternative alternative(final String ext, final String name,
			final List<String> ran) {
		return new PlayerChooser.PlayerAlternative() {
			@Override
			public boolean rule(String path) {
				return path.endsWith(ext);
			}

			@Override
			public void action() {
				ran.add(name);
			}
		};
	}
}
