/*
 * MediaPlayerProxy presents the MediaPlayer API while forwarding each call to an inner player,
 * either SystemMediaPlayer or the native SoftMediaPlayer, chosen when a data source is first set.
 * It keeps its own state code in mMPState, checks most public calls against it through verifyState
 * before forwarding, and updates the state after the call or when inner events arrive. Inner
 * events pass through private relay listeners that update state and then call the caller's
 * listeners with the proxy as the player. Preparation waits until the SurfaceHolder reports a
 * created surface, and the surface callback then prepares asynchronously. An inner error can
 * rebuild playback on the soft player when a Callback is set and the native libraries are loaded,
 * and static helpers load those libraries and probe the CPU ABI and NEON support.
 */
package com.cyvolio.mediaplayer;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class MediaPlayerProxy extends MediaPlayer
{
	
	/**
	 * Compared with the lowercased Build.CPU_ABI; isSoftPlayerNeonSupported accepts only
	 * CPU_ABI_ARMV7A.
	 */
	public static String CPU_ABI_ARMV7A = "armeabi-v7a";
	public static String CPU_ABI_ARM = "armeabi";
	public static String CPU_ABI_X86 = "x86";
	public static String CPU_ABI_MIPS = "mips";
	
	
	public static final int MEDIA_INFO_READY_PLAY_PERCENT = 1021;
	public static final String NATIVE_LIBRARY_VERSION = "2.1.3.14"; 
	public static final String VERSION = "2.1.3.17";
	
	private static MediaPlayerProxy sPlayer = null;
	private static final String TAG = MediaPlayerProxy.class.getSimpleName();
	
	/**
	 * Set before loading is attempted, so loadLibraries tries at most once per process even when
	 * loading throws.
	 */
	private static boolean HAVE_LOAD = false;
	
	/**
	 * Created by the first setDataSource through createInnerPlayer and set back to null by
	 * release; reset keeps the same instance.
	 */
	private OriginalMediaPlayer mInnerPlayer = null;
	/**
	 * True when the inner player is a SoftMediaPlayer; setDisplay uses it to pick the surface type
	 * and tryChangeToSoftPlayer uses it to avoid switching twice.
	 */
	private boolean isUseUPlayer = false;
	private SurfaceHolder mHolder = null;
	/**
	 * True once mHolder has been handed to the inner player; reset clears it so the next prepare
	 * passes the display again.
	 */
	private boolean mInnerDisplaySet = false;
	private int mMPState = MPS.UNINITIALIZED;
	/**
	 * seekTo copies the current state here and onSeekComplete writes it back into mMPState.
	 */
	private int mMPLastState = MPS.UNINITIALIZED;
	private String mPath = null;
	
	/**
	 * -1 marks that no stream type was stored.
	 */
	private int mAudioStreamType = -1;
	private boolean mIsSurfaceCreated = false;
	/**
	 * Size held by changeVideoSize while no inner player exists, sent on by _prepare; 0x0 if never
	 * set.
	 */
	private int mVideoWidth=0;
	private int mVideoHeight=0;
	
	/**
	 * False means the inner player has not received a size yet, so _prepare sends mVideoWidth and
	 * mVideoHeight.
	 */
	private boolean mSetVideoSize = false;
	
	/**
	 * Undefined until createInnerPlayer resolves it; the resolved value is kept, so a player
	 * rebuilt after release gets the same type unless tryChangeToSoftPlayer forces SoftPlayer.
	 */
	private MediaPlayerType mPlayerTypeHint = MediaPlayerType.MediaPlayer_Undefined;
	
	/**
	 * onGetPlayerType is asked when no type hint is set and by setDisplay on SDK below 11;
	 * onRecreateSurface supplies a fresh holder when switching to the soft player, and null
	 * cancels the switch.
	 */
	public interface Callback
	{
		public abstract SurfaceHolder onRecreateSurface();
	    public abstract MediaPlayerType onGetPlayerType();
	}
	
	/**
	 * State codes kept in mMPState, returned by getState and read by verifyState.
	 */
	public class MPS
{
	public static final int ERROR = -1;
	public static final int UNINITIALIZED = 0;
	public static final int IDLE = 1;
	public static final int INITIALIZED = 2;
	public static final int PREPARING = 3;
	public static final int PREPARED = 4;
	public static final int STARTED = 5;
	public static final int PAUSED = 6;
	public static final int STOPPED = 7;
	public static final int END = 8;
	public static final int PLAYBACKCOMPLETED = 9;
	public static final int SEEKING = 10;
	}

	/**
	 * Codes passed only to verifyState to choose which states allow the call.
	 */
	private class MPAction
{
	public static final int GETCURRENTPOSITION = 30;
	public static final int GETDURATION = 35;
	public static final int GETVIDEOHEIGHT = 40;
	public static final int GETVIDEOWIDTH = 45;
	public static final int ISPLAYING = 50;
	public static final int PAUSE = 55;
	public static final int PREPARE = 60;
	public static final int PREPAREASYNC = 65;
	public static final int RELEASE = 70;
	public static final int RESET = 75;
	public static final int SEEKTO = 80;
	public static final int SETAUDIOSTREAMTYPE = 85;
	public static final int SETDATASOURCE = 90;
	public static final int START = 95;
	public static final int STOP = 100;
	}
	
	
	  /**
	   * Starting in IDLE lets setDataSource pass verifyState at once; the NEON check here only
	   * logs its result.
	   */
	  public MediaPlayerProxy()
	  {

	    this.mInnerPlayer = null;
	    this.mHolder = null;
	    this.mInnerDisplaySet = false;
	    this.mPath = null;
	    this.mMPState = MPS.IDLE;
	    this.mMPLastState = MPS.IDLE;
	    if(isSoftPlayerNeonSupported())
	    	LogOutput.log(TAG, "UPlayer Neno is supported.");
	    else
	    	LogOutput.log(TAG, "UPlyaer Neno may not be supported.");
	  }

	  /**
	   * Does nothing while an inner player exists, so the type is decided once per player. The
	   * single alternative's rule accepts every path, and its action resolves the type in order:
	   * an existing hint, then the Callback, then device model and file extension rules, and
	   * finally a forced system player when the native libraries did not load.
	   */
	  private void createInnerPlayer()
	  {
	    if (this.mInnerPlayer == null)
	    {
	    	PlayerChooser chooser = new PlayerChooser(mPath);
	    	chooser.addAlternative(new PlayerChooser.PlayerAlternative()
	    	{
	    		@Override
	    		public boolean rule(String path)
	    		{
	    			return true;
	    		}
	    		
	    		@Override
	    		public void action()
	    		{
	    			// The Callback is asked only when no hint is set yet.
	    			if (mPlayerTypeHint == MediaPlayerType.MediaPlayer_Undefined)
	    			{
	    				if (mCallback != null)
	    				{
	    					mPlayerTypeHint = mCallback.onGetPlayerType();
	    				}
	    			}
	    			
	    			if (mPlayerTypeHint == MediaPlayerType.MediaPlayer_Undefined)
	    			{
	    				// Model and path are uppercased before matching, so "/sdcard/clip.mkv"
	    				// becomes "/SDCARD/CLIP.MKV" and can match the ".MKV" rule; a null path
	    				// becomes empty and matches no extension.
	    				String phoneModel = Build.MODEL.toUpperCase();
	    				
	    				String path = mPath == null ? "" : mPath.toUpperCase().trim();
	    				
	    				boolean ruleXiaoMiMkv = phoneModel.contains("MI 2") || phoneModel.contains("MI-ONE");
	    				ruleXiaoMiMkv = ruleXiaoMiMkv && path.endsWith(".MKV");
	    				
	    				boolean ruleGTI9300 = phoneModel.equals("GT-I9300");
	    				ruleGTI9300 = ruleGTI9300 && path.endsWith(".RMVB");
	    				
	    				boolean isSoftPlayer = ruleXiaoMiMkv || ruleGTI9300;
	    				// This model picks the soft player for every file, whatever the extension.
	    				isSoftPlayer = isSoftPlayer || phoneModel.equals("LENOVO K900");
	    				
	    				if (isSoftPlayer)
	    				{
	    					mPlayerTypeHint = MediaPlayerType.MediaPlayer_SoftPlayer;
	    				}
	    				else
	    				{
	    					mPlayerTypeHint = MediaPlayerType.MediaPlayer_System;
	    				}
	    			}
	    			
	    			// This overrides any earlier choice, including the Callback's, so no
	    			// SoftMediaPlayer is created here unless the native libraries loaded.
	    			if (!InternalConfig.isSoFileOk)
	    			{
	    				mPlayerTypeHint = MediaPlayerType.MediaPlayer_System;
	    			}
	    			
	    			if (mPlayerTypeHint == MediaPlayerType.MediaPlayer_System)
	    			{
	    				mInnerPlayer = new SystemMediaPlayer();
	    				isUseUPlayer = false;
	    				LogOutput.log(TAG, "System MediaPlayer is created");
	    			}
	    			else
	    			{
	    				mInnerPlayer = new SoftMediaPlayer();
	    				isUseUPlayer = true;
	    				LogOutput.log(TAG, "UMediaPlayer is created");
	    			}
	    		}
	    	}).decide();
	    	// The inner player reports to the proxy's relays, which pass events on to the caller's
	    	// listeners with the proxy as the player.
	    	mInnerPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
	    	mInnerPlayer.setOnCompletionListener(mCompletionListener);
	    	mInnerPlayer.setOnErrorListener(mErrorListener);
	    	mInnerPlayer.setOnInfoListener(mInfoListener);
	    	mInnerPlayer.setOnPreparedListener(mPreparedListener);
	    	mInnerPlayer.setOnSeekCompleteListener(mSeekCompleteListener);
	    	mInnerPlayer.setOnVideoSizeChangedListener(mVideoSizeChangedListener);
	    }
	  }

	  /**
	   * Dropping the reference makes the next setDataSource build a new inner player.
	   */
	  private void _release()
	  {
	    if (this.mInnerPlayer != null)
	    {
	      this.mInnerPlayer.release();
	      this.mInnerPlayer = null;
	    }
	  }

	  /**
	   * Maps each action to the states from which it may run and throws IllegalStateException
	   * otherwise. An action with no case here, such as RELEASE or RESET, never throws.
	   */
	  private void verifyState(int action)
	    throws IllegalStateException
	  {
		boolean illegal = false;
	    switch (action)
	    {
	    case MediaPlayerProxy.MPAction.GETCURRENTPOSITION:
	    	if (mMPState == MPS.ERROR)
	    		illegal = true;
	    	else
	    		illegal = false;
	    	break;
	    	
	    case MediaPlayerProxy.MPAction.GETDURATION:
	      if ((mMPState == MPS.IDLE) || (mMPState == MPS.INITIALIZED) || (mMPState == MPS.END) || (mMPState == MPS.ERROR))
	    	  illegal = true;
	      else
	        illegal = false;
	      break;
	      
	    case MediaPlayerProxy.MPAction.GETVIDEOHEIGHT:
	      if ((mMPState == MPS.END) || (mMPState == MPS.ERROR))
	    	  illegal = true;
	      else
	        illegal = false;
	      break;
	      
	    case MediaPlayerProxy.MPAction.GETVIDEOWIDTH:
	      if ((mMPState == MPS.END) || (mMPState == MPS.ERROR))
	    	  illegal = true;
	      else
	        illegal = false;
	      break;
	      
	    case MediaPlayerProxy.MPAction.ISPLAYING:
	      if (mMPState == MPS.ERROR)
	    	  illegal = true;
	      else
	        illegal = false;
	      break;
	      
	    case MediaPlayerProxy.MPAction.PAUSE:
	      if ((mMPState == MPS.IDLE) || (mMPState == MPS.INITIALIZED) || (mMPState == MPS.PREPARED) || (mMPState == MPS.STOPPED) || (mMPState == MPS.END) || (mMPState == MPS.PLAYBACKCOMPLETED) || (mMPState == MPS.ERROR))
	    	  illegal = true;
	      else
	        illegal = false;
	      break;
	      
	    case MediaPlayerProxy.MPAction.PREPAREASYNC:
	    case MediaPlayerProxy.MPAction.PREPARE:
	      if ((mMPState == MPS.INITIALIZED) || (mMPState == MPS.STOPPED))
	    	  illegal = false;
	      else
	        illegal = true;
	      break;
	      
	    case MediaPlayerProxy.MPAction.SEEKTO:
	      if ((mMPState == MPS.IDLE) || (mMPState == MPS.INITIALIZED) || (mMPState == MPS.STOPPED) || (mMPState == MPS.END) || (mMPState == MPS.ERROR))
	    	  illegal = true;
	      else
	        illegal = false;
	      break;
	      
	    case MediaPlayerProxy.MPAction.SETDATASOURCE:
	      if (mMPState != MPS.IDLE)
	    	  illegal = true;
	      else
	        illegal = false;
	      break;
	      
	    case MediaPlayerProxy.MPAction.START:
	      if ((mMPState == MPS.IDLE) || (mMPState == MPS.INITIALIZED) || (mMPState == MPS.STOPPED) || (mMPState == MPS.END) || (mMPState == MPS.ERROR))
	    	  illegal = true;
	      else
	        illegal = false;
	      break;
	      
	    case MediaPlayerProxy.MPAction.STOP:
	      if ((mMPState == MPS.IDLE) || (mMPState == MPS.INITIALIZED) || (mMPState == MPS.END) || (mMPState == MPS.ERROR))
	    	  illegal = true;
	      else
	        illegal = false;
	      break;
	      
	    case MediaPlayerProxy.MPAction.SETAUDIOSTREAMTYPE:
	      if ((mMPState == MPS.END) || (mMPState == MPS.ERROR))
	    	  illegal = true;
	      else
	        illegal = false;
	      break;
	    }
	    if (illegal)
	    {
	      throw new IllegalStateException();
	    }
	  }
	  
	  /**
	   * Runs only when the soft player is not already in use, a Callback exists and the libraries
	   * loaded. release sets END and drops the inner player, and reset then returns the state to
	   * IDLE so setDataSource passes verifyState. The forced hint makes createInnerPlayer build a
	   * SoftMediaPlayer. If that setDataSource fails, its own catch calls back here, returns false
	   * at once because the soft player is now in use, and throws IOException, which is caught
	   * below, so the result stays false.
	   */
	  private boolean tryChangeToSoftPlayer()
	  {
		  boolean result = false;
		  if (!isUseSoftPlayer() && mCallback != null && InternalConfig.isSoFileOk)
		  {
			  release();
			  reset();
			  try
			  {
				  if (mCallback != null)
				  {
					  // A null holder leaves the proxy IDLE with no inner player, and the method
					  // returns false.
					  SurfaceHolder holder = mCallback.onRecreateSurface();
					  if (holder != null)
					  {
						  mPlayerTypeHint = MediaPlayerType.MediaPlayer_SoftPlayer;
						  setDisplay(holder);
						  setDataSource(mPath);
						  result = true;
					  }
				  }
				  
				  
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		  }
		  return result;
	  }
	  
	  
	
	  
	  public boolean isUseSoftPlayer()
	  {
	    return isUseUPlayer;
	  }
	
	/**
	 * Not checked by verifyState; the inner player must already exist.
	 */
	public int getDataSourceSpeed()
			throws IllegalStateException
	{
		return mInnerPlayer.getDataSourceSpeed();
	}
	
	public int getState()
	{
		return this.mMPState;
	}
	
	  /**
	   * With an inner player the size is applied at once. Otherwise it is stored:
	   * changeVideoSize(1280, 720) before setDataSource keeps 1280x720 and clears mSetVideoSize,
	   * so _prepare sends that size.
	   */
	  public void changeVideoSize(int width, int height)
	    throws IllegalStateException
	  {
		  if (mInnerPlayer != null)
		  {
			  mInnerPlayer.changeVideoSize(width, height);
			  mSetVideoSize = true;
		  }
		  else
		  {
			  mSetVideoSize = false;
			  mVideoHeight = height;
			  mVideoWidth = width;
		  }
		  
	  }


	  @Override
	  public void setLooping(boolean looping)
	  {
	    // Without an inner player the looping flag is dropped, not stored.
	    if (this.mInnerPlayer != null)
	      this.mInnerPlayer.setLooping(looping);
	  }

	  @Override
	  public boolean isLooping()
	  {
	    // In IDLE the answer is false without touching the inner player.
	    if (this.mMPState == MPS.IDLE)
	      return false;
	    return this.mInnerPlayer.isLooping();
	  }

	  @Override
	  public int getCurrentPosition()
	    throws IllegalStateException
	  {
	    verifyState(MPAction.GETCURRENTPOSITION);
	    // In IDLE the position is 0 and the inner player is not asked.
	    if ((mMPState != MPS.IDLE) && (mInnerPlayer != null))
	    	return mInnerPlayer.getCurrentPosition();
	    return 0;
	  }

	  @Override
	  public int getDuration()
	    throws IllegalStateException
	  {
		  // verifyState rejects IDLE, INITIALIZED, END and ERROR before the inner player is read.
		  verifyState(MPAction.GETDURATION);
		  return mInnerPlayer.getDuration();
	  }

	  @Override
	  public int getVideoWidth()
	    throws IllegalStateException
	  {
	    verifyState(MPAction.GETVIDEOWIDTH);
	    // In IDLE the width is 0 and the inner player is not asked.
	    if (this.mMPState == MPS.IDLE)
	      return 0;
	    return this.mInnerPlayer.getVideoWidth();
	  }

	  @Override
	  public int getVideoHeight()
	    throws IllegalStateException
	  {
	    verifyState(MPAction.GETVIDEOHEIGHT);
	    // In IDLE the height is 0 and the inner player is not asked.
	    if (this.mMPState == MPS.IDLE)
	      return 0;
	    return this.mInnerPlayer.getVideoHeight();
	  }

	  @Override
	  public boolean isPlaying()
	    throws IllegalStateException
	  {
	    verifyState(MPAction.ISPLAYING);
	    // In IDLE the answer is false and the inner player is not asked.
	    if ((this.mMPState != MPS.IDLE) && (this.mInnerPlayer != null))
	      return this.mInnerPlayer.isPlaying();
	    return false;
	  }

	  @Override
	  public void pause()
	    throws IllegalStateException
	  {
	    // Allowed while PREPARING, STARTED, PAUSED or SEEKING, among others; mMPLastState follows
	    // so a later seek completion restores PAUSED.
	    verifyState(MPAction.PAUSE);
	    this.mInnerPlayer.pause();
	    this.mMPState = MPS.PAUSED;
	    this.mMPLastState = MPS.PAUSED;
	  }

	  /**
	   * Runs only once the surface exists. Otherwise surfaceCreated() starts an asynchronous
	   * prepare later while the state is still INITIALIZED. The state becomes PREPARING before the
	   * inner calls, so when one fails, mErrorListener's state (ERROR, or INITIALIZED after the
	   * switch to the soft player) stands.
	   */
	  private void _prepare()
	  {
	    if (this.mIsSurfaceCreated)
	    {
	      this.mMPState = MPS.PREPARING;
	      try
	      {
	        if (this.mAudioStreamType != -1)
	          this.mInnerPlayer.setAudioStreamType(this.mAudioStreamType);
	        else {
	          // STREAM_MUSIC is used when no stream type was stored while IDLE.
	          this.mInnerPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
	        }
	        if (!this.mInnerDisplaySet)
	        	setDisplay(this.mHolder);
	        
	        // The stored size is sent once, and mSetVideoSize is set first so it is not sent
	        // twice.
	        if (!mSetVideoSize)
	        {
	        	mSetVideoSize = true;
	        	mInnerPlayer.changeVideoSize(mVideoWidth, mVideoHeight);
	        }
	        
	        this.mInnerPlayer.setScreenOnWhilePlaying(true);
	        // Synchronous prepare; mPreparedListener moves the state to PREPARED when the inner
	        // player reports it.
	        this.mInnerPlayer.prepare();
	      }
	      catch (Exception e)
	      {
	        this.mErrorListener.onError(this.mInnerPlayer, MEDIA_ERROR_UNKNOWN, 0);
	      }
	    }
	  }

	  @Override
	  public void prepare()
	    throws IOException, IllegalStateException
	  {
	    // Allowed only from INITIALIZED or STOPPED; with no surface yet this returns with the
	    // state unchanged.
	    verifyState(MPAction.PREPARE);
	    _prepare();
	  }

	  /**
	   * Does the same as _prepare but skips the stored video size and returns before preparation
	   * ends; PREPARED arrives later through mPreparedListener.
	   */
	  private void _prepareAsync()
	  {
	    if (this.mIsSurfaceCreated)
	    {
	      this.mMPState = MPS.PREPARING;
	      try
	      {
	        if (this.mAudioStreamType != -1)
	          this.mInnerPlayer.setAudioStreamType(this.mAudioStreamType);
	        else
	          this.mInnerPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
	        
		        if (!this.mInnerDisplaySet)
		        	setDisplay(this.mHolder);
	        
	        this.mInnerPlayer.setScreenOnWhilePlaying(true);
	        this.mInnerPlayer.prepareAsync();
	      }
	      catch (Exception e)
	      {
	        this.mErrorListener.onError(this.mInnerPlayer, MEDIA_ERROR_UNKNOWN, 0);
	      }
	    }
	  }

	  @Override
	  public void prepareAsync()
	    throws IllegalStateException
	  {
	    verifyState(MPAction.PREPAREASYNC);
	    _prepareAsync();
	  }

	  @Override
	  public void release()
	  {
		  // The surface callback is detached first so later surface events no longer reach this
		  // proxy.
		  if (mHolder != null)
		  {
			  mHolder.removeCallback(mSurfaceCallback);
			  mHolder = null;
		  }
		  
		  _release();
		  
		  // After END, verifyState rejects every checked action except GETCURRENTPOSITION and
		  // ISPLAYING, and setDataSource needs a reset first.
		  mMPState = MPS.END;
		  mMPLastState = MPS.END;
		  
	    sPlayer = null;
	  }

	  /**
	   * Resets the inner player in place, keeping it and its player type, together with mPath and
	   * mAudioStreamType. The cleared flags make the next prepare resend the display and the video
	   * size.
	   */
	  @Override
	  public void reset()
	  {
	    if (this.mInnerPlayer != null)
	      this.mInnerPlayer.reset();
	    
	    this.mInnerDisplaySet = false;
	    this.mSetVideoSize = false;
	    this.mMPState = MPS.IDLE;
	    this.mMPLastState = MPS.IDLE;
	  }

	  @Override
	  public void seekTo(int msec)
	    throws IllegalStateException
	  {
	    verifyState(MPAction.SEEKTO);
	    // mMPState is not changed here; the state saved below is restored by
	    // mSeekCompleteListener.
	    this.mInnerPlayer.seekTo(msec);
	    this.mMPLastState = mMPState;
	  }

	  @Override
		public void setAudioStreamType(int streamType)
				throws IllegalStateException
	  {
		  verifyState(MPAction.SETAUDIOSTREAMTYPE);
		  // Prepare applies the stored type to the inner player. While IDLE there may be no inner
		  // player yet, so the type waits for prepare; otherwise it is applied at once as well.
		  mAudioStreamType = streamType;
		  if (mMPState != MPS.IDLE)
		  {
			  mInnerPlayer.setAudioStreamType(streamType);
		  }
	  }


	  @Override
		public void setDisplay(SurfaceHolder sh)
	  {
		  // The holder is kept even without an inner player and is handed over later by _prepare.
		  mHolder = sh;
		  
		  LogOutput.log(TAG, "call setDisplay mInnerPlayer" + ":" + mInnerPlayer + " mHolder" + ":" + mHolder);

		  // On SDK below 11 the holder gets push buffers only when a Callback exists and neither
		  // it nor the hint asks for the soft player.
		  if (android.os.Build.VERSION.SDK_INT < 11)
		  {
			  if (mHolder != null)
			  {
				  if(mCallback != null && mCallback.onGetPlayerType() != MediaPlayerType.MediaPlayer_SoftPlayer)
				  {
					  if(mPlayerTypeHint != MediaPlayerType.MediaPlayer_SoftPlayer)
					  {
						  LogOutput.log(TAG, "<********> SURFACE_TYPE_PUSH_BUFFERS");
						  mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
					  }
				  }
			  }
		  }

		  if ((mInnerPlayer != null) && (mHolder != null))
		  {
			  LogOutput.log(TAG, "set");
			  // Together with the check below, the final surface type is NORMAL for the soft
			  // player and PUSH_BUFFERS for the system player.
			  if ((Build.VERSION.SDK_INT >= 11) && isUseUPlayer)
			  {
				  LogOutput.log(TAG, "<********> SURFACE_TYPE_NORMAL");
				  mHolder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
			  }
			  else
			  {
				  LogOutput.log(TAG, "<********> SURFACE_TYPE_PUSH_BUFFERS");
				  mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			  }
			  if (isUseUPlayer)
			  {
				  LogOutput.log(TAG, "<********> SURFACE_TYPE_NORMAL");
				  mHolder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
			  }
			  LogOutput.log(TAG, "<********> mInnerPlayer.setDisplay(mHolder)");
			  mInnerPlayer.setDisplay(mHolder);
			  mInnerDisplaySet = true;
		  }
		  
		  // remove first so the callback is registered only once
		  if (mHolder != null)
		  {
			  mHolder.removeCallback(mSurfaceCallback);
			  mHolder.addCallback(mSurfaceCallback);
		  }

		  // A null holder, as sent by surfaceDestroyed, detaches the display from the inner
		  // player.
		  if ((mInnerPlayer != null) && (mHolder == null))
		  {
			  mInnerPlayer.setDisplay(null);
		  }
	  }

	  @Override
	  public void setDataSource(String path)
	    throws IllegalStateException, IllegalArgumentException, SecurityException, IOException
	  {
	    // Allowed only in IDLE, so a used player must be reset before a new source.
	    verifyState(MPAction.SETDATASOURCE);
	    try
		{
	    	mPath = path;
	    	createInnerPlayer();
	    	// The state is set before the inner call, so if the switch to the soft player succeeds
	    	// after a failure the proxy is INITIALIZED on the new player. Any exception, including
	    	// one from createInnerPlayer, leads to that switch, and a failed switch is rethrown
	    	// wrapped in IOException.
	    	mMPState = MPS.INITIALIZED;
	    	mMPLastState = MPS.INITIALIZED;
	    	mInnerPlayer.setDataSource(path);
	    }
	    catch (Exception e)
	    {
	    	boolean result = tryChangeToSoftPlayer();
	    	if (!result)
	    	{
	    		throw new IOException(e);
	    	}
	    }
	  }

	  @Override
	  public void start()
	    throws IllegalStateException
	  {
	    // Rejected in IDLE, INITIALIZED, STOPPED, END and ERROR; allowed, for example, from
	    // PREPARED, PAUSED or PLAYBACKCOMPLETED.
	    verifyState(MPAction.START);
	    this.mInnerPlayer.start();
	    this.mMPState = MPS.STARTED;
	    this.mMPLastState = MPS.STARTED;
	  }

	  @Override
	  public void stop()
	    throws IllegalStateException
	  {
	    verifyState(MPAction.STOP);
	    this.mInnerPlayer.stop();
	    this.mMPState = MPS.STOPPED;
	    this.mMPLastState = MPS.STOPPED;
	  }

	  private OnBufferingUpdateListener mBufferingUpdateListener = new OnBufferingUpdateListener()
	  {
	    @Override
	    public void onBufferingUpdate(MediaPlayer player, int percent)
	    {
	      if (MediaPlayerProxy.this.mOuterBufferingUpdateListener != null)
	    	  MediaPlayerProxy.this.mOuterBufferingUpdateListener.onBufferingUpdate(MediaPlayerProxy.this, percent);
	    }
	  };

	  /**
	   * Without a caller's completion listener the proxy releases itself, leaving the state END.
	   */
	  private OnCompletionListener mCompletionListener = new OnCompletionListener()
	  {
	    @Override
		public void onCompletion(MediaPlayer player)
	    {
	    	LogOutput.log(TAG, "onCompletion in MediaPlayerProxy");
	     
	      // Only mMPState changes; mMPLastState keeps its earlier value.
	      mMPState = MPS.PLAYBACKCOMPLETED;
	    
	      if (mOuterCompletionListener != null)
	    	  mOuterCompletionListener.onCompletion(MediaPlayerProxy.this);
	      else
	    	  release();
	    }
	  };

	  /**
	   * The soft player switch is tried first, and when it succeeds the caller's listener is not
	   * told. Otherwise the caller's listener decides: false sets ERROR, true keeps the state, and
	   * with no listener the state stays as it was. The relay always reports the error as handled.
	   */
	  private OnErrorListener mErrorListener = new OnErrorListener()
	  {
	    @Override
		public boolean onError(MediaPlayer player, int what, int extra)
	    {
	    	LogOutput.log(TAG, "Bug fix: Error received in MediaPlayerProxy");
	    	boolean isChangeToSoft = tryChangeToSoftPlayer();
	    	if (!isChangeToSoft)
	    	{
	    		  if(mOuterErrorListener != null)
	    		  {
	    			  if(!mOuterErrorListener.onError(MediaPlayerProxy.this, what, extra))
	    			  {
	    				  mMPState = MPS.ERROR;
	    			  }
	    		  }
	    	}
	    	return true;
	    }
	  };

	  private OnInfoListener mInfoListener = new OnInfoListener()
	  {
	    @Override
	    public boolean onInfo(MediaPlayer player, int what, int extra)
	    {
	      // False when no caller's listener is set.
	      return (mOuterInfoListener != null) && (mOuterInfoListener.onInfo(MediaPlayerProxy.this, what, extra));
	    }
	  };

	  private OnPreparedListener mPreparedListener = new OnPreparedListener()
	  {
	    @Override
		public void onPrepared(MediaPlayer player)
	    {
	      // PREPARED is set before the caller is told, so the caller may call start inside
	      // onPrepared.
	      mMPState = MPS.PREPARED;
	      if (mOuterPreparedListener != null)
	    	  mOuterPreparedListener.onPrepared(MediaPlayerProxy.this);
	    }
	  };

	  private OnSeekCompleteListener mSeekCompleteListener = new OnSeekCompleteListener()
	  {
	    @Override
		public void onSeekComplete(MediaPlayer player)
	    {
	      // Restores the state that seekTo saved.
	      mMPState = mMPLastState;
	      if (mOuterSeekCompleteListener != null)
	    	  mOuterSeekCompleteListener.onSeekComplete(MediaPlayerProxy.this);
	    }
	  };

	  private OnVideoSizeChangedListener mVideoSizeChangedListener = new OnVideoSizeChangedListener()
	  {
	    @Override
	    public void onVideoSizeChanged(MediaPlayer player, int width, int height)
	    {
	      if (mOuterVideoSizeChangedListener != null)
	    	  MediaPlayerProxy.this.mOuterVideoSizeChangedListener.onVideoSizeChanged(MediaPlayerProxy.this, width, height);
	    }
	  };

	  private MediaPlayer.OnBufferingUpdateListener mOuterBufferingUpdateListener = null;
	  private MediaPlayer.OnCompletionListener mOuterCompletionListener = null;
	  private MediaPlayer.OnErrorListener mOuterErrorListener = null;
	  private MediaPlayer.OnInfoListener mOuterInfoListener = null;
	  private MediaPlayer.OnPreparedListener mOuterPreparedListener = null;
	  private MediaPlayer.OnSeekCompleteListener mOuterSeekCompleteListener = null;
	  private MediaPlayer.OnVideoSizeChangedListener mOuterVideoSizeChangedListener = null;
	  private Callback mCallback = null;

	  /**
	   * Setting mIsSurfaceCreated lets prepare and prepareAsync proceed. If a source was set while
	   * no surface existed, the state is still INITIALIZED and the deferred prepareAsync starts
	   * here.
	   */
	  private SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback()
	  {
	    @Override
		public void surfaceCreated(SurfaceHolder holder)
	    {
	      mIsSurfaceCreated = true;
	      setDisplay(holder);
	      setScreenOnWhilePlaying(true);
	      if (mMPState == MPS.INITIALIZED)
	      {
	        setScreenOnWhilePlaying(true);
	        prepareAsync();
	      }
	    }

	    @Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	    {
	      try
	      {
	        // The surface size is forwarded, or stored if no inner player exists; any failure is
	        // only printed.
	        changeVideoSize(width, height);
	      }
	      catch (Exception e)
	      {
	        e.printStackTrace();
	      }
	    }

	    @Override
		public void surfaceDestroyed(SurfaceHolder holder)
	    {
	      // With the flag cleared, later prepare calls do nothing until the surface is created
	      // again.
	      mIsSurfaceCreated = false;
	      setDisplay(null);
	      setScreenOnWhilePlaying(false);
	    }
	  };

	  @Override
	  public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener)
	  {
	    this.mOuterBufferingUpdateListener = listener;
	  }

	  @Override
	  public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener)
	  {
	    this.mOuterCompletionListener = listener;
	  }

	  @Override
	  public void setOnErrorListener(MediaPlayer.OnErrorListener listener)
	  {
	    this.mOuterErrorListener = listener;
	  }

	  @Override
	  public void setOnInfoListener(MediaPlayer.OnInfoListener listener)
	  {
	    this.mOuterInfoListener = listener;
	  }

	  @Override
	  public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener)
	  {
	    this.mOuterPreparedListener = listener;
	  }

	  @Override
	  public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener listener)
	  {
	    this.mOuterSeekCompleteListener = listener;
	  }

	  @Override
	  public void setOnVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener listener)
	  {
	    this.mOuterVideoSizeChangedListener = listener;
	  }
	  
	  /**
	   * Set before setDataSource so createInnerPlayer can ask for the player type; without it the
	   * soft player switch never runs.
	   */
	  public void setCallback(Callback callback)
	  {
		  mCallback = callback;
	  }
	  
	  /**
	   * Loads uffmpeg, then a player library by SDK: uplayer23 above 8, uplayer22 at 8 or below
	   * only when minSupportVersion is 8 or less. With SDK 8 and minSupportVersion 9 only uffmpeg
	   * loads before native_init. A link error clears isSoFileOk, and because HAVE_LOAD is already
	   * true the load is not retried.
	   */
	  public static void loadLibraries(int minSupportVersion)
	  {
		  if(!HAVE_LOAD)
		  {
			  HAVE_LOAD = true;
			  LogOutput.log(TAG, "allSupport = " + InternalConfig.allSupport + ", cpuarch = " + InternalConfig.cpuarch);
			  try
			  {
		        System.loadLibrary("uffmpeg");
		        if (Build.VERSION.SDK_INT > 8)
		        {
		          System.loadLibrary("uplayer23");
		        }
		        else if (minSupportVersion <= 8)
		        {
		          System.loadLibrary("uplayer22");
		        }
		        SoftMediaPlayer.native_init();
		        
		        InternalConfig.isSoFileOk = true;
			  }
			  catch (UnsatisfiedLinkError e)
			  {
				  InternalConfig.isSoFileOk = false;
			  }
		  }
	  }
	  
	  /**
	   * Returns true at once when the libraries are already loaded, and false for an empty path.
	   * isSoFileOk is set true up front and cleared when either file is missing, so native_init
	   * runs only when both files loaded; the ffmpeg library stays loaded even when the player
	   * file is missing.
	   */
	  public static boolean loadLibrariesByPath(String ffmpegPath, String playerPath)
	  {
		  if (InternalConfig.isSoFileOk)
		  {
			  return true;
		  }
		  else
		  {
			  try 
			  {
				  if (TextUtils.isEmpty(ffmpegPath) || TextUtils.isEmpty(playerPath))
				  {
					  return false;
				  }
				  else
				  {
					  InternalConfig.isSoFileOk = true;
					  
					  File ffmpegFile = new File(ffmpegPath);
					  if (!ffmpegFile.exists())
					  {
						  LogOutput.err(TAG, "libs not found : " + ffmpegFile.getAbsolutePath());
						  InternalConfig.isSoFileOk = false;
					  }
					  else
					  {
						  System.load(ffmpegPath);
						  
						  File playFile = new File(playerPath);
						  if (!playFile.exists())
						  {
							  LogOutput.err(TAG, "libs not found : " + playFile.getAbsolutePath());
							  InternalConfig.isSoFileOk = false;
						  }
						  else
						  {
							  System.load(playerPath);
						  }
					  }
					  
					  if (InternalConfig.isSoFileOk )
					  {
						  SoftMediaPlayer.native_init();
					  }
				  }
			  }
			    catch (UnsatisfiedLinkError e)
			    {
			    	InternalConfig.isSoFileOk = false;
			    }
			  return InternalConfig.isSoFileOk;
		  }
	  }
	  
	  /**
	   * True only on SDK 8 or above with primary ABI exactly "armeabi-v7a" and NEON listed in
	   * /proc/cpuinfo.
	   */
	  public static boolean isSoftPlayerNeonSupported()
	  {
		  boolean isNeonSupported = false;
		  LogOutput.log(TAG, "--------------------------------------------");
		  if (Build.VERSION.SDK_INT < 8)
		  {
			  LogOutput.log(TAG, "Android version is less than 2.2, not supported by Uplayer!!");
			  isNeonSupported = false;
		  }
		  else
		  {
			  boolean isARMV7a = getCpuABI().equals(CPU_ABI_ARMV7A);
			  boolean hasNeon = isCpuNeonSupported();
			  
			  if (isARMV7a && hasNeon)
			  {
				  isNeonSupported = true;
			  }
		  }
		  
		  return isNeonSupported;
	  }
	  
	  public static String getCpuABI()
	  {
		  LogOutput.log(TAG, "CPU_ABI: " + Build.CPU_ABI);
		  LogOutput.log(TAG, "CPU_ABI2: " + Build.CPU_ABI2);
		  // Only the primary ABI is returned; CPU_ABI2 is only logged.
		  return Build.CPU_ABI.toLowerCase();
	  }
	  
	  /**
	   * Each line of /proc/cpuinfo is uppercased; a line starting "FEATURES" sets the result by
	   * whether "NEON" follows its colon, and the last such line wins. For "Features : swp half
	   * thumb vfp edsp neon" the result is true. An IOException leaves the value reached so far,
	   * false if no FEATURES line was read.
	   */
	  private static boolean isCpuNeonSupported()
	  {
		  boolean isSupport = false;
		  String cpuInfo = "";
		  BufferedReader bufReader = null;
		  
		  try
		  {
			  bufReader = new BufferedReader(new FileReader("/proc/cpuinfo"));
			  String strLine;
			  while((strLine = bufReader.readLine()) != null)
			  {
				  cpuInfo += strLine + "\n";
				  strLine = strLine.toUpperCase();
				  if (strLine.startsWith("FEATURES"))
				  {
					  int index = strLine.indexOf(':');
					  if (index != -1)
					  {
						  if(strLine.substring(index + 1).indexOf("NEON") != -1)
						  {
							  isSupport = true;
						  }
						  else
						  {
							  isSupport = false;
						  }
					  }
				  }
			  }
			  LogOutput.log(TAG, "isNenoSupport cupInfo : " + cpuInfo);
			  bufReader.close();
		  }
		  catch (IOException e)
		  {
		  }
		  return isSupport;
	  }
	  
	  /**
	   * Reads the cpu0 maximum frequency, which sysfs gives in kHz, and rounds it up to whole MHz.
	   */
	  private static int getCpuFrequency()
	  {
		  String cpuInfo = "";
		  int freq = 0;
		  
		  BufferedReader bufReader = null;
		  try
		  {
			  
			  bufReader = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"));
			  String strLine = bufReader.readLine();
			  if (strLine != null)
			  {
				  strLine = strLine.trim();
				  freq = Integer.parseInt(strLine);
				  cpuInfo += "cpu0 max frequency: " + strLine;
			  }
			  
			  LogOutput.log(TAG, "getCpuFrequency cupInfo : " + cpuInfo);
			  bufReader.close();
		  } catch (Exception e) {
			  e.printStackTrace();
		  }
		  
		  // Adding 999 before dividing rounds up: 1512000 gives 1512, 1500001 gives 1501, and a
		  // failed read leaves 0, which gives 999 / 1000 = 0.
		  freq = freq + 999;
		  
		  return freq / 1000;
	  }
}
