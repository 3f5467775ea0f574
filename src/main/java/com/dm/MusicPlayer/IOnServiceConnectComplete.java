package com.dm.MusicPlayer;

/**
 * Told by MP_ServiceManager when the music service is bound and when it goes away.
 */
public interface IOnServiceConnectComplete {
    void onServiceConnectCompleted();

    /**
     * Called when the connection is lost, not on exit(): unbinding does not report a disconnect.
     */
    void onServiceDisconnected();
}
