/*
 * Stand-in for Umeng Analytics' com.umeng.analytics.MobclickAgent (a closed SDK that cannot be
 * had, reporting to Umeng's servers): the screen resume/pause calls the app makes. Nothing is
 * sent anywhere; the calls are logged.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	public static void onResume(Context context) {
		Log.d(TAG, "onResume " + context.getClass().getName());
	}

	public static void onPause(Context context) {
		Log.d(TAG, "onPause " + context.getClass().getName());
	}
}
