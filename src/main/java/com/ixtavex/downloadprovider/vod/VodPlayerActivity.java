/*
 * onCreate sets up the window and view. openVideo then builds a MediaPlayerProxy whose listeners
 * drive the rest. On prepare, the activity reads the duration, resumes from the play history and
 * starts a position poll once a second. On completion it saves position 0 and closes; on an error
 * it swaps the cover to an error text. mIsPrepared and mDuration gate every toggle, seek and seek
 * gesture. Touches on the video arrive through TouchListenerProxy into one gesture state held in
 * the mGesture fields. onPause saves the position and onDestroy releases the player.
 */
package com.ixtavex.downloadprovider.vod;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.Toast;

import com.cyvolio.mediaplayer.MediaPlayerProxy;
import com.cyvolio.mediaplayer.MediaPlayerType;
import com.ixtavex.downloadprovider.androidutil.XLLog;
import com.ixtavex.downloadprovider.vod.protocol.EpisodeInfo;
import com.ixtavex.hiprint.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Video player screen. Plays the current episode of the VodPlayerParams in the intent extra
 * "intent_key_vod_player_params" through MediaPlayerProxy with the system player, on the surface
 * of its VodPlayerView, which shows the controls: play/pause, the seek bar with the elapsed and
 * total time, volume, screen size and lock. A tap on the video shows or hides the controls; a
 * horizontal drag seeks, a vertical drag changes the volume (right half) or the brightness (left
 * half). The position is kept in the play history, and the next play of the file resumes there.
 */
public class VodPlayerActivity extends Activity {
	private static final String TAG = VodPlayerActivity.class.getSimpleName();
	/**
	 * Names the extra read in onCreate. Its value must be a Serializable VodPlayerParams with a
	 * current episode, or the screen closes at once.
	 */
	public static final String INTENT_KEY_VOD_PLAYER_PARAMS = "intent_key_vod_player_params";

	/**
	 * Period in ms of the position poll that moves the seek bar and refreshes the clock.
	 */
	private static final int PROGRESS_UPDATE_INTERVAL = 1000;

	/**
	 * Which value the current drag changes. It is picked once per touch, on the first move past
	 * the slop, and kept until the finger lifts.
	 */
	private static final int GESTURE_NONE = 0;
	private static final int GESTURE_SEEK = 1;
	private static final int GESTURE_VOLUME = 2;
	private static final int GESTURE_BRIGHTNESS = 3;

	private VodPlayerView mPlayerView;
	private VodPlayerParams mVodPlayerParams;
	private MediaPlayerProxy mMediaPlayer;
	private AudioManager mAudioManager;
	/**
	 * Created on the thread that builds the activity, so the poll posted here runs on the main
	 * thread.
	 */
	private Handler mHandler = new Handler();
	private Toast mToast;

	/**
	 * Set in onPrepared and cleared in onPlayError; every call that needs a prepared player checks
	 * it first.
	 */
	private boolean mIsPrepared = false;
	/**
	 * Keeps onPause, which runs while the activity finishes, from overwriting the 0 that
	 * onCompletion saved.
	 */
	private boolean mIsCompleted = false;
	private boolean mIsFullScreen = false;
	/**
	 * True while a finger drags the video seek bar, so the poll leaves that bar alone.
	 */
	private boolean mIsSeekBarTracking = false;
	private int mDuration = 0;

	private int mGestureMode = GESTURE_NONE;
	private float mGestureDownX;
	private float mGestureDownY;
	/**
	 * The value when the gesture mode was picked: a position in ms for seek, or 0-100 for volume
	 * and brightness. Each move adds the drag offset to it.
	 */
	private int mGestureStartValue;
	/**
	 * The latest clamped gesture value; a seek gesture seeks to it only when the finger lifts.
	 */
	private int mGestureValue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Inflated with no parent, so the root is the VodPlayerView itself and can be cast.
		mPlayerView = (VodPlayerView) getLayoutInflater().inflate(R.layout.vod_player_activity, null);
		setContentView(mPlayerView);

		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		mVodPlayerParams = (VodPlayerParams) getIntent().getSerializableExtra(INTENT_KEY_VOD_PLAYER_PARAMS);
		// With no current episode nothing can play, and the return keeps the rest of onCreate from
		// dereferencing null.
		if (mVodPlayerParams == null || mVodPlayerParams.getCurrentEpisode() == null) {
			XLLog.e(TAG, "no video to play");
			finish();
			return;
		}

