package com.ixtavex.downloadprovider.vod;

import android.content.Context;
import android.util.AttributeSet;

import com.ixtavex.hiprint.R;

/**
 * Box in the middle of the video that shows what a drag on the video changes (volume or
 * brightness) and its level.
 */
public class VodCenterProgressView extends VodCenterProgressWithTextView {

	public enum CenterProgressType {
		Volume,
		Brightness,
	}

	public VodCenterProgressView(Context context) {
		super(context);
	}

	public VodCenterProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VodCenterProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void init(CenterProgressType type, int progress, int max) {
		// Every type other than Brightness shows the volume label.
		init(progress, max, getContext().getString(type == CenterProgressType.Brightness
				? R.string.vod_center_brightness : R.string.vod_center_volume));
	}
}
