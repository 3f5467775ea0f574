package com.dm.MusicPlayer;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * What the music service reports. The service runs in the app's process and calls it directly,
 * so asBinder() is never used.
 */
public interface MusicConnectListener extends IInterface {
    /** 2: playing, 3: paused or stopped. */
    void onPlayStateChanged(int state) throws RemoteException;

    /** A new file starts loading. */
    void onFileChanged(String path) throws RemoteException;

    /** True when the listener handled the error; otherwise the service stops. */
    boolean onError(int what, int extra) throws RemoteException;

    /** True when the listener handled the end of the track; otherwise the play mode decides what comes next. */
    boolean onCompletion() throws RemoteException;
}
