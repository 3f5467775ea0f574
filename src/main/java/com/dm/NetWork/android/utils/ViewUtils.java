package com.dm.NetWork.android.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public class ViewUtils {

	/** Inflates a layout with no parent; the caller adds it where it belongs. */
	public static View getLayoutFromRes(Context context, int layoutResId) {
		// With no parent, the root's layout_ attributes are not applied.
		return LayoutInflater.from(context).inflate(layoutResId, null);
	}
}
