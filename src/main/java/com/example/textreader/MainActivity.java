/*
 * A full-screen test screen that opens text files in SimpleTextReaderActivity, either from a local
 * path or from a URL. The file name comes from the edit field, and its suffix is checked against
 * FileHelper.allowTypeList. Each button handler builds an Intent with a path and extras, then
 * starts the reader or a text-view test activity.
 */
package com.example.textreader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.dm.NetWork.UDiskHost;
import com.norvinia.util.FileHelper;

import java.io.File;

public class MainActivity extends Activity {
	
	/**
	 * Bound in onCreate; giveLocal reads the file name typed here.
	 */
	EditText edit;
	/**
	 * Keeps the last name taken from the edit field; it starts empty.
	 */
	String filename = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_main);
		edit = (EditText) findViewById(R.id.edit);
		
		String path = getApplicationContext().getFilesDir().getAbsolutePath();
		Log.d("ra", path);
	}
	
	public void giveLocal(View view) {
		// If the field or its text is missing, the previous filename is kept, so the first call
		// would resolve to the folder itself.
		if (edit != null && edit.getText() != null)
			filename = edit.getText().toString();
		String preString = "/mnt/usbotg/";
		File file = new File(preString + filename);
		String fileType = FileHelper.getFileSuffix(file);
		// Unsupported suffixes stop here with a short toast, so the reader is never started for
		// them.
		if (!FileHelper.allowTypeList.contains(fileType)) {
			Toast.makeText(this, "暂不支持该格式", Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent();
			// Tells the reader to close when the storage is detached.
			intent.putExtra("exit_when_detached", true);
			intent.putExtra("filePath", file.getPath());
			intent.setClass(this, SimpleTextReaderActivity.class);
			startActivity(intent);
		}
	}
	
	public void giveWeb(View view) {
		// The reader gets a URL instead of a local path, together with a cache folder to store it
		// in.
		String url = UDiskHost.URL + "/1.txt";
		String path = getApplicationContext().getExternalFilesDir(null).getAbsolutePath();path = "/storage/sdcard0/aPath";
		Intent intent = new Intent();
		intent.putExtra("cachePath", path + "/alicehome");
		intent.putExtra("filePath", url);
		intent.setClass(this, SimpleTextReaderActivity.class);
		startActivity(intent);
	}
	
	public void testTextView(View view) {
		Intent intent = new Intent();
		intent.setClass(this, TextViewTextActivity.class);
		startActivity(intent);
	}
}
