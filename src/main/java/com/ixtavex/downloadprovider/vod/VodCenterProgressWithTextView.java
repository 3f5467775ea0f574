/*
 * Builds its children in code from every constructor, a text line above a horizontal bar, so it
 * needs no layout resource. init sets range, position and label together; setProgress and setText
 * then each update one part while a drag goes on. VodCenterProgressView reuses it for volume and
 * brightness with a localized label.
 */
package com.ixtavex.downloadprovider.vod;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Box in the middle of the video that shows the time a horizontal drag seeks to, as text and as
 * a bar.
 */
public class VodCenterProgressWithTextView extends LinearLayout {
	private TextView mTextView;
	private ProgressBar mProgressBar;

	public VodCenterProgressWithTextView(Context context) {
		super(context);
		// Each constructor ends here, so the children exist however the view is created or
		// inflated.
		initView();
	}

	public VodCenterProgressWithTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public VodCenterProgressWithTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
				getResources().getDisplayMetrics());
		setPadding(padding, padding, padding, padding);
		setBackgroundColor(0xAA000000);

		mTextView = new TextView(getContext());
		mTextView.setTextColor(Color.WHITE);
		mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		mTextView.setGravity(Gravity.CENTER);
		addView(mTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		// The horizontal style attribute is what makes this a bar; the plain constructor would
		// give an indeterminate spinning circle.
		mProgressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
		// A fixed 160dp bar width, converted to pixels for the screen density.
		int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160,
				getResources().getDisplayMetrics());
		LayoutParams lp = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
		// Half the box padding is used as the gap between the text and the bar.
		lp.topMargin = padding / 2;
		addView(mProgressBar, lp);
	}

	public void init(int progress, int max, String text) {
		// Max must be set before progress, because ProgressBar clamps progress to the current max:
		// a position of 5000 set under an old max of 100 would be cut to 100.
		mProgressBar.setMax(max);
		mProgressBar.setProgress(progress);
		mTextView.setText(text);
	}

	public void setProgress(int progress) {
		mProgressBar.setProgress(progress);
	}

	public void setText(String text) {
		mTextView.setText(text);
	}
}
