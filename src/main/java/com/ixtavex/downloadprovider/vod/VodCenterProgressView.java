package com.ixtavex.downloadprovider.vod;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixtavex.hiprint.R;

/**
 * Box in the middle of the video that shows what a drag on the video changes (volume or
 * brightness) and its level.
 */
public class VodCenterProgressView extends LinearLayout {

	public enum CenterProgressType {
		Volume,
		Brightness,
	}

	private TextView mTypeView;
	private ProgressBar mProgressBar;

	public VodCenterProgressView(Context context) {
		super(context);
		initView();
	}

	public VodCenterProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public VodCenterProgressView(Context context, AttributeSet attrs, int defStyle) {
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

		mTypeView = new TextView(getContext());
		mTypeView.setTextColor(Color.WHITE);
		mTypeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		mTypeView.setGravity(Gravity.CENTER);
		addView(mTypeView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		mProgressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
		int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 140,
				getResources().getDisplayMetrics());
		LayoutParams lp = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
		lp.topMargin = padding / 2;
		addView(mProgressBar, lp);
	}

	public void init(CenterProgressType type, int progress, int max) {
		mTypeView.setText(type == CenterProgressType.Brightness ? R.string.vod_center_brightness
				: R.string.vod_center_volume);
		mProgressBar.setMax(max);
		mProgressBar.setProgress(progress);
	}

	public void setProgress(int progress) {
		mProgressBar.setProgress(progress);
	}
}
