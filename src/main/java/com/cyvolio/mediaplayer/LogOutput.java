package com.cyvolio.mediaplayer;

import android.util.Log;

/**
 * Log output of the player library.
 */
public class LogOutput
{
	/**
	 * Debug level; err writes at error level. Both go to the Android log under tag.
	 */
	public static void log(String tag, String msg)
	{
		Log.d(tag, msg);
	}

	public static void err(String tag, String msg)
	{
		Log.e(tag, msg);
	}
}
