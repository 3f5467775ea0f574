/*
 * Shows the device's settings menu with an access-point entry and an internet entry, each of which
 * opens its own settings activity. Each onStart requests the "RemoteAP" parameters, and
 * getComplete sets the internet summary from the returned status and shows either the success or
 * the failed view. A receiver registered in onCreate closes this screen when
 * ACTION_GOTO_WIFI_ACTIVITY is broadcast, and onDestroy unregisters it. The set and dialog
 * callbacks are left empty.
 */
package com.dm.xunlei.udisk.wificonnect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dm.NetWork.airdevice.WebSetting.GetWebSettingTask;
import com.dm.NetWork.airdevice.WebSetting.SetWebSettingTask;
import com.dm.NetWork.airdevice.WebSetting.WebParameterManage;
import com.dm.NetWork.airdevice.WebSetting.datastructures.RemoteAP;
import com.dm.xunlei.udisk.Network.View.CustomButtonView1;

public class UDiskWiFiSettingsActivity extends BaseActivity implements GetWebSettingTask.OnGetCompleteListener{
    private CustomButtonView1 cbvAp;
    private CustomButtonView1 cbvInternet;
    private View failedView;
    private View successedView;
    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired for the
     * life of the activity.
     */
    BroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dm_lib_wifi_device_wifi);

        super.onCreate(savedInstanceState);

        initView();

        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_GOTO_WIFI_ACTIVITY);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) { // 关闭当前ACTIVITY
                finish();
            }
        };
        registerReceiver(receiver, filter);
    }

    protected void onStart() {
        // 每次返回此界面都要进行刷新
        getParamsFromWeb(this, "RemoteAP");
        // The request is made before super.onStart, so a return to this screen fetches again.
        super.onStart();
    }

    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    private void initView() {
        setTitleText(getString(R.string.dm_lib_wifi_title_udisk_setting));

        cbvAp = (CustomButtonView1) findViewById(R.id.cbvAP);
        cbvInternet = (CustomButtonView1) findViewById(R.id.cbvInternet);

        ImageView ibRefresh = (ImageView) findViewById(R.id.ibRefresh);
        ibRefresh.setVisibility(View.GONE);

        cbvAp.setClickable(true);
        cbvInternet.setClickable(true);

        cbvAp.setTitle(getString(R.string.dm_lib_wifi_wifi_ap_title));
        cbvInternet.setTitle(getString(R.string.dm_lib_wifi_wifi_internet_title));
        // Starts as not connected, and a later fetch can replace it.
        cbvInternet.setSummary(getString(R.string.dm_lib_wifi_wifi_not_connected));

        TextView tvErrorMessage = (TextView) findViewById(R.id.tvErrorMessage);
        tvErrorMessage.setText(R.string.dm_lib_wifi_udisk_wifi_internet_error);

        failedView = findViewById(R.id.failedLayout);
        successedView = findViewById(R.id.successedLayout);
        // Both result views stay hidden until the first fetch result arrives.
        failedView.setVisibility(View.GONE);
        successedView.setVisibility(View.GONE);
    }

    /**
     * The View parameter is unused, and the public void signature fits a layout click handler.
     */
    public void StartUDiskWiFiSSIDActivity(View view) {
        startActivity(UDiskWiFiSSIDSettingsActivity.class);
    }

    public void StartUDiskWiFiInternetActivity(View view) {
        startActivity(UDiskWiFiInternetSettingsActivity.class);
    }

    @Override
    public void getComplete(GetWebSettingTask task, boolean ret,
                            WebParameterManage mWebParameterManage) {
        // On failure only the failed view is shown, and the summary keeps its last value.
        if (ret) {
            RemoteAP mRemoteAP = mWebParameterManage.getRemoteAP();
            if (mRemoteAP != null) {
                String summary;
                // Status "0" is shown as connected; any other status, for example "1", is shown as
                // not connected.
                if (mRemoteAP != null
                        && mRemoteAP.status.equals("0")) {
                    summary = getString(R.string.dm_lib_wifi_wifi_connected);
                } else {
                    summary = getString(R.string.dm_lib_wifi_wifi_not_connected);
                }
                final String summaryText = summary;
                // The summary text is posted to handler, while the two result views below are
                // changed directly in this callback.
                handler.post(new Runnable() {
                    public void run() {
                        if (summaryText != null) {
                            cbvInternet.setSummary(summaryText);
                        }
                    }
                });
            }
            failedView.setVisibility(View.GONE);
            successedView.setVisibility(View.VISIBLE);
        } else {
            failedView.setVisibility(View.VISIBLE);
            successedView.setVisibility(View.GONE);
        }
    }
    /**
     * Nothing is written from this screen, so set results are ignored.
     */
    @Override
    public void setComplete(SetWebSettingTask task, boolean ret,
                            WebParameterManage mWebParameterManage, int requestCode) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
