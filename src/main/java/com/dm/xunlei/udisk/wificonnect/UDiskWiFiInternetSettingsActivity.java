/*
 * Lets the user choose a Wi-Fi network for the device to join. It scans for access points, lists
 * them, asks for confirmation or a password, and sends the chosen network to the device's web
 * settings. A scan starts in onStart and from the refresh button, and stops in onStop. Only one
 * ScanApListService runs at a time, and each callback clears the field so the next scan can begin.
 * A tapped row becomes mSelectRemoteAP, which the dialogs pass to connectRemoteAp. The outcome is
 * handled in setComplete, then onClick compares gateway SSIDs to decide whether to rescan or move
 * on to the Wi-Fi connect screen.
 */
package com.dm.xunlei.udisk.wificonnect;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dm.NetWork.NetWorkUtils;
import com.dm.NetWork.airdevice.ScanApList.ScanApListService;
import com.dm.NetWork.airdevice.WebSetting.SetWebSettingTask;
import com.dm.NetWork.airdevice.WebSetting.WebParameterManage;
import com.dm.NetWork.airdevice.WebSetting.datastructures.AP;
import com.dm.NetWork.airdevice.WebSetting.datastructures.RemoteAP;
import com.dm.xunlei.udisk.Network.Adapter.APListAdapter;
import com.dm.xunlei.udisk.Network.Dialog.AlertDmDialogDefault;
import com.dm.xunlei.udisk.Network.View.CustomButtonView1;
import com.dm.xunlei.udisk.Network.View.EditTextButtonView;

import java.util.ArrayList;
import java.util.List;

public class UDiskWiFiInternetSettingsActivity extends BaseActivity {

    /**
     * Intent extra key whose boolean is passed to ScanApListService as onlyDeviceScan; a missing
     * extra counts as true.
     */
    public static final String PARAMETER_SCAN_FLAG = "ScanFlag";
    private boolean onlyDeviceScan;
    /**
     * Running scan, or null when none; StartScanTask starts a new one only while this is null.
     */
    private ScanApListService mScanApListService;
    private ListView apListView;
    /**
     * Network built from the tapped row. Dialog callbacks read this field instead of their
     * argument, so it must be set before a dialog opens.
     */
    RemoteAP mSelectRemoteAP;
    private Dialog promptDialog;
    /**
     * Last network sent to the device, passed to the wait-restart dialog after a successful set.
     */
    private RemoteAP connectRemoteAp;
    private View failedView;
    private View successedView;
    private CustomButtonView1 cbv_top;
    private ImageView ibRefresh;
    /**
     * Gateway SSID recorded when the set succeeded; onClick compares the current gateway SSID
     * against it.
     */
    private String curRequestSSID;
    Handler mHandler = new Handler();
    private EditTextButtonView mETBV = null;
    private TextView tvDavInfoMessage;
    private TextView tvPromptMessage;
	private TextView tvErrorMessage;
	private Dialog adPassword;
	private Handler dialogHandler;
	private Button okButton;
	
	/**
	 * Message code for dialogHandler; posting it defers focusing the password field and raising
	 * the keyboard until the dialog has been built.
	 */
	private static final int showUpKeyBoard = 0;
	
    @Override protected void onCreate(Bundle savedInstanceState){
		setContentView(R.layout.dm_lib_wifi_setting);
        super.onCreate(savedInstanceState);
        initPara();
        initView();
        initHandler();
    }
    
    private void initPara(){
        onlyDeviceScan = true;//不进行所有设备列表的扫描
        mScanApListService = null;
        Intent intent = getIntent();
        if (null != intent)
        {
            onlyDeviceScan = intent.getBooleanExtra(PARAMETER_SCAN_FLAG, true);
        }
    }
    
