package com.ixtavex.downloadprovider.commonutil;

import java.util.Calendar;

public class DateUtil {

	/**
	 *
	 currentT 当前日期
	 compareT 要比较的日期
	 */
	public static boolean isToday(long currentT, long compareT) {
		// Days compare in the default time zone, so the answer can change with the device zone.
		Calendar now = Calendar.getInstance();
		now.setTimeInMillis(currentT);
		Calendar date = Calendar.getInstance();
		date.setTimeInMillis(compareT);
		return now.get(Calendar.YEAR) == date.get(Calendar.YEAR)
				&& now.get(Calendar.MONTH) == date.get(Calendar.MONTH)
				&& now.get(Calendar.DAY_OF_MONTH) == date.get(Calendar.DAY_OF_MONTH);
	}
	
	/**
	 *
	 currentT 当前日期
	 compareT 要比较的日期
	 */
	public static boolean isYestoday(long currentT, long compareT) {
		// Shifts back one calendar day, so a daylight saving change in between does not move the
		// shifted time to another day.
		Calendar yesterday = Calendar.getInstance();
		yesterday.setTimeInMillis(currentT);
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		currentT = yesterday.getTimeInMillis();
		return isToday(currentT,compareT);
	}
}
