/*
 * Wraps a native media engine behind the MediaPlayer-style control and listener API. Most playback
 * calls go straight to native methods, while start, stop, pause, reset and release first update
 * the wake-lock and keep-screen-on state. The constructor registers codecs and then hands
 * native_setup a weak reference to the player. Engine events enter through postEventFromNative,
 * which rewrites native info codes into handler message codes. EventHandler then delivers them to
 * the registered listeners on the thread of the looper chosen at construction.
 */
package com.cyvolio.mediaplayer;

import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class SoftMediaPlayer extends OriginalMediaPlayer
{
	private static final String TAG = SoftMediaPlayer.class.getSimpleName();

	/**
	 * Starts at 0, and EventHandler discards every message while it is still 0.
	 */
	private int mNativeContext;
	private Surface mSurface;
	private SurfaceHolder mSurfaceHolder;
	/**
	 * Delivers listener callbacks; it is null only when neither the current nor the main looper
	 * exists, and then postEventFromNative drops every event.
	 */
	private EventHandler mEventHandler;
	private MediaPlayer.OnPreparedListener mPreparedListener;
	private MediaPlayer.OnCompletionListener mCompletionListener;
	private MediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener;
	private MediaPlayer.OnSeekCompleteListener mSeekCompleteListener;
	private MediaPlayer.OnVideoSizeChangedListener mVideoSizeChangedListener;
	private MediaPlayer.OnErrorListener mErrorListener;
	private MediaPlayer.OnInfoListener mInfoListener;
	/**
	 * Keep-screen-on is applied only when this flag and mStayAwake are both true.
	 */
	private boolean mScreenOnWhilePlaying;
	private boolean mStayAwake;

	private PowerManager.WakeLock mWakeLock = null;

	static final native void native_init();
	private static final native void native_set_egl_path(String eglLibPath);
	private final native void native_setup(Object mediaplayer_this);
	private final native void native_finalize();
	private static synchronized native int getFileDuration(String path);
	private native int native_suspend_resume(boolean isResume);
	private static native void registerAVcodec() throws RuntimeException;

	public SoftMediaPlayer()
	{
		super();

		mNativeContext = 0;
		mSurface = null;
		mSurfaceHolder = null;
		mEventHandler = null;
		mScreenOnWhilePlaying = false;
		mStayAwake = false;

		// Callbacks run on the constructing thread's looper if it has one, otherwise on the main
		// thread.
		Looper looper;
		if ((looper = Looper.myLooper()) != null)
		{
			mEventHandler = new EventHandler(this, looper);
		} else if ((looper = Looper.getMainLooper()) != null)
		{
			mEventHandler = new EventHandler(this, looper);
		} else
		{
			mEventHandler = null;
		}

		// A codec registration failure is only logged, and construction still goes on to
		// native_setup.
		try
		{
			new RegisterCodec(); // Register the codec for AV
		} catch (Exception e)
		{
			Log.w(TAG, "Error: failed to register codecs!");
		}

		// A weak reference lets the player be garbage-collected even while the native side holds
		// this object; postEventFromNative unwraps it and drops events once it is cleared.
		native_setup(new WeakReference<SoftMediaPlayer>(this));

	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener)
	{
		mPreparedListener = listener;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener)
	{
		mCompletionListener = listener;
	}

	public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener)
	{
		mBufferingUpdateListener = listener;
	}

	public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener listener)
	{
		mSeekCompleteListener = listener;
	}

	public void setOnVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener listener)
	{
		mVideoSizeChangedListener = listener;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener listener)
	{
		mErrorListener = listener;
	}

	public void setOnInfoListener(MediaPlayer.OnInfoListener listener)
	{
		mInfoListener = listener;
	}

	/**
	 * The holder is also given to EGLUtil; a null holder clears the stored surface and passes null
	 * to the native side.
	 */
	public void setDisplay(SurfaceHolder sh)
	{
		mSurfaceHolder = sh;
		
		EGLUtil.setSurfaceHolder(mSurfaceHolder);
		
		if (mSurfaceHolder != null)
		{
			// The holder's format is fixed to RGB_565 before its surface is handed to the native
			// renderer, and keep-screen-on is then reapplied to the new holder.
			mSurfaceHolder.setFormat(PixelFormat.RGB_565);
			mSurface = mSurfaceHolder.getSurface();
		} else
		{
			mSurface = null;
		}
		_setVideoSurface(mSurface);
		updateSurfaceScreenOn();
	}

	private native void _setVideoSurface(Surface surface);

	public native void changeVideoSize(int width, int height)
			throws IllegalStateException;

	/**
	 * Example: screen-on-while-playing is true but the player is paused, so mStayAwake is false
	 * and setKeepScreenOn(false) is called; without a holder nothing happens.
	 */
	private void updateSurfaceScreenOn()
	{
		if (mSurfaceHolder != null)
		{
			mSurfaceHolder.setKeepScreenOn(mScreenOnWhilePlaying && mStayAwake);
		}
	}

	public native void prepareAsync() throws IllegalStateException;

	public native void prepare() throws IOException, IllegalStateException;

	/**
	 * The awake state is raised before the native start call, and stop, pause, reset and release
	 * lower it again.
	 */
	public void start() throws IllegalStateException
	{
		stayAwake(true);
		_start();
	}

	public void stop() throws IllegalStateException
	{
		stayAwake(false);
		_stop();
	}

	public void pause() throws IllegalStateException
	{
		stayAwake(false);
		_pause();
	}

	public native boolean isPlaying();

	public native int getCurrentPosition();

	public native int getDuration();

	public native int getDataSourceSpeed() throws IllegalStateException;

	public native void seekTo(int msec) throws IllegalStateException;

	public native boolean isSeeking();

	public native int getVideoWidth();

	public native int getVideoHeight();

	public native void setVideoOrientation(int orientation) throws IllegalStateException;

	/**
	 * Only a changed value touches the surface holder.
	 */
	public void setScreenOnWhilePlaying(boolean screenOn)
	{
		if (mScreenOnWhilePlaying != screenOn)
		{
			mScreenOnWhilePlaying = screenOn;
			updateSurfaceScreenOn();
		}
	}

	/**
	 * Listeners are cleared before the native release, so any message still queued in EventHandler
	 * finds its listener null and reaches no callback.
	 */
	public void release()
	{
		stayAwake(false);
		updateSurfaceScreenOn();
		mPreparedListener = null;
		mBufferingUpdateListener = null;
		mCompletionListener = null;
		mSeekCompleteListener = null;
		mErrorListener = null;
		mVideoSizeChangedListener = null;
		mInfoListener = null;
		_release();
	}

	/**
	 * Only the awake state is dropped here; listeners and the display stay set.
	 */
	public void reset()
	{
		stayAwake(false);
		_reset();
	}

	public native void setAudioStreamType(int streamtype);

	public native void setDataSource(String path) throws IOException, IllegalArgumentException,
			SecurityException, IllegalStateException;

	public native void setHttpUserAgent(String user_agent) throws IOException,
			IllegalArgumentException, SecurityException, IllegalStateException;

	/**
	 * Native resources are also freed when the collector finalizes the player; release() is the
	 * explicit path.
	 */
	protected void finalize()
	{
		native_finalize();
	}

	private native void _start() throws IllegalStateException;

	private native void _stop() throws IllegalStateException;

	private native void _release();

	private native void _pause() throws IllegalStateException;

	private native void _reset();

	/**
	 * Acquires or releases a set wake lock only when the held state differs, so repeated calls do
	 * not stack acquisitions; the surface's keep-screen-on flag follows the awake state.
	 */
	private void stayAwake(boolean awake)
	{
		// With no lock set, only the flag and the screen-on state change.
		if (mWakeLock != null)
		{
			if (awake && !mWakeLock.isHeld())
			{
				mWakeLock.acquire();
			} else if (!awake && mWakeLock.isHeld())
			{
				mWakeLock.release();
			}
		}
		mStayAwake = awake;
		updateSurfaceScreenOn();
	}

	/**
	 * Entry point for engine events. It expects mediaplayer_ref to be a WeakReference to the
	 * player and returns silently if the player has been collected. The message is first built
	 * with the raw native code and then rewritten below.
	 */
	private static void postEventFromNative(Object mediaplayer_ref, int what, int arg1, int arg2, Object obj)
	{
		SoftMediaPlayer mp = (SoftMediaPlayer) ((WeakReference<?>) mediaplayer_ref)
				.get();
		if (mp == null)
		{
			return;
		}

		if ((mp != null) && (mp.mEventHandler != null))
		{
			Message m = mp.mEventHandler.obtainMessage(what, arg1, arg2, obj);

			// Translate native info codes into the messages the event handler understands
			switch (m.what)
			{
			case MsgID.MEDIA_INFO_FRAMERATE_VIDEO:
				Log.d(TAG, "Video frame rate: " + arg1);
				break;
			case MsgID.MEDIA_INFO_FRAMERATE_AUDIO:
				Log.d(TAG, "Audio frame rate: " + arg1);
				break;
			// The buffering percentage travels in arg1. For example, native code 1031 with arg1 40
			// becomes what 3 and ends in onBufferingUpdate(mp, 40).
			case MsgID.MEDIA_INFO_BUFFERING_UPDATE:
				Log.d(TAG, "MEDIA_INFO_BUFFERING_UPDATE is received");
				m.what = MsgID.MEDIA_BUFFERING_UPDATE;
				m.arg1 = arg1;
				m.arg2 = arg2;
				break;
			case MsgID.MEDIA_INFO_COMPLETED:
				Log.d(TAG, "MEDIA_INFO_COMPLETED is received");
				m.what = MsgID.MEDIA_PLAYBACK_COMPLETE;
				break;
			case MsgID.MEDIA_INFO_PREPARED:
				Log.d(TAG, "MEDIA_INFO_PREPARED is received");
				m.what = MsgID.MEDIA_PREPARED;
				break;
			case MsgID.MEDIA_INFO_SET_VIDEO_SIZE:
				Log.d(TAG, "MEDIA_INFO_SET_VIDEO_SIZE is received");
				m.what = MsgID.MEDIA_SET_VIDEO_SIZE;
				m.arg1 = arg1;
				m.arg2 = arg2;
				break;
			// Each native failure becomes MEDIA_ERROR, with the native code as arg1 and the native
			// arg2 kept. For example, 1008 becomes what 100 with arg1 1008, giving onError(mp,
			// 1008, arg2).
			case MsgID.MEDIA_INFO_NETWORK_DISSCONNECTED:
				Log.d(TAG, "MEDIA_INFO_NETWORK_DISSCONNECTED is received");
				m.what = MsgID.MEDIA_ERROR;
				m.arg1 = MsgID.MEDIA_INFO_NETWORK_DISSCONNECTED;
				break;
			case MsgID.MEDIA_INFO_DATA_SOURCE_ERROR:
				Log.d(TAG, "MEDIA_INFO_DATA_SOURCE_ERROR is received");
				m.what = MsgID.MEDIA_ERROR;
				m.arg1 = MsgID.MEDIA_INFO_DATA_SOURCE_ERROR;
				break;
			case MsgID.MEDIA_INFO_PREPARE_ERROR:
				Log.d(TAG, "MEDIA_INFO_PREPARE_ERROR is received");
				m.what = MsgID.MEDIA_ERROR;
				m.arg1 = MsgID.MEDIA_INFO_PREPARE_ERROR;
				break;
			case MsgID.MEDIA_INFO_NETWORK_ERROR:
				Log.d(TAG, "MEDIA_INFO_NETWORK_ERROR is received");
				m.what = MsgID.MEDIA_ERROR;
				m.arg1 = MsgID.MEDIA_INFO_NETWORK_ERROR;
				break;
			case MsgID.MEDIA_INFO_SEEK_ERROR:
				Log.d(TAG, "MEDIA_INFO_SEEK_ERROR is received");
				m.what = MsgID.MEDIA_ERROR;
				m.arg1 = MsgID.MEDIA_INFO_SEEK_ERROR;
				break;
			// Codes without a case, including the frame-rate ones, keep their native value.
			// EventHandler handles some of them directly (loading, buffering start and end, ready
			// percent) and logs the rest as unknown.
			default:
			}

			// The message is queued rather than handled here, so listeners run on the handler's
			// looper thread and not on the thread that posted the event.
			mp.mEventHandler.sendMessage(m);
		}
	}

	/**
	 * Holds both the handler message codes and the native info codes. A native code numerically
	 * equal to a handler code is treated as that handler message unless postEventFromNative
	 * rewrites it.
	 */
	private class MsgID
	{
		public static final int MEDIA_NOP = 0;
		public static final int MEDIA_PREPARED = 1;
		public static final int MEDIA_PLAYBACK_COMPLETE = 2;
		public static final int MEDIA_BUFFERING_UPDATE = 3;
		public static final int MEDIA_SEEK_COMPLETE = 4;
		public static final int MEDIA_SET_VIDEO_SIZE = 5;

		public static final int MEDIA_INFO = 200;
		public static final int MEDIA_ERROR = 100;

		public static final int MEDIA_INFO_UNKNOWN = 1;
		public static final int MEDIA_INFO_METADATA_UPDATE = 802;
		public static final int MEDIA_INFO_BAD_INTERLEAVING = 800;
		public static final int MEDIA_INFO_VIDEO_TRACK_LAGGING = 700;
		public static final int MEDIA_INFO_BUFFERING_START = 701;
		public static final int MEDIA_INFO_BUFFERING_END = 702;
		public static final int MEDIA_INFO_NOT_SEEKABLE = 801;

		/**
		 * These values are those postEventFromNative either translates or passes on unchanged to
		 * EventHandler.
		 */
		public static final int MEDIA_INFO_PREPARED = 1000;
		public static final int MEDIA_INFO_PLAYERROR = 1002;
		public static final int MEDIA_INFO_COMPLETED = 1001;
		public static final int MEDIA_INFO_NETWORK_DISSCONNECTED = 1005;
		public static final int MEDIA_INFO_DATA_SOURCE_ERROR = 1006;
		public static final int MEDIA_INFO_START_LOADING = 1003;
		public static final int MEDIA_INFO_END_LOADING = 1004;
		public static final int MEDIA_INFO_READY_PLAY_PERCENT = 1021;
		public static final int MEDIA_INFO_PREPARE_ERROR = 1007;
		public static final int MEDIA_INFO_NETWORK_ERROR = 1008;
		public static final int MEDIA_INFO_SEEK_ERROR = 1009;
		public static final int MEDIA_INFO_SET_VIDEO_SIZE = 1030;
		public static final int MEDIA_INFO_BUFFERING_UPDATE = 1031;

		public static final int MEDIA_INFO_FRAMERATE_VIDEO = 900;
		public static final int MEDIA_INFO_FRAMERATE_AUDIO = 901;
	}

	/**
	 * As an inner class it reads the listener fields of the enclosing player, which is the same
	 * object as mp because the constructor passes this.
	 */
	private class EventHandler extends Handler
	{
		SoftMediaPlayer mp = null;

		public EventHandler(SoftMediaPlayer mp, Looper looper)
		{
			super(looper);
			this.mp = mp;
		}

		public void handleMessage(Message msg)
		{
			// Messages are dropped when the player is gone or while its native context is 0.
			if ((mp == null) || (mp.mNativeContext == 0))
			{
				Log.w(TAG, "mediaplayer went away with unhandled events");
				return;
			}

			switch (msg.what)
			{
			case MsgID.MEDIA_NOP:
				break;
			case MsgID.MEDIA_PREPARED:
				Log.d(TAG, "MEDIA_PREPARED is received");

				if (mPreparedListener != null)
					mPreparedListener.onPrepared(mp);
				return;
			case MsgID.MEDIA_PLAYBACK_COMPLETE:
				Log.d(TAG, "MEDIA_PLAYBACK_COMPLETE is received");

				if (mCompletionListener != null)
					mCompletionListener.onCompletion(mp);
				return;
			// arg1 is the percentage copied in by postEventFromNative.
			case MsgID.MEDIA_BUFFERING_UPDATE:
				if (mBufferingUpdateListener != null)
					mBufferingUpdateListener.onBufferingUpdate(mp, msg.arg1);
				return;
			case MsgID.MEDIA_SEEK_COMPLETE:
				Log.d(TAG, "MEDIA_SEEK_COMPLETE is received");

				if (mSeekCompleteListener != null)
					mSeekCompleteListener.onSeekComplete(mp);
				return;
			case MsgID.MEDIA_SET_VIDEO_SIZE:
				Log.d(TAG, "MEDIA_SET_VIDEO_SIZE is received");

				if (mVideoSizeChangedListener != null)
					mVideoSizeChangedListener.onVideoSizeChanged(mp, msg.arg1,
														msg.arg2);
				return;
			// arg1 carries the native failure code that postEventFromNative placed there.
			case MsgID.MEDIA_ERROR:
				Log.d(TAG, "Error: (arg1 = " + msg.arg1 + ", arg2 = " + msg.arg2 + ")");

				if (mErrorListener != null)
					mErrorListener.onError(mp, msg.arg1, msg.arg2);
				return;
			// Loading start and end are reported on the buffering listener as the fixed
			// percentages 0 and 100.
			case MsgID.MEDIA_INFO_START_LOADING:
				Log.d(TAG, "MEDIA_INFO_START_LOADING is received");
				if (mBufferingUpdateListener != null)
					mBufferingUpdateListener.onBufferingUpdate(mp, 0);
				return;
			case MsgID.MEDIA_INFO_END_LOADING:
				Log.d(TAG, "MEDIA_INFO_END_LOADING is received");
				if (mBufferingUpdateListener != null)
					mBufferingUpdateListener.onBufferingUpdate(mp, 100);
				return;
			case MsgID.MEDIA_INFO_READY_PLAY_PERCENT:
				if (mInfoListener != null)
					mInfoListener.onInfo(mp, MsgID.MEDIA_INFO_READY_PLAY_PERCENT, msg.arg1);
				return;
			// Buffering start and end reach the info listener with an extra value of 0.
			case MsgID.MEDIA_INFO_BUFFERING_START:
				if (mInfoListener != null)
					mInfoListener.onInfo(mp, MsgID.MEDIA_INFO_BUFFERING_START, 0);
				return;
			case MsgID.MEDIA_INFO_BUFFERING_END:
				if (mInfoListener != null)
					mInfoListener.onInfo(mp, MsgID.MEDIA_INFO_BUFFERING_END, 0);
				return;
			// Includes native codes that have no case here, such as the frame-rate codes.
			default:
				Log.e(TAG, "Unknown message tyupe " + msg.what);
			}
		}
	}
}