    private void initView(){
	    setTitleText(getString(R.string.dm_lib_wifi_wifi_internet_title));
	    apListView = (ListView) findViewById(R.id.lvWiFiList);
	    cbv_top = (CustomButtonView1) findViewById(R.id.cbv_top);
	    
	    // getRefreshButton may return null, so the listener is attached only when a button exists.
	    ibRefresh = getRefreshButton();
	    if (null != ibRefresh)
	    {
	        ibRefresh.setVisibility(View.VISIBLE);
	        ibRefresh.setOnClickListener(new View.OnClickListener() {
	            @Override public void onClick(View v)
	            {
	                StartScanTask();
	            }
	        });
	    }
	    
	    tvDavInfoMessage = (TextView) findViewById(R.id.tvDavInfoMessage);
	    tvPromptMessage = (TextView) findViewById(R.id.tvPromptMessage);
	    tvErrorMessage = (TextView) findViewById(R.id.tvErrorMessage);	    
	    
	    tvDavInfoMessage.setText(R.string.dm_lib_wifi_internet_connect_summary);
	    tvErrorMessage.setText(R.string.dm_lib_wifi_wifi_internet_error);
	    tvPromptMessage.setVisibility(View.GONE);
	    failedView = findViewById(R.id.failedLayout);
        successedView = findViewById(R.id.successedLayout);
	    
        failedView.setVisibility(View.GONE);
        // The list panel shows first; the failure panel appears only after a scan errors or
        // returns no networks.
        successedView.setVisibility(View.VISIBLE);
        
        cbv_top.setVisibility(View.GONE);
    }
    
    @Override protected void onStart() {
        super.onStart();
        StartScanTask();
    }

    @Override protected void onStop(){
        super.onStop();
        StopScanTask();
    }
    
    @Override protected void refreshUI() {
        // An empty adapter clears the old rows before the new scan refills the list.
        APListAdapter mAPListAdapter = new APListAdapter(this, new ArrayList<AP>(), null);
        if (null != apListView)
        {
            apListView.setAdapter(mAPListAdapter);
        }
        StartScanTask();
    }

    protected void StartScanTask(){
        //第一次搜索
        if (null == mScanApListService){
            ScanApListService.IScanApListService mIScanApListService = new ScanApListService.IScanApListService()
            {
                @Override public void onResult(List<AP> apList, RemoteAP remoteAP){
                    // Results are shown only when both the list and the device's current network
                    // arrive. The field is cleared either way, so a later refresh can scan again.
                    if (null != apList && null != remoteAP) {
                        showScanResult(apList, remoteAP);
                    }
                    mScanApListService = null;
                }

                @Override
                public void onError(int count) {
                    // View changes are posted to mHandler, which was created with the activity on
                    // the UI thread.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                        	failedView.setVisibility(View.VISIBLE);
                            successedView.setVisibility(View.GONE);
                        }
                    });
                    mScanApListService = null;
                } 

