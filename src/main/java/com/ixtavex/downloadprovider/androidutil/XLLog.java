package com.ixtavex.downloadprovider.androidutil;

import android.util.Log;

/**
 * Static logger over android.util.Log; every method takes a tag and a message. log() writes at
 * debug level.
 */
public class XLLog {

    /**
     * String.valueOf turns a null msg into the text "null", so callers may pass null to every
     * method here.
     */
    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }
}
