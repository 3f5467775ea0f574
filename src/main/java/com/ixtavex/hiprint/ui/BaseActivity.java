/*
 * Reports each pause and resume to DMStatistics after the framework's own handling, so every
 * activity that extends this one is tracked.
 */
package com.ixtavex.hiprint.ui;

import android.app.Activity;

import com.ixtavex.statistics.DMStatistics;

public class BaseActivity extends Activity{

	@Override
	protected void onPause() {
		super.onPause();
		DMStatistics.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		DMStatistics.onResume(this);
	}
	
	

}
