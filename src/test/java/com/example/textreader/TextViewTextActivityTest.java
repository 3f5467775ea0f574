/*
 * Opens TextViewTextActivity as the demo starts it, with no extras, and checks what its content
 * view shows. The first test checks that the bundled text appears with each word on its own line.
 * The second checks that an upward drag on an 800dp-tall screen leaves the short text at the top.
 */
package com.example.textreader;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class TextViewTextActivityTest {

	@Test
	public void showsTheAssetsTextOneWordALine() {
		// as the demo MainActivity.testTextView starts it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TextViewTextActivity.class);
		// setup() runs the whole start-up, so the text is in place when the view is read.
		TextViewTextActivity a = Robolectric.buildActivity(TextViewTextActivity.class, intent).setup().get();
		assertEquals("Once\nupon\na\ntime\nthere\nwas\na\nlittle\nreader\nthat\nshowed\nevery\nword\non\nits\nown\nline.",
				((TextView) a.findViewById(R.id.content)).getText().toString());
	}

	/**
	 * The 800dp height gives the content view room for all the text, so the drag below should find
	 * nothing to scroll.
	 */
	@Test
	@Config(qualifiers = "h800dp")
	public void shortTextStaysAtTheTopWhenScrolledDown() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TextViewTextActivity.class);
		TextViewTextActivity a = Robolectric.buildActivity(TextViewTextActivity.class, intent).setup().get();
		TextView content = (TextView) a.findViewById(R.id.content);
		// the finger goes up: the text scrolls down
		long t = SystemClock.uptimeMillis();
		// Down at y=300, then move and up at y=200: a 100-pixel upward drag, after which the
		// scroll offset must still be 0.
		content.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		content.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
		content.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 200, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, content.getScrollY());
	}
}
