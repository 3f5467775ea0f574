/*
 * Shows the activity_main layout as this activity's whole screen when it is created.
 */
package com.example.musicplayerlibrary;

import android.app.Activity;
import android.os.Bundle;

public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
	}

}