                @Override public void onDestory(){
                    mScanApListService = null;
                }
            };
            StopScanTask();
            // Passes the inherited handler and loading progress view to the scan; showLoading
            // follows so the spinner matches the running scan.
            mScanApListService = new ScanApListService(this, mIScanApListService, onlyDeviceScan, true, handler, this.getLoadingProgress());
            mScanApListService.execute();
            showLoading();
        }
    }
    
    protected void StopScanTask(){
        if (null != mScanApListService){
            // Tears down the running scan; clearing the field lets StartScanTask start again.
            mScanApListService.destory();
            mScanApListService = null;
        }
        hideLoading();
    }
    
    protected void showScanResult(List<AP> apList, final RemoteAP remoteAP){
        if (null != apList && apList.size() > 0){
            final APListAdapter mAPListAdapter = new APListAdapter(this, apList, remoteAP);
            apListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    AP mAP = (AP) mAPListAdapter.getItem(position);
                    try{
                        // Tapping the network the device reports as current with status "0" does
                        // nothing. For example, remote ssid "Home" and a tapped row "home" return
                        // early. A null status throws, is caught, and the dialog opens anyway.
                        if(remoteAP != null&&remoteAP.ssid != null&&remoteAP.status.equals("0")&&remoteAP.ssid.equalsIgnoreCase(mAP.name)){
                            return;
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    showAPInfoDialog(mAP);
                }
            });
            // The adapter is swapped on the UI thread; the click listener above reads rows from
            // this same adapter.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    failedView.setVisibility(View.GONE);
                    successedView.setVisibility(View.VISIBLE);
                    apListView.setAdapter(mAPListAdapter);
                }
            });
            
        }
        else {
        	// An empty or null list shows the failure panel instead.
        	mHandler.post(new Runnable() {
                @Override
                public void run() {
                	failedView.setVisibility(View.VISIBLE);
                    successedView.setVisibility(View.GONE);
                }
            });
        }
    }
    
    protected void showAPInfoDialog(AP mAP){
        // A new object is built on each tap, so a password from an earlier attempt is not carried
        // over.
        mSelectRemoteAP = new RemoteAP();
        mSelectRemoteAP.ssid = mAP.name;
        mSelectRemoteAP.channel = mAP.channel;
        mSelectRemoteAP.encrypt = mAP.encrypt;
        mSelectRemoteAP.tkip_aes = mAP.tkip_aes;
        mSelectRemoteAP.mac = mAP.mac;
        
        // A null encryption value opens nothing. "WPA2-1X" (any case) is refused with a toast,
        // "NONE" (exact case) asks for confirmation, and every other value asks for a password.
        if(mAP.encrypt != null){
            if (mAP.encrypt.equalsIgnoreCase("WPA2-1X")) {//不支持wanaeap认证方式
                Toast.makeText(this, R.string.dm_lib_wifi_wireless_connect_nonsupport, Toast.LENGTH_SHORT).show();
            }else if (mAP.encrypt.equals("NONE")){
                popRemoteAPAskWindow(mSelectRemoteAP);
            }else{
                popPasswordWindow(mSelectRemoteAP);
            }
        }
    }
    
    private void popRemoteAPAskWindow(RemoteAP remoteAP){
        String connectStr = getString(R.string.dm_lib_wifi_ap_info_connect);
        getString(R.string.dm_lib_wifi_ap_info_forget);
        String cancelStr = getString(R.string.dm_lib_wifi_ap_info_cancel);
        String[] buttonText = new String[]{cancelStr,connectStr};
        
        String titleString = String.format(getString(R.string.dm_lib_wifi_device_wireless_remoteap_connect_ask), 
         remoteAP.ssid);
        
        promptDialog = AlertDmDialogDefault.prompt(this, 
                titleString,
                null, new AlertDmDialogDefault.OnPromptListener() {
            @Override
            public void onPromptPositive() {
                promptDialog.cancel();
                // Uses the field; when opened from showAPInfoDialog it is the same object as the
                // parameter.
                connectRemoteAp(mSelectRemoteAP);
            }

            @Override
            public void onPromptNegative() {
                promptDialog.cancel();
            }

			@Override
			public void onPromptMid() {
			}
        },buttonText, 2, null);
    }
    
    protected void connectRemoteAp(RemoteAP selectRemoteAP){
        // Kept so afterNetworkSetCompleted can hand it to the wait-restart dialog.
        connectRemoteAp = selectRemoteAP;
        SetParamsToWeb(selectRemoteAP, REQUESTCODE_NETWORK);
	}
	
	private void initHandler(){
	    // Must be created in onCreate, before any password dialog, because popPasswordWindow sends
	    // to it.
	    dialogHandler = new Handler(){
	        @Override
	        public void handleMessage(Message msg) {
	            super.handleMessage(msg);
	            switch (msg.what) {
	                case showUpKeyBoard:
	                    // mETBV is assigned in popPasswordWindow before this message is sent.
	                    mETBV.beFocus();
	                    mETBV.pullUpKeyboard();
	                    break;
	            }
	        }};
    }
	
  //显示密码输入界面
    private void popPasswordWindow(final RemoteAP selectRemoteAP){
        String title = String.format(getString(R.string.dm_lib_wifi_input_password_dialog),selectRemoteAP.ssid);
    	adPassword = AlertDmDialogDefault.popPasswordWindow2(this, title, 
                new AlertDmDialogDefault.OnInputListener() {
                    @Override
                    public void onInputPositive(DialogInterface dialog, String content) {
                        // Eight characters is the minimum. A shorter entry, such as "abc1234" (7),
                        // shows an error toast and closes the dialog rather than keeping it open.
                        if(content!=null&&content.length() >=8){
                            mSelectRemoteAP.password = content;
                            connectRemoteAp(mSelectRemoteAP);
                            adPassword.cancel();
                        }else {
                            showErrorToast(ERROR_PASSWORD_TOOSHORT);
                            adPassword.cancel();
                        }
                    }

                    @Override
                    public void onInputNegative(DialogInterface dialog) {
                        adPassword.cancel();
                    }
                }, null);
        // The OK button and field are looked up inside the dialog's own view, so the layout ids
        // must belong to the dialog layout.
        okButton = (Button)adPassword.findViewById(R.id.dialog_ok_two);
        // Stays disabled until validate sees at least eight characters.
        okButton.setEnabled(false);
        mETBV = (EditTextButtonView)adPassword.findViewById(R.id.etbv_dialog_password);
        dialogHandler.sendEmptyMessage(showUpKeyBoard);
        // Caps input at 32 characters, so an accepted password has 8 to 32 characters.
        mETBV.getEditTextView().setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});
        mETBV.setOnEditTextContentListener(new EditTextButtonView.onEditTextContentListener() {
            @Override
            public void onChange(String curContent) {
                // Re-checks the full text on every change, so deleting back below eight disables
                // OK again.
                validate(mETBV.getContentText());
            }
        });
    }
    
    private void validate(String content){
        // Examples: "secret12" (8 characters) enables OK, and "secret1" (7) disables it.
        if (content != null && content.length() == 0 || content.length() < 8) {
            okButton.setEnabled(false);
        }else{
            okButton.setEnabled(true);
        }
    }
    
    /**
     * These toast helpers post to mHandler, so they can be called from a background callback.
     */
    private void showToastMessage(final int resId){
        if(mHandler != null){
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(UDiskWiFiInternetSettingsActivity.this, getString(resId), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
    
    private void showToastMessage(final String msg){
        if(mHandler != null){
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(UDiskWiFiInternetSettingsActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

	@Override
	public void setComplete(SetWebSettingTask task,
			boolean ret, WebParameterManage mWebParameterManage,
			int requestCode) {
	    // Only REQUESTCODE_NETWORK results are handled; other request codes are ignored.
	    switch (requestCode) {
        case REQUESTCODE_NETWORK:
            afterNetworkSetCompleted(mWebParameterManage,ret);
            break;
        default:
            break;
        }
	}

	private void afterNetworkSetCompleted(final WebParameterManage mWebParameterManage,
			boolean ret) {
	    if(ret){
            // On success, the phone's current gateway SSID is read on the handler thread and kept
            // in curRequestSSID before the wait-restart dialog opens.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    curRequestSSID = NetWorkUtils.getGatewaySSID(UDiskWiFiInternetSettingsActivity.this);
                    showWaitRestartDialog(mWebParameterManage, curRequestSSID,
                            connectRemoteAp, 40);
                }
            });
        } else {
            // A failed set shows an error and leaves the list as it is.
            showErrorToast(ERROR_GETPARAMETER);
        }
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	    // The connection check stops first. If the gateway SSID still equals the one recorded at
	    // success, for example "DM-Box" both times, the connect is reported as failed and the list
	    // is rescanned. Otherwise, including when nothing was recorded, the screen moves to Wi-Fi
	    // connect.
	    closeCheckConnectThread();
        if (curRequestSSID != null
                && curRequestSSID
                        .equals(NetWorkUtils.getGatewaySSID(this))) {
            showToast(INFO_CONNECT_FAILED);
            refreshUI();
        } else {
            showToast(INFO_CONNECT_WIFI);
            gotoWiFiConnectActivity();
        }
	}
}
