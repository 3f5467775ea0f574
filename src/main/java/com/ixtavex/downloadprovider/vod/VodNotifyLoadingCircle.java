/*
 * Builds an indeterminate spinner above a hint line in code from every constructor. Its visibility
 * is its only shown state: show and hide switch between VISIBLE and GONE, and isShowing reads that
 * back. The hint text can be changed while the spinner is visible.
 */
package com.ixtavex.downloadprovider.vod;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Spinner with a hint line in the middle of the video, shown while the player buffers.
 */
public class VodNotifyLoadingCircle extends LinearLayout {
	private TextView mHintView;

	public VodNotifyLoadingCircle(Context context) {
		super(context);
		initView();
	}

	public VodNotifyLoadingCircle(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public VodNotifyLoadingCircle(Context context, AttributeSet attrs, int defStyle) {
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

		// The default ProgressBar style spins without any progress value, so no reference to it is
		// kept.
		addView(new ProgressBar(getContext()), new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		mHintView = new TextView(getContext());
		mHintView.setTextColor(Color.WHITE);
		mHintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		mHintView.setGravity(Gravity.CENTER);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.topMargin = padding / 2;
		addView(mHintView, lp);
	}

	public boolean isShowing() {
		// INVISIBLE counts as not showing, as GONE does.
		return getVisibility() == View.VISIBLE;
	}

	public void setProHintStr(String hint) {
		mHintView.setText(hint);
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		// GONE rather than INVISIBLE, so the hidden box takes no layout space.
		setVisibility(View.GONE);
	}
}
