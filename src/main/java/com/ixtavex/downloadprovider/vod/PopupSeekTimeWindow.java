/*
 * Uses a styled TextView as the popup's whole content, measures it without limits and sizes the
 * window to that. Each new text is measured again and the window can only widen; its height is
 * never changed after construction. Showing and positioning are left to the caller, which can read
 * the measured size through getViewWidth and getViewHeight.
 */
package com.ixtavex.downloadprovider.vod;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Small popup over the video seek bar's thumb that shows the time being sought to.
 */
public class PopupSeekTimeWindow extends PopupWindow {
	private TextView mTimeView;

	public PopupSeekTimeWindow(Context context) {
		super(context);
		mTimeView = new TextView(context);
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
				context.getResources().getDisplayMetrics());
		mTimeView.setPadding(padding, padding / 2, padding, padding / 2);
		mTimeView.setGravity(Gravity.CENTER);
		mTimeView.setTextColor(Color.WHITE);
		mTimeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		mTimeView.setBackgroundColor(0xCC000000);
		// Sample text, so the first measure gives the size of an hh:mm:ss time rather than that of
		// an empty view.
		mTimeView.setText("00:00:00");
		// Measured before the popup holds it, so it needs layout params of its own.
		mTimeView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(mTimeView);
		// Transparent, so only the text view's own background is seen.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Not touchable, so touches pass through to the seek bar beneath while it is dragged.
		setTouchable(false);
		setFocusable(false);
		// Must come before setWidth and setHeight, which read the measured size.
		measure();
		setWidth(getViewWidth());
		setHeight(getViewHeight());
	}

	private void measure() {
		// UNSPECIFIED in both directions gives the text's natural, unwrapped size.
		mTimeView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
	}

	public int getViewWidth() {
		return mTimeView.getMeasuredWidth();
	}

	public int getViewHeight() {
		return mTimeView.getMeasuredHeight();
	}

	public void setTimeText(String text) {
		mTimeView.setText(text);
		measure();
		// Grows only: a window 100 px wide stays 100 px when a narrower text measures 80 px.
		if (getViewWidth() > getWidth()) {
			setWidth(getViewWidth());
		}
	}
}
