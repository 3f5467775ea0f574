/*
 * Shortcuts that send debug, info and error messages to the Android log under one fixed tag.
 */
package com.norvinia.util;

import android.util.Log;

public class L {

	public static final String TAG = "DiandiReader:";
	
	public static void d(String msg){
		Log.d(TAG, msg);
	}
	
	public static void i(String msg){
		Log.i(TAG, msg);
	}
	
	public static void e(String msg){
		Log.e(TAG, msg);
	}
}
