/*
 * Base screen for device settings pages. It wires the shared title bar (back, save, refresh and
 * loading views) and sends every activity start and exit through overridable entry and exit
 * animation hooks. It also turns numeric error and info codes into toasts. Device parameters are
 * read with GetWebSettingTask and written with SetWebSettingTask; the write task reports to this
 * activity as its completion listener, which subclasses implement. After a save that restarts the
 * device, showWaitRestartDialog shows a wait dialog and may start a CheckIntenetTask that
 * dismisses it and calls refreshUI once the connection is confirmed, and onDestroy stops any such
 * background check through closeCheckConnectThread.
 */
package com.dm.xunlei.udisk.wificonnect;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dm.NetWork.NetWorkUtils;
import com.dm.NetWork.UDiskHost;
import com.dm.NetWork.WiFi.Service.Connect.WiFiConnectManage;
import com.dm.NetWork.WiFi.Utils.WiFiUtils;
import com.dm.NetWork.WiFi.VO.WifiAPData;
import com.dm.NetWork.airdevice.WebSetting.CheckIntenetTask;
import com.dm.NetWork.airdevice.WebSetting.GetWebSettingTask;
import com.dm.NetWork.airdevice.WebSetting.SetWebSettingTask;
import com.dm.NetWork.airdevice.WebSetting.WebParameterManage;
import com.dm.NetWork.airdevice.WebSetting.datastructures.RemoteAP;
import com.dm.xunlei.udisk.Network.Dialog.ProgressDialogUtils;
import com.dm.xunlei.udisk.Network.Dialog.WaitRestartDialog;

import java.io.IOException;

public abstract class BaseActivity extends Activity implements SetWebSettingTask.OnSetCompleteListener, DialogInterface.OnClickListener {
    /**
     * States of the reconnect poll in checkConnectTask: ToDisconnect until the phone leaves the
     * current SSID, DisConnected while it looks for that SSID and rejoins it, and Connected once
     * joined, while the device's remote AP is being verified.
     */
    private enum CheckState {
        ToDisconnect,
        DisConnected,
        Connected
    }
    /**
     * Title-bar views found by init; a lookup that fails leaves its field unset, which is why the
     * show and hide helpers null-check them.
     */
    ProgressBar pbLoading;
    ImageView backButton;
    ImageView ibRefresh;
    TextView mTextTitle;
    Button setting_title_save_button;
    /**
     * Codes for showErrorToast; a value with no case in its switch shows no toast.
     */
    protected static final int ERROR_GETPARAMETER = 0;
    protected static final int ERROR_PASSWORD_UNMATCHED = 1;
    protected static final int ERROR_PASSWORD_TOOSHORT = 2;
    protected static final int ERROR_SSID = 3;
    protected static final int ERROR_PARAMETER = 4;
    protected static final int ERROR_NOT_CHANGED = 5;
    protected static final int ERROR_CHAR_ILLEGAL = 6;
    protected static final int ERROR_PASSWORD_TOOLONG = 7;
    /**
     * Info codes for showToast; they start at 100 so they stay distinct from the error codes 0 to
     * 7.
     */
    protected static final int INFO_CONNECT_WIFI = 100;
    protected static final int INFO_CONNECT_SUCCESSED = 101;
    protected static final int INFO_CONNECT_FAILED = 102;

    /**
     * Request codes are not consecutive, so a new one must avoid 1 to 4, 11 and 16 to 19.
     */
    protected static final int REQUESTCODE_SSID = 1;
    protected static final int REQUESTCODE_SERVICE = 2;
    protected static final int REQUESTCODE_FIRMWARE = 3;
    protected static final int REQUESTCODE_NETWORK = 4;
    protected static final int REQUESTCODE_DISPLAY = 11;
    protected static final int REQUESTCODE_HELP = 17;
    protected static final int REQUESTCODE_STATUS = 16;

    protected static final int REQUESTCODE_APP = 19;
    protected static final int REQUESTCODE_REMOTEDOWNLOAD = 18;

    /**
     * Broadcast by gotoWiFiConnectActivity just before this screen finishes.
     */
    protected static final String ACTION_GOTO_WIFI_ACTIVITY = "ACTION.GOTO.WIFI.ACTIVITY";

