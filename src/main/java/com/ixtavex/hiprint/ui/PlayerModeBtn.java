/*
 * Shows the music player's play mode as a button, or an animated playing indicator, and cycles the
 * mode on tap. Two stacked image views make up the button: a static mode icon and an animation.
 * updateState reads the player service through MusicPlayerProxy and picks what to show; it runs
 * when the music-page flag changes and on every play-state change the proxy reports, through a
 * listener registered while the view is attached. Taps advance the mode in the service and then
 * reach any listener set with setOnClickListener.
 */
package com.ixtavex.hiprint.ui;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dm.MusicPlayer.MP_ServiceManager;
import com.ixtavex.hiprint.MusicPlayerProxy;
import com.ixtavex.hiprint.R;

class PlayerModeBtn extends FrameLayout implements View.OnClickListener {
    private static final String TAG = PlayerModeBtn.class.getSimpleName();
    
    public static final int MODE_NONE       = -1;
    public static final int MODE_IN_SEQUENCE = 1;
    public static final int MODE_RANDOM      = 2;
    public static final int MODE_SINGLE      = 3;
    
    private ImageView mImageView;
    private ImageView mGifView;
    /**
     * MODE_NONE means there is nothing to cycle: the button is hidden or is showing the playing
     * animation.
     */
    private int mMode = MODE_NONE;
    private int mPreMode = MODE_IN_SEQUENCE;
    private OnClickListener mListener;
    private long mCookie = 0;
    private boolean mInMusicPage = false;

    public PlayerModeBtn(Context context) {
        super(context);
        initView(context);
    }
    
    public PlayerModeBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
    
    /**
     * With a mode shown, the tap moves the service to the next mode before the outside listener
     * runs; if nextMode returns MODE_NONE, the button hides itself. The outside listener is called
     * in every case, even when nothing is shown.
     */
    @Override
    public void onClick(View v) {
        Log.d(TAG, "onClick()");
        if (mMode != MODE_NONE) {
            setMode(nextMode());
        } 
        if (mListener != null) {
            mListener.onClick(v);
        }
    }
    
    private void initView(Context context) {
        mImageView = new ImageView(context);
        mGifView = new ImageView(context);
        mGifView.setBackgroundResource(R.drawable.music_playing_ani);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mImageView.setLayoutParams(params);
        mGifView.setLayoutParams(params);
        addView(mImageView);
        addView(mGifView);
        // 重要：必须监听两个控件的事件
        mImageView.setOnClickListener(this);
        mGifView.setOnClickListener(this);
        setMode(MODE_NONE);
    }
    
    public int getMode() {
        return mMode;
    }
    
    /**
     * Resets visibility first, then sets the static icon for modes 0, 1 and 2, so other values
     * keep whatever icon was last set; any mode other than MODE_NONE is also written to the
     * service, including a mode just read back from it in updateState.
     */
    private void setMode(int mode) {
        mMode = mode;
        mGifView.setVisibility(View.GONE);
        mImageView.setVisibility(View.VISIBLE);
        switch(mode) {
            case MODE_NONE:
                mImageView.setVisibility(View.GONE);
                mGifView.setVisibility(View.GONE);
                break;
            case 0:
                mImageView.setBackgroundResource(R.drawable.music_play_mode_single);
                break;
            case MODE_IN_SEQUENCE:
                mImageView.setBackgroundResource(R.drawable.music_play_mode_recyle);
                break;
            case MODE_RANDOM:
                mImageView.setBackgroundResource(R.drawable.music_play_mode_random);
                break;
            default:
                break;
        }
        
        MP_ServiceManager mgr = MusicPlayerProxy.getInstance().getMPServiceManager();
        if(mgr != null && mode != MODE_NONE){
            mgr.setPlayMode(mode);
        }
    }
    
    public void setInMusicPage(boolean bMusic){
        mInMusicPage = bMusic;
        updateState();
    }
    
    public void updateState() {
        MP_ServiceManager mgr = MusicPlayerProxy.getInstance().getMPServiceManager();
        // Without a service, or while nothing plays, the button hides; while playing, the music
        // page shows the current mode and other pages show the running animation.
        if (mgr == null) {
            setMode(MODE_NONE);
        } else if(mgr.getIsPlaying()){
            if(mInMusicPage) {
                int mode = mgr.getPlayMode();
                setMode(mode);
            } else {
                mImageView.setVisibility(View.GONE);
                mGifView.setVisibility(View.VISIBLE);
               // The background must be an animation drawable for this cast; mMode is then set to
               // MODE_NONE so taps on the animation don't cycle the mode.
               AnimationDrawable ani = (AnimationDrawable) mGifView.getBackground();
               ani.start();
               mMode = MODE_NONE;
            }
        } else {
            setMode(MODE_NONE);
        }
    }

    /**
     * Overridden so the outside listener is stored here and called from onClick after the mode
     * change, instead of being attached to this frame.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        mListener = listener;
    }

    /**
     * Cycles 0, then 1, then 2, then back to 0, starting from the service's current mode; a
     * missing service or any other mode gives MODE_NONE.
     */
    private int nextMode() {
        int next = MODE_NONE;
        MP_ServiceManager mgr = MusicPlayerProxy.getInstance().getMPServiceManager();
        if (mgr != null) {
            int mode = mgr.getPlayMode();
            switch (mode) {
                case 0:
                    next = MODE_IN_SEQUENCE;
                    break;
                case MODE_IN_SEQUENCE:
                    next = MODE_RANDOM;
                    break;
                case MODE_RANDOM:
                    next = 0;
                    break;
                default:
                    break;
            }
        }
        return next;
    }
    
    @Override
    protected void onAttachedToWindow() {
        Log.d(TAG, "onAttachedToWindow()");
        // A cookie of 0 marks no registration, so repeated attaches register only once, and
        // detaching removes the listener and resets the mark.
        if (mCookie == 0) {
            mCookie = MusicPlayerProxy.getInstance().attachListener(mMusicPlayerListener);
        }
        super.onAttachedToWindow();
    };
    
    @Override
    protected void onDetachedFromWindow() {
        Log.d(TAG, "onDetachedFromWindow()");
        if (mCookie != 0) {
            MusicPlayerProxy.getInstance().removeListener(mCookie);
            mCookie = 0;
        }
        super.onDetachedFromWindow();
    };
    
    /**
     * Field initializers run before the constructor body, so the listener exists before the view
     * can be attached. Only play-state changes update the button; progress and file changes are
     * ignored.
     */
    private MusicPlayerProxy.MusicPlayerListener mMusicPlayerListener = new MusicPlayerProxy.MusicPlayerListener() {
        @Override
        public void onProgressChanged(String filePath, int totalTime, int curTime) {
        }

        @Override
        public void onPlayFileChanged(String filePath) {
        }

        @Override   
        public void onPlayStateChanged(int state) {
            Log.d(TAG, "onPlayStateChanged()");
            updateState();
        }
    };
}
