package com.ixtavex.downloadprovider.androidutil;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Message ids unique in the process, and a Handler that passes its messages to a listener.
 */
public class HandlerUtil {

    /** Ids start above the small literals some handlers use (e.g. 5000, 10004, 20008). */
    private static final AtomicInteger sNextId = new AtomicInteger(0x10000);

    /**
     * Each call returns a new id, so Message.what values taken in static initialisers never clash.
     */
    public static int generateId() {
        // getAndIncrement is atomic, so static initialisers running on different threads still get
        // distinct ids: 0x10000, 0x10001, and so on.
        return sNextId.getAndIncrement();
    }

    public interface MessageListener {
        void handleMessage(Message msg);
    }

    /**
     * Bound to the main looper, so it may be created on any thread. A null listener drops the
     * messages.
     */
    public static class StaticHandler extends Handler {
        private final MessageListener mListener;

        public StaticHandler(MessageListener listener) {
            // On the main looper, handleMessage always runs on the UI thread, whatever thread
            // built the handler.
            super(Looper.getMainLooper());
            // The listener is held strongly, so it stays reachable while this handler or any of
            // its queued messages is.
            mListener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            if (mListener != null) {
                mListener.handleMessage(msg);
            }
        }
    }
}
