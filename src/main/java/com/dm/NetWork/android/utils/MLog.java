package com.dm.NetWork.android.utils;

import android.util.Log;

/**
 * Log wrapper of the WiFi module. The first argument is a tag, or the object that logs, whose
 * class name becomes the tag.
 */
public class MLog {

	public static void d(Object owner, String msg) {
		Log.d(tag(owner), msg);
	}

	public static void i(Object owner, String msg) {
		Log.i(tag(owner), msg);
	}

	public static void e(Object owner, String msg) {
		Log.e(tag(owner), msg);
	}

	private static String tag(Object owner) {
		if (owner instanceof String) {
			return (String) owner;
		}
		// A null owner gives an empty tag; any other object gives its full class name with
		// package.
		return owner == null ? "" : owner.getClass().getName();
	}
}
