/*
 * Draws a gray rectangle as wide as the view that slides down a vertical track as progress grows
 * from 0 to max. onMeasure records the view size. getThumbHeight sizes the thumb as height/max,
 * but never below minThumbHeight. getThumbBottom places its lower edge at progress*height/max,
 * pushed down to at least one thumb height. getThumbTop subtracts the height and clamps at 0. When
 * max is 0, the thumb fills the whole view.
 */
package com.norvinia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

/**
 * Only invalidates when using setProgress(int progress)!
 */
public class SimpleProgressBar extends View {
	
	/**
	 * Floor for the thumb height in pixels, set to MIN_THUMB_HEIGHT by initView.
	 */
	private int minThumbHeight;
	private int color;
	
	private static final int MIN_THUMB_HEIGHT = 20;
	
	public SimpleProgressBar(Context context) {
		super(context);
		initView(context);
	}
	
	public SimpleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public SimpleProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private Context context;
	private int viewHeight;
	private int viewWidth;
	/**
	 * The 0 default makes onDraw fill the full view until setMax is called.
	 */
	private int max;
	private int progress;
	
	private void initView(Context context) {
		this.context = context;
		setMinThumbHeight(MIN_THUMB_HEIGHT);
		setColor(0xffa9a9a9);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The raw spec sizes are kept, not the measured size, so they drive the thumb math.
		viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		viewHeight = MeasureSpec.getSize(heightMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	public int getViewHeight() {
		return viewHeight;
	}
	public void setViewHeight(int viewHeight) {
		this.viewHeight = viewHeight;
	}
	public int getViewWidth() {
		return viewWidth;
	}
	public void setViewWidth(int viewWidth) {
		this.viewWidth = viewWidth;
	}
	public int getMax() {
		return max;
	}
	public void setMax(int max) {
		this.max = max;
	}
	public int getProgress() {
		return progress;
	}
	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}
	
	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getMinThumbHeight() {
		return minThumbHeight;
	}

	public void setMinThumbHeight(int minThumbHeight) {
		this.minThumbHeight = minThumbHeight;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Paint thumbPaint = new Paint();
		// Color defaults to opaque gray from initView.
		thumbPaint.setColor(this.getColor());
		thumbPaint.setTypeface(Typeface.DEFAULT);
		thumbPaint.setAntiAlias(true);
		Rect r = getThumbRect();
		Log.d("", "Rect = "+r.toString());
		canvas.drawRect(r, thumbPaint);
	}
	
	private Rect getThumbRect() {
		Rect r = new Rect(0, 0, 0, 0);
		r.left = 0;
		r.right = getViewWidth();
		r.top = getThumbTop();
		r.bottom = getThumbBottom();
		return r;
	}
	
	/**
	 * determine whether thumbTop is out of track top.
	 * @return thumb top
	 */
	private int getThumbTop() {
		int thumbTop;
		// For height 400, max 10 and progress 5, the bottom is 200 and the height is 40, giving a
		// top of 160.
		thumbTop = getThumbBottom() - getThumbHeight();
		// Keeps the thumb inside the track when the minimum height exceeds the bottom position.
		if (thumbTop < 0)
			thumbTop = 0;
		return thumbTop;
	}
	/**
	 * Thumb height proportional to track side but no less than the min thumb height
	 * @return thumb height
	 */
	private int getThumbHeight() {
		int thumbHeight;
		int max = getMax();
		int h = getViewHeight();
		if (max != 0) {
			// Integer division: a height of 400 with max 100 gives 4, which is then raised to 20.
			thumbHeight = h / max;
			thumbHeight = (thumbHeight>getMinThumbHeight()) ? thumbHeight : getMinThumbHeight();
		} else {
			thumbHeight = getViewHeight();
		}
		return thumbHeight;
	}
	/**
	 * determine whether thumbBottom is out of track bottom.
	 * @return thumbBottom
	 */
	private int getThumbBottom() {
		int thumbBottom;
		int h = getViewHeight();
		int max = getMax();
		int p = getProgress();
		if (max != 0) {
			// The multiplication is done before the division so that small progress values are not
			// truncated to zero.
			thumbBottom = p * h / max;
			// At progress 0 the bottom becomes one thumb height, so the thumb sits flush at the
			// top rather than collapsing.
			thumbBottom = (thumbBottom > getThumbHeight()) ? thumbBottom : getThumbHeight();
		} else {
			thumbBottom = getViewHeight();
		}
		return thumbBottom;
	}
	
	/**
	 * 
	 * @return spare space of the track.
	 */
	private int getValidatePlace() {
		// Gives the free track length, for example 400 - 40 = 360.
		return getViewHeight() - getThumbHeight();
	}
}