		// The volume bar's starting value and the clock text are read from the system now; the
		// four listeners are the fields below.
		mPlayerView.initListener(getAudioProgress(), getSystemTime(), mVodPlayerParams,
				mBtnListener, mSurfaceTouchListener, mVideoSeekBarListener, mAudioSeekBarListener);
		mPlayerView.initTitle(mVodPlayerParams);
		// Local files have one quality only.
		mPlayerView.showDefinitionChoice(!VodUtil.isLocalSourceType(mVodPlayerParams.mVodSourceType), true);
		mPlayerView.setPrevNextBtnEnable(mVodPlayerParams);
		// The controls stay locked behind the first-loading cover until onPrepared unlocks them.
		mPlayerView.setFirstLoadingLock(true, mVodPlayerParams);
		mPlayerView.showFirstLoading(getCurrentEpisode().mTitle, null);
		// The surface must exist before openVideo hands its holder to the player.
		mPlayerView.createSurfaceView();

		openVideo();
	}

	private EpisodeInfo getCurrentEpisode() {
		return mVodPlayerParams.getCurrentEpisode();
	}

	/**
	 * The proxy prepares once the surface exists (its surface callback), so prepareAsync here
	 * only starts at once when the surface is already there.
	 */
	private void openVideo() {
		String url = getCurrentEpisode().mUrl;
		XLLog.d(TAG, "openVideo " + url);
		mMediaPlayer = new MediaPlayerProxy();
		mMediaPlayer.setCallback(new MediaPlayerProxy.Callback() {
			@Override
			public SurfaceHolder onRecreateSurface() {
				mPlayerView.removeSurfaceView();
				mPlayerView.createSurfaceView();
				return mPlayerView.getSurfaceHolder();
			}

			@Override
			public MediaPlayerType onGetPlayerType() {
				return MediaPlayerType.MediaPlayer_System;
			}
		});
		mMediaPlayer.setOnPreparedListener(mPreparedListener);
		mMediaPlayer.setOnCompletionListener(mCompletionListener);
		mMediaPlayer.setOnErrorListener(mErrorListener);
		mMediaPlayer.setOnInfoListener(mInfoListener);
		mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
		mMediaPlayer.setOnVideoSizeChangedListener(mVideoSizeChangedListener);
		// The display is given before prepareAsync, which the proxy holds until this holder's
		// surface exists.
		mMediaPlayer.setDisplay(mPlayerView.getSurfaceHolder());
		try {
			mMediaPlayer.setDataSource(url);
			mMediaPlayer.prepareAsync();
		} catch (Exception e) {
			XLLog.e(TAG, "openVideo failed: " + e);
			onPlayError();
		}
	}

	private MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
			mIsPrepared = true;
			// Cached here. seekTo, the gestures and the buffering percent all scale by it, and it
			// stays 0 until now.
			mDuration = mMediaPlayer.getDuration();
			EpisodeInfo episode = getCurrentEpisode();
			episode.mDuration = mDuration;
			// Resumes where the last play of this file stopped; a finished play starts over.
			int startPos = VodUtil.getInstance().loadPlayHistory(episode);
			// A missing or negative history also becomes 0, as does a saved 600000 for a 600000 ms
			// video.
			if (startPos <= 0 || startPos >= mDuration) {
				startPos = 0;
			}
			mPlayerView.hideFirstLoading();
			mPlayerView.setFirstLoadingLock(false, mVodPlayerParams);
			mPlayerView.mediaPlayerPrepared(startPos, mDuration);
			// The video size is known once prepared, so the surface is fitted now.
			fitVideoSize();
			if (startPos > 0) {
				mMediaPlayer.seekTo(startPos);
			}
			mMediaPlayer.start();
			mPlayerView.setMainButtonPlay(false);
			// Removed first, so a second prepare cannot leave two poll loops running.
			mHandler.removeCallbacks(mProgressRunnable);
			mHandler.post(mProgressRunnable);
		}
	};

	private MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			mIsCompleted = true;
			mHandler.removeCallbacks(mProgressRunnable);
			EpisodeInfo episode = getCurrentEpisode();
			// Position 0 is saved so the next play starts at the beginning. The flag set above
			// stops onPause from overwriting it during finish.
			episode.mCurPlayPos = 0;
			VodUtil.getInstance().savePlayHistory(episode, mVodPlayerParams.mVodSourceType);
			finish();
		}
	};

	private MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			XLLog.e(TAG, "onError what=" + what + " extra=" + extra);
			onPlayError();
			// Returning true marks the error as handled, so MediaPlayer does not follow it with a
			// completion callback.
			return true;
		}
	};

	private MediaPlayer.OnInfoListener mInfoListener = new MediaPlayer.OnInfoListener() {
		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
				// Buffering start and end toggle the spinner overlay; other info codes are
				// ignored.
				mPlayerView.showCircleLoading(R.string.vod_player_buffering);
			} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
				mPlayerView.hideCircleLoading();
			}
			return true;
		}
	};

	private MediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			if (mDuration > 0) {
				// Converts the buffered percent to ms. The long cast matters: a 10-hour video
				// (36,000,000 ms) times 100 would pass the int range.
				mPlayerView.updateSecondProgress((int) ((long) mDuration * percent / 100));
			}
		}
	};

	private MediaPlayer.OnVideoSizeChangedListener mVideoSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
		@Override
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
			fitVideoSize();
		}
	};

	/**
	 * The cover comes back with the error text in place of its spinner; the controls stay locked.
	 */
	private void onPlayError() {
		// Once cleared, toggles, seeks and seek gestures are ignored after an error.
		mIsPrepared = false;
		mHandler.removeCallbacks(mProgressRunnable);
		mPlayerView.hideCircleLoading();
		// Shown again only if hidden; an error before prepare finds it already up.
		if (!mPlayerView.isFirstLoadingShown()) {
			mPlayerView.showFirstLoading(getCurrentEpisode().mTitle, null);
		}
		mPlayerView.showFirstLoadingError(getString(R.string.vod_player_play_error));
		mPlayerView.setPlayErrorLock(true);
	}

	private Runnable mProgressRunnable = new Runnable() {
		@Override
		public void run() {
			// While unprepared it only reschedules itself. The loop stops only when onCompletion,
			// onPlayError or onDestroy removes it.
			if (mIsPrepared && mMediaPlayer != null) {
				int pos = mMediaPlayer.getCurrentPosition();
				getCurrentEpisode().mCurPlayPos = pos;
				// While the user drags the seek bar it shows the dragged time, not the playing one.
				mPlayerView.updateProgress(mIsSeekBarTracking ? -1 : pos, getSystemTime(), -1);
			}
			mHandler.postDelayed(this, PROGRESS_UPDATE_INTERVAL);
		}
	};

	private String getSystemTime() {
		// A new formatter on each call, giving a 24-hour clock such as 14:05.
		return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
	}

	private void togglePlay() {
		// Before prepare there is nothing to start or pause, so the button does nothing.
		if (!mIsPrepared) {
			return;
		}
		if (mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
			mPlayerView.setMainButtonPlay(true);
		} else {
			mMediaPlayer.start();
			mPlayerView.setMainButtonPlay(false);
		}
	}

	private void seekTo(int pos) {
		if (!mIsPrepared) {
			return;
		}
		// Clamped to 0..duration: -500 becomes 0, and a target past the end becomes the duration.
		if (pos < 0) {
			pos = 0;
		} else if (pos > mDuration) {
			pos = mDuration;
		}
		mMediaPlayer.seekTo(pos);
		getCurrentEpisode().mCurPlayPos = pos;
		mPlayerView.updateProgress(pos, null, -1);
	}

	/**
	 * Fits the video into the player area keeping its aspect, or fills the area in full-screen
	 * mode.
	 */
	private void fitVideoSize() {
		View parent = findViewById(R.id.vod_player_surfaceparent);
		int areaW = parent.getWidth();
		int areaH = parent.getHeight();
		// The parent has no size before its first layout, so the display size is used instead.
		if (areaW <= 0 || areaH <= 0) {
			areaW = getResources().getDisplayMetrics().widthPixels;
			areaH = getResources().getDisplayMetrics().heightPixels;
		}
		int videoW = mMediaPlayer.getVideoWidth();
		int videoH = mMediaPlayer.getVideoHeight();
		int w = -1;
		int h = -1;
		if (mIsFullScreen) {
			w = areaW;
			h = areaH;
		} else if (videoW > 0 && videoH > 0) {
			// The smaller ratio makes the whole video fit: 1280x720 in a 1920x1200 area gives
			// min(1.5, 1.667) = 1.5, so 1920x1080.
			float scale = Math.min((float) areaW / videoW, (float) areaH / videoH);
			w = (int) (videoW * scale);
			h = (int) (videoH * scale);
		}
		// Both values stay -1 when the video size is still unknown and full screen is off.
		mPlayerView.setScreenSize(mIsFullScreen, w, h);
	}

	private View.OnClickListener mBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.vod_player_btn_back:
				finish();
				return;
			case R.id.vod_player_btn_main:
				togglePlay();
				break;
			case R.id.vod_player_btn_size:
				mIsFullScreen = !mIsFullScreen;
				fitVideoSize();
				break;
			case R.id.vod_player_btn_lock:
				mPlayerView.switchScreenLock(mVodPlayerParams);
				return;
			case R.id.vod_player_btn_choose_episode_parent:
				mPlayerView.performChooseEpisodeClick();
				return;
			case R.id.vod_player_btn_choose_episode:
				mPlayerView.switchEpisodeList();
				return;
			default:
				// Rewind and forward go to the previous and next episode; a file is one episode,
				// so they stay disabled.
				break;
			}
			// Reached only after play, size and unlisted buttons; back, lock and episode buttons
			// returned above.
			if (mPlayerView.isControlBarVisible()) {
				mPlayerView.autoHideControlBar(true);
			}
		}
	};

	private SeekBar.OnSeekBarChangeListener mVideoSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Only drags move the time popup over the thumb; programmatic updates come with
			// fromUser false.
			if (fromUser) {
				mPlayerView.updateVideoSeekBarThumb(seekBar, progress);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// While this is set, the poll stops writing the playing position into the bar.
			mIsSeekBarTracking = true;
			mPlayerView.autoHideControlBar(false);
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			mIsSeekBarTracking = false;
			mPlayerView.dimissVideoSeekBarThumb();
			// Seeks once, on release, to where the bar was left, not on every move.
			seekTo(seekBar.getProgress());
			mPlayerView.autoHideControlBar(true);
		}
	};

	private SeekBar.OnSeekBarChangeListener mAudioSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Only user changes set the stream volume, so moving the bar from code does not feed
			// back into the system volume.
			if (fromUser) {
				setAudioProgress(progress);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			mPlayerView.autoHideControlBar(false);
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			mPlayerView.autoHideControlBar(true);
		}
	};

	/**
	 * The music stream's volume as 0-100, the scale of the volume bar.
	 */
	public int getAudioProgress() {
		// With a max of 15 and a volume of 7, integer division gives 7*100/15 = 46.
		int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		if (max <= 0) {
			return 0;
		}
		return mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / max;
	}

	private void setAudioProgress(int progress) {
		int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Converts back to stream steps, truncating: 46*15/100 = 6, so a round trip can lose a
		// step. Flag 0 shows no system volume UI.
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress * max / 100, 0);
		// A bar at 0 switches the volume button to its silent look.
		mPlayerView.setVolBtnBgSilence(progress <= 0);
	}

	private int getBrightnessProgress() {
		// The window brightness is 0.0-1.0, or negative when this window does not override it.
		float brightness = getWindow().getAttributes().screenBrightness;
		if (brightness < 0) {
			// Not set for this window: the system's brightness applies, taken as the middle.
			return 50;
		}
		// 0.37 gives 37.
		return (int) (brightness * 100);
	}

	private void setBrightnessProgress(int progress) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Progress 0 becomes 0.01, so the value set never reaches 0; 55 gives 0.55.
		lp.screenBrightness = Math.max(progress, 1) / 100f;
		getWindow().setAttributes(lp);
	}

	private TouchListenerProxy.ProxyTouchListener mSurfaceTouchListener = new TouchListenerProxy.ProxyTouchListener() {
		@Override
		public void onClick(View v) {
			// TouchListenerProxy calls this for a touch that never passed the slop, even while
			// locked, because it ignores onTouch's return value.
			mPlayerView.switchControlBarVisibleAutoHide();
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// A locked screen takes taps only (to show the lock button).
			if (mPlayerView.getLockState() != VodPlayerView.ViewLockState.Locking_None) {
				return false;
			}
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Each new touch starts with no mode; onGestureMove picks one.
				mGestureMode = GESTURE_NONE;
				mGestureDownX = event.getX();
				mGestureDownY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				onGestureMove(v, event);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// A seek is applied once, on lift or cancel; volume and brightness were already
				// applied live during the moves.
				if (mGestureMode == GESTURE_SEEK) {
					seekTo(mGestureValue);
				}
				if (mGestureMode != GESTURE_NONE) {
					mPlayerView.hideCenterProgressView();
				}
				mGestureMode = GESTURE_NONE;
				break;
			}
			return true;
		}
	};

	private void onGestureMove(View v, MotionEvent event) {
		float dx = event.getX() - mGestureDownX;
		float dy = event.getY() - mGestureDownY;
		// Kept at least 1, so the divisions below cannot divide by zero before layout.
		int width = Math.max(v.getWidth(), 1);
		int height = Math.max(v.getHeight(), 1);
		if (mGestureMode == GESTURE_NONE) {
			int slop = ViewConfiguration.get(this).getScaledTouchSlop();
			// Inside the slop square no mode is chosen yet, so small jitters still count as a tap.
			if (Math.abs(dx) <= slop && Math.abs(dy) <= slop) {
				return;
			}
			// Seek needs dx strictly larger than dy, so a tie goes to volume or brightness.
			if (Math.abs(dx) > Math.abs(dy)) {
				// No mode is set while unprepared, so each later move of the same touch tries
				// again.
				if (!mIsPrepared) {
					return;
				}
				mGestureMode = GESTURE_SEEK;
				mGestureStartValue = mMediaPlayer.getCurrentPosition();
				mPlayerView.showCenterProgressWithTextView(mGestureStartValue, mDuration);
			} else if (mGestureDownX > width / 2) {
				mGestureMode = GESTURE_VOLUME;
				mGestureStartValue = getAudioProgress();
				mPlayerView.showCenterProgressView(VodCenterProgressView.CenterProgressType.Volume,
						mGestureStartValue, 100);
			} else {
				mGestureMode = GESTURE_BRIGHTNESS;
				mGestureStartValue = getBrightnessProgress();
				mPlayerView.showCenterProgressView(VodCenterProgressView.CenterProgressType.Brightness,
						mGestureStartValue, 100);
			}
		}
		switch (mGestureMode) {
		// On a 1000 px view with a 600000 ms video, a 250 px drag to the right adds 150000 ms.
		case GESTURE_SEEK:
			// A drag over the whole width spans the whole video.
			mGestureValue = clamp(mGestureStartValue + (int) (dx / width * mDuration), 0, mDuration);
			mPlayerView.updateCenterProgressWithText(mGestureValue);
			break;
		case GESTURE_VOLUME:
			// Screen y grows downward, so the subtraction makes an upward drag raise the value:
			// from 40, a 200 px upward drag on an 800 px view gives 40 + 25 = 65.
			mGestureValue = clamp(mGestureStartValue - (int) (dy / height * 100), 0, 100);
			setAudioProgress(mGestureValue);
			// Keeps the volume bar in step with the gesture.
			mPlayerView.setVolProgress(mGestureValue);
			mPlayerView.updateCenterProgressView(mGestureValue);
			break;
		case GESTURE_BRIGHTNESS:
			mGestureValue = clamp(mGestureStartValue - (int) (dy / height * 100), 0, 100);
			setBrightnessProgress(mGestureValue);
			mPlayerView.updateCenterProgressView(mGestureValue);
			break;
		}
	}

	private static int clamp(int value, int min, int max) {
		return value < min ? min : (value > max ? max : value);
	}

	public void showToast(int resId, int duration) {
		// Cancelling the previous toast first means quick repeats replace it rather than queue
		// behind it.
		if (mToast != null) {
			mToast.cancel();
		}
		mToast = Toast.makeText(this, resId, duration);
		mToast.show();
	}

	private BroadcastReceiver mBatteryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Level over scale as a percent: 45 of 100 gives 45, and 9 of 10 gives 90. A scale of
			// 0 is skipped to avoid dividing by zero.
			int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
			if (mPlayerView != null && scale > 0) {
				mPlayerView.setPower(level * 100 / scale);
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Registered on each resume and unregistered in onPause, which keeps the pair balanced.
		// The battery broadcast is sticky, so the current level arrives at once.
		registerReceiver(mBatteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	}

	@Override
	protected void onPause() {
		unregisterReceiver(mBatteryReceiver);
		// Only a prepared, unfinished play is saved; after completion the 0 saved there must stay.
		if (mIsPrepared && !mIsCompleted) {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.pause();
				mPlayerView.setMainButtonPlay(true);
			}
			EpisodeInfo episode = getCurrentEpisode();
			// Read after the pause, so the saved position is where playback stopped.
			episode.mCurPlayPos = mMediaPlayer.getCurrentPosition();
			VodUtil.getInstance().savePlayHistory(episode, mVodPlayerParams.mVodSourceType);
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// A null token removes every runnable of this handler, including the poll that would
		// otherwise keep rescheduling itself.
		mHandler.removeCallbacksAndMessages(null);
		if (mPlayerView != null) {
			// The view's popup and hide timers are stopped before the player is released.
			mPlayerView.dimissVideoSeekBarThumb();
			mPlayerView.autoHideControlBar(false);
			mPlayerView.autoHideLockBar(false);
		}
		if (mMediaPlayer != null) {
			// Nulled after release, so the field no longer refers to a released player.
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		super.onDestroy();
	}
}
