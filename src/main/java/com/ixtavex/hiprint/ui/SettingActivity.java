/*
 * Builds the settings screen once in onCreate. The notify switch is read from UDiskConfig there,
 * and the cache size is read again on every onResume. All clickable rows share the one onClick,
 * which dispatches by view id. The notify row flips the check box and stores 1 or 0. The cache row
 * clears the cache, re-reads the size and then shows a success toast. The remaining rows run the
 * update check or open the feedback and WiFi screens.
 */
package com.ixtavex.hiprint.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dm.xunlei.udisk.wificonnect.UDiskWiFiSettingsActivity;
import com.ixtavex.downloadprovider.commonutil.ConvertUtil;
import com.ixtavex.downloadprovider.commonview.XLToast;
import com.ixtavex.hiprint.BrothersApplication;
import com.ixtavex.hiprint.FileOperationHelper;
import com.ixtavex.hiprint.R;
import com.ixtavex.hiprint.UDiskConfig;

/**
 * Settings: the file operation notification switch (UDiskConfig.SHOW_NOTIFY_CONFIG, which
 * FileOperationService reads), the cache size and its clearing, the update check, feedback and
 * the device's WiFi settings.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

	private CheckBox mNotifyCheck;
	private TextView mCacheSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initUI();
	}

	private void initUI() {
		findViewById(R.id.titlebar_left).setOnClickListener(this);
		((TextView) findViewById(R.id.titlebar_title)).setText(R.string.setting_title);

		mNotifyCheck = (CheckBox) findViewById(R.id.setting_notify_check);
		mCacheSize = (TextView) findViewById(R.id.setting_cache_size);
		// Same key and default as FileOperationService.isNotifyAllowed: on unless 0 was stored.
		mNotifyCheck.setChecked(UDiskConfig.getInstance().getInt(UDiskConfig.SHOW_NOTIFY_CONFIG, 1) == 1);

		// Listeners go on the whole rows, and onClick tells the rows apart by their ids.
		findViewById(R.id.setting_notify_layout).setOnClickListener(this);
		findViewById(R.id.setting_cache_layout).setOnClickListener(this);
		findViewById(R.id.setting_update_layout).setOnClickListener(this);
		findViewById(R.id.setting_feedback_layout).setOnClickListener(this);
		findViewById(R.id.setting_wifi_layout).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The cache grows while other screens download, so the size is read again on each return.
		showCacheSize();
	}

	private void showCacheSize() {
		mCacheSize.setText(ConvertUtil.convertFileSize(FileOperationHelper.getCacheSize(), 2));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left:
			finish();
			break;
		case R.id.setting_notify_layout: {
			// The new value comes from the box's current state. A checked box gives show false, so
			// 0 is stored and FileOperationService then finds notification off.
			boolean show = !mNotifyCheck.isChecked();
			mNotifyCheck.setChecked(show);
			UDiskConfig.getInstance().setInt(UDiskConfig.SHOW_NOTIFY_CONFIG, show ? 1 : 0);
			break;
		}
		case R.id.setting_cache_layout:
			// The label is refreshed right after clearing, so it matches without waiting for the
			// next onResume.
			FileOperationHelper.clearCache();
			showCacheSize();
			XLToast.showToast(getApplicationContext(), XLToast.XLToastType.XLTOAST_TYPE_SUC,
					getString(R.string.setting_cache_cleared));
			break;
		case R.id.setting_update_layout:
			BrothersApplication.doUpdateChk(this);
			break;
		case R.id.setting_feedback_layout:
			startActivity(new Intent(this, FeedBackActivity.class));
			break;
		case R.id.setting_wifi_layout:
			startActivity(new Intent(this, UDiskWiFiSettingsActivity.class));
			break;
		default:
			break;
		}
	}
}
