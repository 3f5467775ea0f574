package com.example.textreader;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TextViewTextActivityTest {

	@Test
	public void showsTheAssetsTextOneWordALine() {
		// as the demo MainActivity.testTextView starts it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TextViewTextActivity.class);
		TextViewTextActivity a = Robolectric.buildActivity(TextViewTextActivity.class, intent).setup().get();
		assertEquals("Once\nupon\na\ntime\nthere\nwas\na\nlittle\nreader\nthat\nshowed\nevery\nword\non\nits\nown\nline.",
				((TextView) a.findViewById(R.id.content)).getText().toString());
	}
}
