package com.dm.MusicPlayer;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Plays the music list with one MediaPlayer. It runs in the app's process; MP_ServiceManager binds
 * it and calls it through LocalBinder. Calls may come from any thread (the app plays from worker
 * threads and polls from a timer), so the public methods are synchronized; the player's own
 * events arrive on the main thread, where onCreate made it.
 */
public class MusicPlayerService extends Service {
    private static final String TAG = MusicPlayerService.class.getSimpleName();

    /** Play modes, as PlayerModeBtn names them. 0 and 3 both repeat the track. */
    static final int MODE_SINGLE_REPEAT = 0;
    static final int MODE_IN_SEQUENCE = 1;
    static final int MODE_RANDOM = 2;
    static final int MODE_SINGLE = 3;

    /** States reported to the listener. */
    static final int STATE_PLAYING = 2;
    static final int STATE_PAUSED = 3;

    public class LocalBinder extends Binder {
        MusicPlayerService getService() {
            return MusicPlayerService.this;
        }
    }

    private final IBinder mBinder = new LocalBinder();
    private final List<String> mList = new ArrayList<String>();
    private final Random mRandom = new Random();
    private MediaPlayer mPlayer;
    private MusicConnectListener mListener;
    private String mCurPath;
    /** The current file is prepared: it is playing, paused or at its end. */
    private boolean mPrepared = false;
    /** Start as soon as the current file is prepared (cleared by pause while loading). */
    private boolean mPlayWhenPrepared = false;
    private int mPlayMode = MODE_IN_SEQUENCE;