    /**
     * Each call to getParamsFromWeb or SetParamsToWeb replaces these with the newest task.
     */
    GetWebSettingTask mGetWebSettingTask;
    SetWebSettingTask mSetWebSettingTask;

    /**
     * Set by showWaitingRestartDialog and cleared by dismissWaitRestartDialog.
     */
    WaitRestartDialog mWaitRestartDialog;
    /**
     * Built when the activity is constructed, on that thread's looper; background callbacks post
     * their toasts and refreshUI through it.
     */
    Handler handler = new Handler();

    /**
     * Started by the four-argument showWaitRestartDialog; stopped and cleared by
     * closeCheckConnectThread.
     */
    CheckIntenetTask mCheckIntenetTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // init runs before super.onCreate, so its view lookups see only content set before this
        // call; init catches its own failures.
        init();
        super.onCreate(savedInstanceState);
    }

    public void init() {

        // Any exception from a lookup or the listener setup is printed and swallowed, and the
        // fields after it stay unset.
        try {
            backButton = (ImageView) findViewById(R.id.setting_title_button);
            backButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The back button reports RESULT_CANCELED and then leaves through
                    // activityExit, so the exit animation hook runs.
                    BaseActivity.this.setResult(RESULT_CANCELED);
                    BaseActivity.this.activityExit();
                }
            });
            mTextTitle = (TextView) findViewById(R.id.setting_title_text);
            setting_title_save_button =
                    (Button) findViewById(R.id.setting_title_save_button);
            ibRefresh = (ImageView) findViewById(R.id.ibRefresh);
            pbLoading = (ProgressBar) findViewById(R.id.pbLoading);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected ImageView getRefreshButton() {
        return ibRefresh;
    }

    protected ProgressBar getLoadingProgress() {
        return pbLoading;
    }

    /**
     * Puts the title bar into its editable state. The spinner is gone and save is visible, while
     * refresh is INVISIBLE rather than GONE, so it keeps its space.
     */
    protected void showSaveButton() {
        if (pbLoading != null) {
            pbLoading.setVisibility(View.GONE);
        }
        if (setting_title_save_button != null) {
            setting_title_save_button.setVisibility(View.VISIBLE);
        }
        if (ibRefresh != null) {
            ibRefresh.setVisibility(View.INVISIBLE);
        }

    }

    protected void hideSaveButton() {
        if (setting_title_save_button != null) {
            setting_title_save_button.setVisibility(View.GONE);
        }
    }

    /**
     * The spinner replaces the save button while work is running; hideLoading does not bring save
     * back, but showSaveButton does.
     */
    protected void showLoading() {
        if (pbLoading != null) {
            pbLoading.setVisibility(View.VISIBLE);
        }
        if (setting_title_save_button != null) {
            setting_title_save_button.setVisibility(View.GONE);
        }
    }

    protected void hideLoading() {
        if (pbLoading != null) {
            pbLoading.setVisibility(View.GONE);
        }
    }

    protected Button getSaveButton() {
        return setting_title_save_button;
    }

    /**
     * 功能：退出当前界面
     */
    public void activityExit() {
        finish();
        // 设置界面退出动画
        setExitAnimation();
    }

    /**
     * 功能：设置界面退出动画
     */
    public void setExitAnimation() {
        // 子类实现
    }

    /**
     * 功能：设置界面进入动画
     */
    public void setEntryAnimation() {
        // 子类实现
    }

    /**
     * 功能：开启指定类的Activity
     */

    public void startActivity(Class mClass) {
        // The entry animation hook runs after the launch, the same as in the
        // startActivityForResult override.
        Intent mIntent = new Intent(this, mClass);
        startActivity(mIntent);
        setEntryAnimation();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Every startActivityForResult call, including those made by subclasses, also runs
        // setEntryAnimation.
        super.startActivityForResult(intent, requestCode);
        setEntryAnimation();
    }

    /**
     * <p>Title: activityResultExit</p>
     * <p>Description:带bundle参数退出当前Activity</p>
     *
     * @param mBundle
     */
    protected void activityResultExit(Bundle mBundle) {

        // Reuses the launching intent as the result, so the caller gets back its own extras plus
        // the bundle under the key "Bundle".
        Intent mIntent = getIntent();
        mIntent.putExtra("Bundle", mBundle);
        setResult(RESULT_OK, mIntent);
        activityExit();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes the activity, so only the exit animation hook is
        // run here, not activityExit.
        super.onBackPressed();
        setResult(RESULT_CANCELED);
        setExitAnimation();
    }

    /**
     * Reads the named parameters from the device in the background, showing a progress dialog, and
     * reports to the given listener.
     */
    protected void getParamsFromWeb(GetWebSettingTask.OnGetCompleteListener mOnGetCompleteListener, String... params) {
        mGetWebSettingTask =
                new GetWebSettingTask(this, mOnGetCompleteListener,
                        ProgressDialogUtils.getProgressDialog(this));
        mGetWebSettingTask.execute(params);
    }

    protected void showErrorToast(int type) {
        switch (type) {
            case ERROR_GETPARAMETER:
                Toast.makeText(this, R.string.dm_lib_wifi_failed_operation, Toast.LENGTH_SHORT).show();
                break;
            case ERROR_PASSWORD_UNMATCHED:
                Toast.makeText(this, R.string.dm_lib_wifi_password_unmatched, Toast.LENGTH_SHORT).show();
                break;
            case ERROR_PASSWORD_TOOSHORT:
                Toast.makeText(this, R.string.dm_lib_wifi_credentials_password_too_short, Toast.LENGTH_SHORT).show();
                break;
            case ERROR_SSID:
                Toast.makeText(this, R.string.dm_lib_wifi_ssid_length_error, Toast.LENGTH_SHORT).show();
                break;
            case ERROR_PARAMETER:
                Toast.makeText(this, R.string.dm_lib_wifi_error_paramater, Toast.LENGTH_SHORT).show();
                break;
            case ERROR_NOT_CHANGED:
                Toast.makeText(this, R.string.dm_lib_wifi_no_changed, Toast.LENGTH_SHORT).show();
                break;
            case ERROR_CHAR_ILLEGAL:
                Toast.makeText(this, R.string.dm_lib_wifi_char_illegal, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    protected void showToast(int type) {
        switch (type) {

            case INFO_CONNECT_WIFI:
                Toast.makeText(this, R.string.dm_lib_wifi_reconnect, Toast.LENGTH_SHORT).show();
                break;

            case INFO_CONNECT_SUCCESSED:
                Toast.makeText(this, R.string.dm_lib_wifi_connect_successed, Toast.LENGTH_SHORT).show();
                break;

            case INFO_CONNECT_FAILED:
                Toast.makeText(this, R.string.dm_lib_wifi_connect_failed, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Writes mObject to the device in a background task; this activity is the completion listener,
     * and requestCode is passed to the task with it.
     */
    protected void SetParamsToWeb(Object mObject, int requestCode) {
        mSetWebSettingTask = new SetWebSettingTask(this, this, requestCode);
        mSetWebSettingTask.execute(mObject);
    }


    /**
     * The wait time is the device's returned delay when present, otherwise defaultTime. delay is
     * parsed as a decimal int, so "30" gives 30, and a non-numeric value throws
     * NumberFormatException.
     */
    protected void showWaitRestartDialog(WebParameterManage mWebParameterManage, int defaultTime) {
        if (mWebParameterManage.getReturn() != null && mWebParameterManage.getReturn().delay != null) {
            showWaitingRestartDialog(this, this, Integer.parseInt(mWebParameterManage.getReturn().delay),
                    R.style.dm_lib_wifi_Dialog);
        } else {
            showWaitingRestartDialog(this, this, defaultTime, R.style.dm_lib_wifi_Dialog);
        }
    }

    /**
     * Chooses the delay the same way as the two-argument form. Only when the device returned a
     * delay does it also start a CheckIntenetTask for curSSID and connectRemoteAp; with
     * defaultTime no check is started.
     */
    protected void showWaitRestartDialog(WebParameterManage mWebParameterManage, String curSSID, RemoteAP connectRemoteAp, int defaultTime) {
        if (mWebParameterManage.getReturn() != null && mWebParameterManage.getReturn().delay != null) {
            showWaitingRestartDialog(this, this, Integer.parseInt(mWebParameterManage.getReturn().delay),
                    R.style.dm_lib_wifi_Dialog);
            mCheckIntenetTask = new CheckIntenetTask(this, curSSID, connectRemoteAp, new CheckIntenetTask.CheckIntenetTaskListener() {

                @Override
                public void onResult(boolean result, CheckIntenetTask.Detail detail) {
                    // Only a true result acts, and false leaves the dialog up. The toast and
                    // refreshUI go through handler so they run on its thread, not the listener's.
                    if (result) {
                        dismissWaitRestartDialog();
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                Toast.makeText(BaseActivity.this, R.string.dm_lib_wifi_connect_successed, Toast.LENGTH_SHORT).show();
                                refreshUI(); //默认情况下刷新UI
                            }
                        });
                    }
                }
            });
            mCheckIntenetTask.start();
        } else {
            showWaitingRestartDialog(this, this, defaultTime, R.style.dm_lib_wifi_Dialog);
        }
    }

    /**
     * Errors while building or showing the dialog are swallowed, so the caller continues without a
     * dialog.
     */
    private void showWaitingRestartDialog(Context context, DialogInterface.OnClickListener listener, int time, int style) {
        try {
            mWaitRestartDialog =
                    new WaitRestartDialog(context, listener, time, style);
            mWaitRestartDialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * The null check and reset mean a second call, from the thread or the task, does nothing;
     * exceptions from dismiss are ignored.
     */
    private void dismissWaitRestartDialog() {
        try {
            if (mWaitRestartDialog != null) {
                mWaitRestartDialog.dismiss();
                mWaitRestartDialog = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Held so closeCheckConnectThread can stop the poll.
     */
    private Thread checkConnectThread;

    /**
     * Starts a thread that polls every 500 ms. It waits for the phone to leave curSSID, rejoins
     * that SSID when a scan finds it, and then asks the device whether its remote AP reports
     * status "0" with connectRemoteAp's ssid. On a match it dismisses the wait dialog and posts a
     * toast and refreshUI to the handler.
     */
    private void checkConnectTask(final WaitRestartDialog mWaitRestartDialog, final String curSSID, final RemoteAP connectRemoteAp) {
        checkConnectThread = new Thread() {
            private static final String TAG = "checkConnectThread";
            private boolean isRun;
            private CheckState mCheckState = CheckState.ToDisconnect;
            WebParameterManage mWebParameterManage = new WebParameterManage(UDiskHost.URL);

            // True only when the device reports its remote AP with status "0" and the same ssid. A
            // failed request or missing RemoteAP data throws IOException so the caller can retry.
            private boolean isConnectedRemoteAP(RemoteAP connectRemoteAp) throws IOException {
                boolean ret = mWebParameterManage.getParameterFromWeb("RemoteAP");
                if (ret) {
                    RemoteAP mRemoteAP = mWebParameterManage.getRemoteAP();
                    if (mRemoteAP != null) {
                        if (mRemoteAP.status.equals("0") && mRemoteAP.ssid.equals(connectRemoteAp.ssid)) {
                            return true;
                        } else {
                            return false;
                        }
                    } else {
                        throw new IOException();
                    }
                } else {
                    throw new IOException();
                }
            }

            // On a match it waits 4 s before dismissing and reporting success, and it clears isRun
            // so the loop ends after this pass.
            private boolean checkRemoteAP() throws IOException {
                if (isConnectedRemoteAP(connectRemoteAp)) {
                    try {
                        sleep(4000);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    dismissWaitRestartDialog();
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(BaseActivity.this, R.string.dm_lib_wifi_connect_successed, Toast.LENGTH_SHORT).show();
                            refreshUI(); //默认情况下刷新UI
                        }
                    });
                    isRun = false;
                    return true;
                }
                return false;
            }

            public void run() {
                isRun = true;
                // The instance is built and not kept.
                new WiFiConnectManage(BaseActivity.this);
                while (isRun) {
                    String ssid = NetWorkUtils.getGatewaySSID(BaseActivity.this);
                    if (mCheckState == CheckState.ToDisconnect) {
                        if (!ssid.equals(curSSID)) {
                            mCheckState = CheckState.DisConnected;
                        }
                    } else if (mCheckState == CheckState.DisConnected) {
                        // While disconnected, each pass looks for curSSID. If it is found but not
                        // joined, the pass asks to connect, and a later pass sees CONNECTED.
                        WifiAPData mWifiAPData = WiFiUtils.findDevice(BaseActivity.this, curSSID);
                        if (mWifiAPData != null) {
                            WiFiUtils.WiFiConnectState mWiFiConnectState = WiFiUtils.getWiFiConnectStateBySSID(BaseActivity.this, curSSID);
                            if (mWiFiConnectState == WiFiUtils.WiFiConnectState.CONNECTED) {
                                // Once joined it waits 2 s and checks the remote AP; on an
                                // IOException it waits 2 s more and checks once again. A false
                                // result or a second failure leaves the state at Connected, so
                                // later passes keep checking.
                                mCheckState = CheckState.Connected;
                                try {
                                    sleep(2000);
                                } catch (InterruptedException e1) {
                                    e1.printStackTrace();
                                }
                                try {
                                    checkRemoteAP();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    try {
                                        try {
                                            sleep(2000);
                                        } catch (InterruptedException e1) {
                                            e1.printStackTrace();
                                        }
                                        checkRemoteAP();
                                    } catch (IOException e1) {
                                        e1.printStackTrace();
                                    }
                                }
                            } else {
                                WiFiUtils.connect(BaseActivity.this, mWifiAPData);
                            }
                        }
                    } else if (mCheckState == CheckState.Connected) {//检查保存远程的SSID
                        try {
                            // Failures here are only printed, and the next pass retries after 500
                            // ms.
                            checkRemoteAP();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    // Even before the phone leaves curSSID, the device is asked directly. If its
                    // remote AP already matches, success is reported and run returns at once.
                    if (mCheckState == CheckState.ToDisconnect) {
                        boolean ret = mWebParameterManage.getParameterFromWeb("RemoteAP");
                        if (ret) {
                            RemoteAP mRemoteAP = mWebParameterManage.getRemoteAP();
                            if (mRemoteAP != null && mRemoteAP.status.equals("0") && connectRemoteAp.ssid.equals(mRemoteAP.ssid)) {
                                try {
                                    sleep(4000);
                                } catch (InterruptedException e1) {
                                    e1.printStackTrace();
                                }
                                dismissWaitRestartDialog();
                                handler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        Toast.makeText(BaseActivity.this, R.string.dm_lib_wifi_connect_successed, Toast.LENGTH_SHORT).show();
                                        refreshUI(); //默认情况下刷新UI
                                    }
                                });
                                return;
                            }
                        }
                    }
                    try {
                        // Poll interval. An interrupt from destroy ends the sleep early, and the
                        // loop then stops because destroy cleared isRun first.
                        sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                isRun = false;
                super.run();
            }

            // Overrides Thread.destroy, so closeCheckConnectThread reaches it through the Thread
            // reference. It clears isRun, interrupts any sleep and aborts the request in
            // mWebParameterManage.
            public void destroy() {
                try {
                    isRun = false;
                    interrupt();
                    mWebParameterManage.abort();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
        checkConnectThread.start();
    }

    /**
     * Hook posted to the handler after a confirmed reconnect; it is empty here so subclasses can
     * override it.
     */
    protected void refreshUI() {

    }

    /**
     * Stops and forgets both background checks; because of the null checks, calling it again does
     * nothing.
     */
    protected void closeCheckConnectThread() {
        if (checkConnectThread != null) {
            checkConnectThread.destroy();
            checkConnectThread = null;
        }
        if (mCheckIntenetTask != null) {
            mCheckIntenetTask.stop();
            mCheckIntenetTask = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops background checks first so they post no toast or refreshUI to a screen being torn
        // down.
        closeCheckConnectThread();
        super.onDestroy();
    }

    protected void setTitleText(String text) {
        // Unlike the button helpers there is no null check, so init must have found the title
        // view.
        mTextTitle.setText(text);
    }

    protected void gotoWiFiConnectActivity() {
        // Opens the Wi-Fi connect screen with the entry animation, broadcasts
        // ACTION_GOTO_WIFI_ACTIVITY to any registered receivers, and then finishes this screen.
        startActivity(WiFiConnectActivity.class);
        Intent intent = new Intent();
        intent.setAction(ACTION_GOTO_WIFI_ACTIVITY);
        sendBroadcast(intent);
        finish();
    }
}
