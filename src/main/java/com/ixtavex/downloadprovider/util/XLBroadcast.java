/*
 * Keeps one static, lock-guarded listener list and one static receiver, and the list's size
 * decides when that receiver is attached to the context from AndroidConfig.getContext(): the first
 * register attaches it and the last unregister detaches it. Each storage broadcast is copied out
 * of the list and dispatched by action. Because no handler is given at registration, callbacks
 * arrive on the main thread.
 */
package com.ixtavex.downloadprovider.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ixtavex.downloadprovider.androidutil.AndroidConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes the system's storage card broadcasts on to registered listeners. One receiver, on the
 * application context (AndroidConfig.init), is registered with the first listener and
 * unregistered with the last.
 */
public class XLBroadcast {

    /** Override the events wanted; the defaults do nothing. */
    public static class XLBroadcastListener {
        public void onSDcardMounted(Intent intent) {
        }

        public void onSDcardUnmounted(Intent intent) {
        }

        /** MEDIA_REMOVED, MEDIA_BAD_REMOVAL and MEDIA_EJECT. */
        public void onSDcardRemoved(Intent intent) {
        }
    }

    /**
     * Touched only while holding its own monitor. Null and duplicates are never added, so its size
     * counts distinct listeners and drives attaching and detaching the receiver.
     */
    private static final List<XLBroadcastListener> sListeners = new ArrayList<XLBroadcastListener>();

    /**
     * A single instance for the process, so the object unregistered is the same one that was
     * registered.
     */
    private static final BroadcastReceiver sReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            List<XLBroadcastListener> listeners;
            synchronized (sListeners) {
                // Copied under the lock and called outside it, so a listener can register or
                // unregister from its callback without a ConcurrentModificationException and
                // without the lock held.
                listeners = new ArrayList<XLBroadcastListener>(sListeners);
            }
            for (XLBroadcastListener l : listeners) {
                if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
                    l.onSDcardMounted(intent);
                } else if (Intent.ACTION_MEDIA_UNMOUNTED.equals(action)) {
                    l.onSDcardUnmounted(intent);
                } else {
                    // The filter admits only five actions, so anything past the first two is
                    // EJECT, REMOVED or BAD_REMOVAL.
                    l.onSDcardRemoved(intent);
                }
            }
        }
    };

    public static void registerBroadcastListener(XLBroadcastListener listener) {
        synchronized (sListeners) {
            // Null and repeat registrations return early, so one unregister always undoes one
            // register of the same listener.
            if (listener == null || sListeners.contains(listener)) {
                return;
            }
            sListeners.add(listener);
            // Only the step from zero to one listener registers the receiver; later adds share it.
            if (sListeners.size() == 1) {
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
                filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
                filter.addAction(Intent.ACTION_MEDIA_EJECT);
                filter.addAction(Intent.ACTION_MEDIA_REMOVED);
                filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
                // Media broadcasts carry a file: URI as data, and a filter without a data scheme
                // would match none of them.
                filter.addDataScheme("file");
                AndroidConfig.getContext().registerReceiver(sReceiver, filter);
            }
        }
    }

    public static void unregisterBroadcastListener(XLBroadcastListener listener) {
        synchronized (sListeners) {
            // remove returns false for an unknown or null listener, so such a call never detaches.
            // The receiver goes only when the list becomes empty, mirroring the register at size
            // one.
            if (sListeners.remove(listener) && sListeners.isEmpty()) {
                AndroidConfig.getContext().unregisterReceiver(sReceiver);
            }
        }
    }
}
