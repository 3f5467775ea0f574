package com.ixtavex.hiprint.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The grid of one picture group (layout picture_group). It sits in a row of the photo tab's
 * list, which measures its rows with no height limit; a plain GridView then shows only its
 * first row, so this one is always as tall as all its rows.
 */
public class GroupGridView extends GridView {

	public GroupGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// MAX_VALUE >> 2 is the largest size a MeasureSpec holds, since its top two bits carry the
		// mode; AT_MOST lets all rows fit.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
