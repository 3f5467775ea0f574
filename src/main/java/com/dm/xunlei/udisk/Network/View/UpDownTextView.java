/*
 * Inflates the two-text layout in each constructor and adds it as this view's only child; setTitle
 * and setSummary then write straight into its two TextViews.
 */
package com.dm.xunlei.udisk.Network.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dm.NetWork.android.utils.ViewUtils;
import com.dm.xunlei.udisk.wificonnect.R;

/**
 * A title above its summary (one line of the AP info: security, MAC).
 */
public class UpDownTextView extends LinearLayout {

	private TextView mTitle;
	private TextView mSummary;

	public UpDownTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public UpDownTextView(Context context) {
		super(context);
		initView(context);
	}

	/**
	 * Both constructors call this, so mTitle and mSummary are set before any setter runs; the
	 * setters rely on the layout holding tvTitle and tvSummary.
	 */
	private void initView(Context context) {
		View mView = ViewUtils.getLayoutFromRes(context, R.layout.dm_lib_wifi_ap_info_title_and_summary);
		mTitle = (TextView) mView.findViewById(R.id.tvTitle);
		mSummary = (TextView) mView.findViewById(R.id.tvSummary);
		// Full width, height wrapped to the two texts.
		addView(mView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	public void setSummary(String summary) {
		mSummary.setText(summary);
	}
}
