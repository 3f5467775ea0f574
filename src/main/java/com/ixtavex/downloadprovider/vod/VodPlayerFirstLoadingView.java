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
 * Cover over the video until it first plays: the title, a spinner with the loading percent, and
 * in its place an error text when the video cannot be played.
 */
public class VodPlayerFirstLoadingView extends LinearLayout {

	/**
	 * Handed to init by the caller of VodPlayerView.showFirstLoading; it may be null.
	 */
	public interface FirstLoadingInfoListener {
	}

	private TextView mTitleView;
	private ProgressBar mProgressBar;
	private TextView mPercentView;
	private TextView mCenterTextView;

	public VodPlayerFirstLoadingView(Context context) {
		super(context);
		initView();
	}

	public VodPlayerFirstLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public VodPlayerFirstLoadingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	/**
	 * Children stack top to bottom in the order added: title, spinner, percent, then the error
	 * text.
	 */
	private void initView() {
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.BLACK);
		// The cover takes the touches, so nothing behind it reacts while it is up.
		setClickable(true);

		mTitleView = createText(18);
		addView(mTitleView);
		mProgressBar = new ProgressBar(getContext());
		addView(mProgressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		mPercentView = createText(14);
		addView(mPercentView);
		mCenterTextView = createText(16);
		// Hidden until showCenterText; init hides it again for the next load.
		mCenterTextView.setVisibility(View.GONE);
		addView(mCenterTextView);
	}

	private TextView createText(int sp) {
		TextView tv = new TextView(getContext());
		tv.setTextColor(Color.WHITE);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
		tv.setGravity(Gravity.CENTER);
		// 8 dp in pixels, truncated: at density 2.0 that is 16 px.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
				getResources().getDisplayMetrics());
		tv.setPadding(padding, padding, padding, padding);
		return tv;
	}

	/**
	 * Starts a new load: no error text, no percent yet. The listener is not kept: nothing is
	 * reported to it.
	 */
	public void init(FirstLoadingInfoListener listener) {
		mCenterTextView.setVisibility(View.GONE);
		// Empty rather than "0%" until the first setLoadingProgress.
		mPercentView.setText("");
	}

	public void setTitleText(String title) {
		mTitleView.setText(title);
	}

	/**
	 * The spinner and its percent show together; the error text replaces them.
	 */
	public void setProgressBarVisible(boolean visible) {
		mProgressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
		mPercentView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public boolean isProgressBarVisible() {
		// Only the spinner is read; setProgressBarVisible keeps the percent in step with it.
		return mProgressBar.getVisibility() == View.VISIBLE;
	}

	public void showCenterText(String text) {
		mCenterTextView.setText(text);
		// The spinner is left as it is; setProgressBarVisible(false) hides it and its percent.
		mCenterTextView.setVisibility(View.VISIBLE);
	}

	public void setLoadingProgress(int percent) {
		// Shown as given, for example 42 gives "42%"; init clears it.
		mPercentView.setText(percent + "%");
	}
}
