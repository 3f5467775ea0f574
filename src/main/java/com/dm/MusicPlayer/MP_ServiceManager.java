package com.dm.MusicPlayer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.List;

/**
 * The app's handle on the music service (MusicPlayerService, in the app's process): connects to
 * it, and forwards the player calls. Before the service is connected the queries answer "nothing
 * playing" and the play mode and listener are kept until it connects.
 */
public class MP_ServiceManager {
    private final Context mContext;
    private IOnServiceConnectComplete mConnectComplete;
    private MusicConnectListener mListener;
    private int mPlayMode = MusicPlayerService.MODE_IN_SEQUENCE;
    private volatile MusicPlayerService mService;
    private boolean mBound = false;

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The cast holds because the service runs in this process and its onBind returns a
            // LocalBinder.
            MusicPlayerService service = ((MusicPlayerService.LocalBinder) binder).getService();
            // The kept mode and listener go in before mService is published, so no caller sees an
            // unconfigured service.
            service.setPlayMode(mPlayMode);
            service.setListener(mListener);
            mService = service;
            if (mConnectComplete != null) {
                mConnectComplete.onServiceConnectCompleted();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Later calls fall back to the kept mode and the "nothing playing" answers.
            mService = null;
            if (mConnectComplete != null) {
                mConnectComplete.onServiceDisconnected();
            }
        }
    };

    public MP_ServiceManager(Context context) {
        // Binding through the application context lets the connection outlive the caller's
        // activity; the given context is used only when there is none.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setOnServiceConnectComplete(IOnServiceConnectComplete connectComplete) {
        mConnectComplete = connectComplete;
    }

    /** Binds the service; IOnServiceConnectComplete is told when it is connected. */
    public boolean connectService() {
        // False when the service cannot be bound; then no connection callback follows, and exit()
        // skips unbinding.
        mBound = mContext.bindService(new Intent(mContext, MusicPlayerService.class), mConnection,
                Context.BIND_AUTO_CREATE);
        return mBound;
    }

    /** Stops playing and unbinds the service. */
    public void exit() {
        // Each method reads the volatile field once, so a disconnect on another thread cannot null
        // it between the check and the call.
        MusicPlayerService service = mService;
        if (service != null) {
            service.exit();
        }
        // Unbinds only after a successful bind; unbindService throws IllegalArgumentException for
        // a connection that is not bound.
        if (mBound) {
            mContext.unbindService(mConnection);
            mBound = false;
        }
        // Unbinding does not call onServiceDisconnected, so mService is cleared here.
        mService = null;
    }

    public void setMusicConnectListener(MusicConnectListener listener) {
        // Kept so the listener reaches the service when it connects later.
        mListener = listener;
        MusicPlayerService service = mService;
        if (service != null) {
            service.setListener(listener);
        }
    }

    public void refreshMusicList(List<String> list) {
        MusicPlayerService service = mService;
        if (service != null) {
            service.refreshMusicList(list);
        }
    }

    /** 0 or 3: repeat the track, 1: the list in sequence, 2: random. */
    public void setPlayMode(int mode) {
        mPlayMode = mode;
        MusicPlayerService service = mService;
        if (service != null) {
            service.setPlayMode(mode);
        }
    }

    public int getPlayMode() {
        MusicPlayerService service = mService;
        return service != null ? service.getPlayMode() : mPlayMode;
    }

    /** Plays url (a file:// or http:// URL); false when it cannot be played. */
    public boolean play(String url) {
        MusicPlayerService service = mService;
        return service != null && service.play(url);
    }

    public boolean getIsPlaying() {
        MusicPlayerService service = mService;
        return service != null && service.isPlaying();
    }

    public void pause() {
        MusicPlayerService service = mService;
        if (service != null) {
            service.pause();
        }
    }

    /** Resumes after pause. */
    public void rePlay() {
        MusicPlayerService service = mService;
        if (service != null) {
            service.rePlay();
        }
    }

    /** False when there is no next track or it cannot be played. */
    public boolean playNext() {
        MusicPlayerService service = mService;
        return service != null && service.playNext();
    }

    /** In milliseconds; 0 when nothing is loaded. */
    public int getDuration() {
        MusicPlayerService service = mService;
        return service != null ? service.getDuration() : 0;
    }

    /** In milliseconds. */
    public int getCurPosition() {
        MusicPlayerService service = mService;
        return service != null ? service.getCurPosition() : 0;
    }

    public String getCurPlayPath() {
        MusicPlayerService service = mService;
        return service != null ? service.getCurPlayPath() : null;
    }

    /** percent: 0 to 100 of the track. */
    public void seekTo(int percent) {
        MusicPlayerService service = mService;
        if (service != null) {
            service.seekTo(percent);
        }
    }
}
