/*
 * Holds activities in one static list that lives as long as the process; add appends, and
 * duplicates are kept.
 */
package com.norvinia.util;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the reader's activities.
 */
public class ActivityManager {

	private static List<Activity> activityList = new LinkedList<Activity>();

	public static void add(Activity activity) {
		activityList.add(activity);
	}
}