    @Override
    public void onCreate() {
        super.onCreate();
        mPlayer = new MediaPlayer();
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                onPlayerPrepared();
            }
        });
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                onPlayerCompletion();
            }
        });
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                onPlayerError(what, extra);
                // handled here, so the player does not also report completion
                return true;
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public synchronized void onDestroy() {
        // The flags are cleared too, so later calls that check mPrepared leave the released player
        // alone; play() and exit() check for null.
        mPlayer.release();
        mPlayer = null;
        mPrepared = false;
        mPlayWhenPrepared = false;
        super.onDestroy();
    }

    synchronized void setListener(MusicConnectListener listener) {
        mListener = listener;
    }

    synchronized void setPlayMode(int mode) {
        mPlayMode = mode;
    }

    synchronized int getPlayMode() {
        return mPlayMode;
    }

    synchronized void refreshMusicList(List<String> list) {
        mList.clear();
        if (list != null) {
            mList.addAll(list);
        }
    }

    /**
     * Loads path and starts it when prepared. Returns false when the player refuses the file
     * (the error is also reported).
     */
    synchronized boolean play(String path) {
        if (mPlayer == null) {
            return false;
        }
        mCurPath = path;
        mPrepared = false;
        // Set before prepareAsync so onPlayerPrepared starts the file.
        mPlayWhenPrepared = true;
        // setDataSource is allowed only on an idle player, so any earlier file is dropped first.
        mPlayer.reset();
        // The listener hears of the new file before loading starts, even when loading then fails.
        reportFileChanged(path);
        try {
            mPlayer.setDataSource(path);
            mPlayer.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "cannot play " + path, e);
            // Reported through onPlayerError, which resets the player and tells the listener; the
            // lock is reentrant.
            onPlayerError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return false;
        }
        return true;
    }

    synchronized void pause() {
        mPlayWhenPrepared = false;
        // While loading, only the pending start is cancelled; the player itself is touched only
        // once prepared.
        if (mPrepared && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
        // Paused is reported even when nothing was playing.
        reportState(STATE_PAUSED);
    }

    /**
     * Resumes the current file; a file that stopped on an error is loaded again.
     */
    synchronized void rePlay() {
        if (mPrepared) {
            mPlayer.start();
            reportState(STATE_PLAYING);
        } else if (mPlayWhenPrepared) {
            // still loading: it starts when prepared
        } else if (mCurPath != null) {
            play(mCurPath);
        }
    }

    /**
     * The next track of the list: at random in random mode, else the one after the current one
     * (after the last comes the first). False when the list is empty or the track cannot be
     * played.
     */
    synchronized boolean playNext() {
        if (mList.isEmpty()) {
            return false;
        }
        // -1 when the current path is not in the list, so in sequence the first track plays. With
        // 3 tracks and the third playing, (2 + 1) % 3 gives 0: the first.
        int cur = mList.indexOf(mCurPath);
        int next;
        if (mPlayMode == MODE_RANDOM) {
            next = randomIndex(cur);
        } else {
            next = (cur + 1) % mList.size();
        }
        return play(mList.get(next));
    }

    synchronized boolean isPlaying() {
        if (mPrepared) {
            return mPlayer.isPlaying();
        }
        // While loading, a file that is to start counts as playing.
        return mPlayWhenPrepared;
    }

    synchronized int getDuration() {
        return mPrepared ? mPlayer.getDuration() : 0;
    }

    synchronized int getCurPosition() {
        return mPrepared ? mPlayer.getCurrentPosition() : 0;
    }

    synchronized String getCurPlayPath() {
        return mCurPath;
    }

    /**
     * percent: 0 to 100 of the track.
     */
    synchronized void seekTo(int percent) {
        if (mPrepared) {
            // Multiplied as long: 30,000,000 ms times 100 would overflow an int. A duration of
            // 200,000 ms at 50 gives 100,000.
            mPlayer.seekTo((int) ((long) mPlayer.getDuration() * percent / 100));
        }
    }

    /** Stops playing and drops the listener; the service ends when it is unbound. */
    synchronized void exit() {
        mPlayWhenPrepared = false;
        mPrepared = false;
        if (mPlayer != null) {
            mPlayer.reset();
        }
        // Later callbacks then report nothing; completion and errors fall to the play mode and the
        // pause.
        mListener = null;
    }

    private int randomIndex(int cur) {
        // With one track the loop below would never end when cur is 0, so the only index is
        // returned directly.
        if (mList.size() == 1) {
            return 0;
        }
        int next;
        do {
            // Draws until a different track comes up; a cur of -1 accepts the first draw.
            next = mRandom.nextInt(mList.size());
        } while (next == cur);
        return next;
    }

    private synchronized void onPlayerPrepared() {
        // Prepared arrives on the main thread and takes the same lock, so it waits until play()
        // has returned.
        mPrepared = true;
        if (mPlayWhenPrepared) {
            mPlayWhenPrepared = false;
            mPlayer.start();
            reportState(STATE_PLAYING);
        }
    }

    /**
     * Unless the listener handles it, the play mode decides: the same track again (single), the
     * next one (in sequence) or any other one (random).
     */
    private synchronized void onPlayerCompletion() {
        boolean handled = false;
        try {
            // A listener that throws counts as not having handled it.
            handled = mListener != null && mListener.onCompletion();
        } catch (RemoteException e) {
            Log.e(TAG, "onCompletion", e);
        }
        if (handled) {
            return;
        }
        if (mPlayMode == MODE_SINGLE_REPEAT || mPlayMode == MODE_SINGLE) {
            // The single modes load the same path again from the beginning.
            play(mCurPath);
        } else if ((mPlayMode == MODE_IN_SEQUENCE || mPlayMode == MODE_RANDOM) && !mList.isEmpty()) {
            playNext();
        } else {
            // Unknown modes, and sequence or random with an empty list, stop here.
            reportState(STATE_PAUSED);
        }
    }

    /**
     * The player is reset; unless the listener handles the error, playing stops.
     */
    private synchronized void onPlayerError(int what, int extra) {
        mPrepared = false;
        mPlayWhenPrepared = false;
        // Reset returns the player to idle, so the next play() can load again; rePlay then reloads
        // mCurPath.
        mPlayer.reset();
        boolean handled = false;
        try {
            handled = mListener != null && mListener.onError(what, extra);
        } catch (RemoteException e) {
            Log.e(TAG, "onError", e);
        }
        if (!handled) {
            reportState(STATE_PAUSED);
        }
    }

    private void reportState(int state) {
        if (mListener != null) {
            try {
                mListener.onPlayStateChanged(state);
            } catch (RemoteException e) {
                Log.e(TAG, "onPlayStateChanged", e);
            }
        }
    }

    private void reportFileChanged(String path) {
        if (mListener != null) {
            try {
                mListener.onFileChanged(path);
            } catch (RemoteException e) {
                Log.e(TAG, "onFileChanged", e);
            }
        }
    }
}
