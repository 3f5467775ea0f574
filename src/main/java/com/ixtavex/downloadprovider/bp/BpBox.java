package com.ixtavex.downloadprovider.bp;

import android.os.Handler;

import com.ixtavex.downloadprovider.bp.url.BpFuture;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base of the protocol boxes: a box is given its request (a BpFuture, e.g. a BpDataLoader) and
 * runs it on a worker thread, since the loaders block. The request's own listener reports the
 * outcome; the box keeps its status and an id for the run.
 */
public class BpBox {

    public static final int STATUS_IDLE = 0;
    public static final int STATUS_RUNNING = 1;
    public static final int STATUS_SUCCESS = 3;
    public static final int STATUS_FAILED = 4;

    /**
     * A cached pool gives each blocking request a thread and reuses idle ones. The number of
     * concurrent requests is not limited.
     */
    private static final ExecutorService sWorkers = Executors.newCachedThreadPool();
    private static final AtomicInteger sNextRunnerId = new AtomicInteger(1);

    protected Object mUserData;
    /**
     * volatile, so a status set on one thread is seen on others.
     */
    private volatile int mStatus = STATUS_IDLE;
    /**
     * All boxes share one counter, so every box in the process has a different run id, starting at
     * 1.
     */
    private final int mRunnerId = sNextRunnerId.getAndIncrement();
    private BpFuture mFuture;

    public BpBox(Handler responder, Object userData) {
        mUserData = userData;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    public int getRunnerId() {
        return mRunnerId;
    }

    public void setBpFuture(BpFuture future) {
        mFuture = future;
    }

    /**
     * Starts box's request on a worker thread and returns 0 at once; -1 when the box has no
     * request.
     */
    public int runBox(BpBox box) {
        // Works on box's request and status, not on this box's own.
        final BpFuture future = box.mFuture;
        if (future == null) {
            return -1;
        }
        box.setStatus(STATUS_RUNNING);
        // Returns before the request runs; the outcome comes only through the request's own
        // listener.
        sWorkers.execute(future);
        return 0;
    }
}
