/*
 * Carries a device time value and zone as strings, and provides static helpers that turn a
 * millisecond epoch timestamp into text. getTimeString and getCurDate format in the default time
 * zone, getGMTString pins the zone to GMT+0, and getZoneString builds a GMT label from the local
 * offset at that instant. Each helper creates its own SimpleDateFormat, so no formatter is shared
 * between calls or threads.
 */
package com.dm.NetWork.airdevice.WebSetting.datastructures;

import android.util.Log;

import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

public class Time {
	/**
	 * <Time>
	 * <value>20141029143030</value>
	 * <zone>GMT+8</zone>
	 * </Time>
	 */
	private static final String TAG = "Time";
	public String value = null;
	public String zone = null;
	
	public Time() {
		
	}
	
	/**
	 * Stores both strings as given, without checking their format.
	 */
	public Time(String time, String zone) {
		this.value = time;
		this.zone = zone;
	}
	
	/**
	 * Formats in the default zone; for example, 0 gives 1970-01-01 00:00:00 only when that zone is
	 * UTC.
	 */
	public static String getTimeString(long mtime) {
		String result;
		DateFormat tformat = new java.text.SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date tdate = new Date(mtime);
		result = tformat.format(tdate);
		Log.i(TAG, "result = " + result);
		
		return result;
	}
	
	/**
	 * Setting the zone on the formatter makes the output independent of the device zone; for
	 * example, 0 always gives 1970-01-01 00:00:00.
	 */
	public static String getGMTString(long mtime) {
		DateFormat tformat = new java.text.SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date tdate = new Date(mtime);
		tformat.setTimeZone(TimeZone.getTimeZone("GMT+0"));
		return tformat.format(tdate);
	}
	
	public static String getZoneString(long mtime) {
		String GMT = "GMT+";
		
		Date tdate = new Date(mtime);
		// getTimezoneOffset gives the minutes to add to local time to reach UTC, which is negative
		// east of Greenwich, so negating it gives the east-positive offset. For example, -480
		// becomes 480.
		int zone = -1 * tdate.getTimezoneOffset();
		if (zone >= 0) {
			GMT = "GMT+";
		} else {
			// The sign goes into the text, and zone is made positive so the hour and minute
			// arithmetic below works.
			GMT = "GMT-";
			zone = zone * (-1);
		}
		
		// For example, 480 gives GMT+8:00 and 330 gives GMT+5:30; minutes are not zero-padded, so
		// a remainder under 10 prints as a single digit.
		if (zone % 60 == 0) {
			GMT += (zone / 60) + ":00";
		} else {
			GMT += (zone / 60) + ":" + (zone % 60);
		}
		
		Log.i(TAG, "GMT = " + GMT);
		
		return GMT;
	}
	
	/**
	 * Date only, in the default zone; for example, 0 in UTC gives 19700101.
	 */
	public static String getCurDate(long mtime) {
		DateFormat tformat = new java.text.SimpleDateFormat("yyyyMMdd");
		
		Date tdate = new Date(mtime);
		String s = tformat.format(tdate);
		Log.i(TAG, "result = " + s);
		return s;
	}
}
