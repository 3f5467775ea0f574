package com.ixtavex.downloadprovider.vod;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Touch listener of the player area. A touch listener there would swallow the clicks, so this
 * one takes every touch, hands it on to the dispatcher listener (drags) and reports a touch that
 * ends where it began as a tap.
 */
public class TouchListenerProxy implements View.OnTouchListener {

	public interface ProxyTouchListener {
		/** Every touch event on the player area; return value is ignored. */
		public boolean onTouch(View v, MotionEvent event);

		/** A touch that ended without moving further than the touch slop. */
		public void onClick(View v);
	}

	private ProxyTouchListener mDispatcherTouchListener;
	private float mDownX;
	private float mDownY;
	private boolean mMoved;

	public TouchListenerProxy() {
	}

	public void setDispatcherTouchListener(ProxyTouchListener listener) {
		mDispatcherTouchListener = listener;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The slop is in pixels for this view's display, read on each event.
		int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDownY = event.getY();
			mMoved = false;
			break;
		case MotionEvent.ACTION_MOVE:
		// UP is checked too, so a last jump past the slop in the final event still counts as a
		// drag.
		case MotionEvent.ACTION_UP:
			if (Math.abs(event.getX() - mDownX) > slop || Math.abs(event.getY() - mDownY) > slop) {
				mMoved = true;
			}
			break;
		}
		if (mDispatcherTouchListener != null) {
			mDispatcherTouchListener.onTouch(v, event);
			// For the same UP, onClick comes after onTouch.
			if (event.getAction() == MotionEvent.ACTION_UP && !mMoved) {
				mDispatcherTouchListener.onClick(v);
			}
		}
		// Always true, so this view keeps getting MOVE and UP after DOWN.
		return true;
	}
}
