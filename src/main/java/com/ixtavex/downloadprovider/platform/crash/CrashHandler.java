package com.ixtavex.downloadprovider.platform.crash;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * The process's handler of uncaught exceptions: it writes the stack trace to
 * files/crash/crash-<time>.log, tells the listener, and, unless the listener returns true (handled),
 * passes the exception on to the handler that was in place before, which ends the process.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    public interface OnCrashListener {
        /** crashFilePath is null when the log could not be written. True: the crash is handled. */
        boolean onCrash(String crashFilePath, Throwable e, CrashHandler h);
    }

    private static final CrashHandler sInstance = new CrashHandler();

    private Context mContext;
    private OnCrashListener mListener;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    public static CrashHandler getInstance() {
        return sInstance;
    }

    private CrashHandler() {
    }

    /** Installs this handler once; a later call only replaces the context and listener. */
    public void init(Context context, OnCrashListener listener) {
        // The application context is kept, so a crash handler never holds an activity.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mListener = listener;
        // Without this check a second init would store this handler as the previous one, and
        // uncaughtException would call itself.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        String path = writeCrashFile(thread, e);
        boolean handled = mListener != null && mListener.onCrash(path, e, this);
        // With no previous handler, nothing here ends the process.
        if (!handled && mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, e);
        }
    }

    private String writeCrashFile(Thread thread, Throwable e) {
        File dir = new File(mContext.getFilesDir(), "crash");
        dir.mkdirs();
        File file = new File(dir, "crash-" + System.currentTimeMillis() + ".log");
        PrintWriter out = null;
        try {
            out = new PrintWriter(new FileWriter(file));
            out.println("thread: " + thread.getName());
            e.printStackTrace(out);
            return file.getAbsolutePath();
        } catch (IOException ioe) {
            return null;
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }
}
