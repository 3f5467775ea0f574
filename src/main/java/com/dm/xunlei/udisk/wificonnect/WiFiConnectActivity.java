/*
 * Shows the nearby Wi-Fi access points, lets the user switch Wi-Fi on or off, and connects to or
 * forgets a chosen network. A scan runs through ScanDeviceService, and isRun stops a second scan
 * from starting while one is running. Scan results become an AirDeviceListAdapter whose tap and
 * long-press both go through handlerWiFiConnect, which connects directly, offers to forget, or
 * opens an info or password dialog. Those dialogs read the shared curWifiAPData, which
 * getAPInfoView must set before they are shown. Each connection attempt, whether it succeeds or
 * fails, shows a toast and starts a new scan.
 */
package com.dm.xunlei.udisk.wificonnect;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dm.NetWork.NetWorkUtils;
import com.dm.NetWork.WiFi.ScanDevice.ConnectToAPAsyncTask;
import com.dm.NetWork.WiFi.ScanDevice.ScanDeviceService;
import com.dm.NetWork.WiFi.Service.Connect.WiFiConnectManage;
import com.dm.NetWork.WiFi.Service.Connect.WifiConnectState;
import com.dm.NetWork.WiFi.Utils.AccessPointUtil;
import com.dm.NetWork.WiFi.Utils.WiFiUtils;
import com.dm.NetWork.WiFi.VO.WifiAPData;
import com.dm.NetWork.airdevice.WebSetting.SetWebSettingTask;
import com.dm.NetWork.airdevice.WebSetting.WebParameterManage;
import com.dm.NetWork.android.utils.MLog;
import com.dm.NetWork.android.utils.ViewUtils;
import com.dm.xunlei.udisk.Network.Adapter.AirDeviceListAdapter;
import com.dm.xunlei.udisk.Network.Dialog.AlertDmDialogDefault;
import com.dm.xunlei.udisk.Network.Dialog.WaitProgressDialog;
import com.dm.xunlei.udisk.Network.View.CustomButtonView1;
import com.dm.xunlei.udisk.Network.View.EditTextButtonView;
import com.dm.xunlei.udisk.Network.View.UpDownTextView;

import java.util.List;

public class WiFiConnectActivity extends BaseActivity implements View.OnClickListener,android.content.DialogInterface.OnClickListener {
	/**
	 * Intent extra key read in initPara; when the extra is absent, device-only scanning defaults
	 * to true.
	 */
	public static final String PARAMETER_SCAN_FLAG = "ScanFlag";
	
	private ScanDeviceService mScanDeviceService;
	private ListView apListView;
	private ConnectToAPAsyncTask mConnectToAPAsyncTask;
	private TextView tvErrorMessage;
	private TextView tvDavInfoMessage;
	private TextView tvPromptMessage;
	private EditText mPassword;
	private Button okButton;
	private EditTextButtonView mETBV;
	private View successedView;
	private View failedView;
	private Dialog adPassword;
	AlertDialog mAlertDialog;
	private Dialog promptDialog;
	/**
	 * Passed unchanged to every ScanDeviceService this screen creates.
	 */
	private boolean onlyDeviceScan;
	/**
	 * The message code handled by dialogHandler to focus the password field and raise the
	 * keyboard.
	 */
	private static final int showUpKeyBoard = 0;
	/**
	 * Set as a side effect of getAPInfoView; the info and password dialog callbacks connect or
	 * forget this object rather than their own parameter, so it always refers to the access point
	 * of the most recently built dialog.
	 */
	private WifiAPData curWifiAPData;
	private Handler dialogHandler;
	/**
	 * Bound to the thread that constructs the activity; the scan results and the toasts are posted
	 * through it.
	 */
	Handler mHandler = new Handler();
	private CustomButtonView1 cbv_top;
	/**
	 * Guards StartScanTask: it is set true once a scan starts and is cleared by each scan-service
	 * callback and in onDestroy.
	 */
	private boolean isRun;
	private ImageView ibRefresh;
	public boolean isRun() {
		return isRun;
	}

	public void setRun(boolean isRun) {
		this.isRun = isRun;
	}

	@Override
	protected void onCreate(Bundle mSavedInstance) {
		setContentView(R.layout.dm_lib_wifi_setting);
		super.onCreate(mSavedInstance);
		initPara();
		initView();
		initHandler();
	}

	private void initPara(){
		onlyDeviceScan = true;
		Intent mIntent = getIntent();
		if(mIntent != null){
			onlyDeviceScan = mIntent.getBooleanExtra(PARAMETER_SCAN_FLAG, true);
		}
	}
	private void initView(){
		setTitleText(getString(R.string.dm_lib_wifi_title_wifi_connect));
		apListView = (ListView) findViewById(R.id.lvWiFiList);
		// The refresh button comes from the base activity and may be null, in which case no
		// refresh listener is installed.
		ibRefresh = getRefreshButton();
		if(ibRefresh != null){
			ibRefresh.setVisibility(View.VISIBLE);
			ibRefresh.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// This check only logs; the refresh starts a scan whether the toggle is on or
					// off.
					if (cbv_top.isToogle_on()) {
						Log.d("", "ibRefresh");
					}
					StartScanTask();
				}
			});
		}
		
		tvDavInfoMessage = (TextView) findViewById(R.id.tvDavInfoMessage);
		tvPromptMessage = (TextView) findViewById(R.id.tvPromptMessage);
		tvErrorMessage = (TextView) findViewById(R.id.tvErrorMessage);

		tvDavInfoMessage.setText(R.string.dm_lib_wifi_wifi_connect_above_summary);
		tvPromptMessage.setText(R.string.dm_lib_wifi_wifi_connect_bottom_summary);
		tvErrorMessage.setText(R.string.dm_lib_wifi_wifi_ap_error);
		failedView = findViewById(R.id.failedLayout);
		successedView = findViewById(R.id.successedLayout);
		cbv_top = (CustomButtonView1) findViewById(R.id.cbv_top);
		cbv_top.setToToogle();
		cbv_top.setOnToogleClickListener(new CustomButtonView1.onToogleClickListener() {

			@Override
			public void onClick(boolean toogle_flag) {
				// The flag is treated as the state before the click: false means Wi-Fi is being
				// switched on, so the toggle is set on and a scan starts.
				if (!toogle_flag) {
					cbv_top.setToogleState(true);
					StartScanTask();
				}
				else {
					cbv_top.setToogleState(false);						
					// 关闭wifi
					WiFiConnectManage.closeWiFi(WiFiConnectActivity.this);
					apListView.setAdapter(null);// 清空列表数据
				}
				if(cbv_top.isToogle_on()){
					ibRefresh.setVisibility(View.VISIBLE);
				}else{
					ibRefresh.setVisibility(View.INVISIBLE);
				}
			}
		});

		cbv_top.setTitle(getResources().getString(R.string.dm_lib_wifi_open_wifi));
		// The toggle starts out matching the real Wi-Fi state instead of a fixed default.
		cbv_top.setToogleState(NetWorkUtils.isWiFiOpen(WiFiConnectActivity.this));

		failedView.setVisibility(View.GONE);
		successedView.setVisibility(View.VISIBLE);
	}
	@Override
	protected void onStart() {
		super.onStart();
		// A scan runs each time the screen becomes visible with Wi-Fi on; onStop stops it again,
		// so scanning only happens while the screen is shown.
		if (cbv_top.isToogle_on()) {
			ibRefresh.setVisibility(View.VISIBLE);
			StartScanTask();
		} else {
			ibRefresh.setVisibility(View.INVISIBLE);
			apListView.setAdapter(null);// 清空列表数据
		}
	}
	private void initHandler() {
		// Raising the keyboard is deferred to a message, so it runs after popPasswordWindow has
		// built the dialog and assigned mETBV.
		dialogHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				switch (msg.what) {
				case showUpKeyBoard:
					mETBV.beFocus();
					mETBV.pullUpKeyboard();
					break;
				}
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Pairs with the scan started in onStart.
		StopScanTask();
	}

	@Override
	protected void onDestroy() {
		setRun(false);
		super.onDestroy();
	}


	/**
	 * Does nothing while isRun is true. Otherwise it clears the list, stops any earlier service,
	 * and starts a new one. Every callback clears isRun, so the next call can scan again. A null
	 * result list is not displayed, but it still ends the run.
	 */
	protected void StartScanTask() {
		if (!isRun()) {
			handler.post(new Runnable() {
				@Override
				public void run() {
						apListView.setAdapter(null);
				}
			});
			ScanDeviceService.IScanDeviceService mIScanDeviceService = new ScanDeviceService.IScanDeviceService() {
				@Override
				public void onResult(List<ScanResult> scanResult) {
					if (scanResult != null) {
						MLog.d(this, "ScanDeviceService scanResult size=" + scanResult.size());
						showScanResult(scanResult);
					}
					setRun(false);
				}

				@Override
				public boolean onError(int resultCode) {
					MLog.e(this, "StartScanTask onError count = " + resultCode);
					setRun(false);
					return true;
				}

				@Override
				public void onDestory() {
					MLog.d(this, "StartScanTask onDestory");
					setRun(false);
				}
			};
			// The earlier service is destroyed before its reference is replaced, so at most one
			// service is held at a time.
			StopScanTask();
			mScanDeviceService = new ScanDeviceService(this, mIScanDeviceService, onlyDeviceScan, true,handler,getLoadingProgress());
			mScanDeviceService.execute();
			setRun(true);

		}
	}


	
	/**
	 * Does not reset isRun itself; the flag is cleared only by the service callbacks or in
	 * onDestroy.
	 */
	protected void StopScanTask() {
		if (mScanDeviceService != null){
			mScanDeviceService.destory();
			mScanDeviceService = null;
		}

	}


	/**
	 * If the chosen network is the one currently connected, only a cancel/forget prompt is
	 * offered. Otherwise a tap on an open network connects straight away, and anything else opens
	 * the info dialog. For example, tapping an open, unconnected network connects at once, while a
	 * long press on the same network opens the info dialog.
	 */
	private void handlerWiFiConnect(final WifiAPData mWifiAPData, boolean connectOrForget) {
		String curSSID = NetWorkUtils.getGatewaySSID(this);
		if (TextUtils.equals(curSSID, mWifiAPData.getSSID())) {
			getString(R.string.dm_lib_wifi_ap_info_connect);
			String forgetStr = getString(R.string.dm_lib_wifi_ap_info_forget);
			String cancelStr = getString(R.string.dm_lib_wifi_ap_info_cancel);
			// The forget action is bound to onPromptPositive; forgetting is followed by a rescan
			// so the list reflects the change.
			String[] array = {cancelStr, forgetStr};

			String message = String.format(getString(R.string.dm_lib_wifi_device_wireless_remoteap_connected), mWifiAPData.getSSID());
			promptDialog = AlertDmDialogDefault.prompt(this, message, null, 
					new AlertDmDialogDefault.OnPromptListener(){
				@Override
				public void onPromptPositive() {
					promptDialog.cancel();
					forgetAP(mWifiAPData);
					StartScanTask();
				}

				@Override
				public void onPromptNegative() {
					promptDialog.cancel();
				}

				@Override
				public void onPromptMid() {

				}
			}, array, 2);

		} else {
			if ((connectOrForget == true) && (mWifiAPData != null)&& (!mWifiAPData.getSecurity())) {
				connectToAp(mWifiAPData);
			} else {
				showAPInfoDialog(mWifiAPData);
			}
		}
	}


	/**显示WiFi扫描结果
	 * 
	 * @param scanResult
	 */
	protected void showScanResult(List<ScanResult> scanResult) {
		// With at least one entry, the click listeners are attached and the list is shown. With
		// none, the failure layout replaces the list. The view changes are posted through
		// mHandler.
		final AirDeviceListAdapter mAirDeviceListAdapter = new AirDeviceListAdapter(this, scanResult);
		if (mAirDeviceListAdapter != null && mAirDeviceListAdapter.getCount() > 0) {
			apListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					WifiAPData mWifiAPData = mAirDeviceListAdapter.getItem(position);
					// A long press passes false, so even an open network goes to the info dialog
					// instead of connecting.
					handlerWiFiConnect(mWifiAPData,false);
					return true;
				}
			});

			apListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					WifiAPData mWifiAPData = mAirDeviceListAdapter.getItem(position);
					handlerWiFiConnect(mWifiAPData,true);
				}
			});

			mHandler.post(new Runnable() {

				@Override
				public void run() {
					failedView.setVisibility(View.GONE);
					successedView.setVisibility(View.VISIBLE);
					apListView.setAdapter(mAirDeviceListAdapter);
				}
			});
		}
		else {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					failedView.setVisibility(View.VISIBLE);
					successedView.setVisibility(View.GONE);
				}
			});
		}
	}

	/**显示提示对话框
	 * 
	 * @param mWifiAPData
	 */
	private void showAPInfoDialog(final WifiAPData mWifiAPData) {

		String connectStr = getString(R.string.dm_lib_wifi_ap_info_connect);
		String forgetStr = getString(R.string.dm_lib_wifi_ap_info_forget);
		String cancelStr = getString(R.string.dm_lib_wifi_ap_info_cancel);

		//如果WiFi为加密路由，且记录中没有保存密码，弹出密码输入框
		if (!WiFiUtils.checkWiFiAPDataPassword(mWifiAPData)) {
			popPasswordWindow(mWifiAPData);
		}
		else {

			// Besides building the view, this sets curWifiAPData, which the callbacks below rely
			// on.
			View view = getAPInfoView(mWifiAPData);


			// Remembered networks get three buttons: onPromptMid forgets and rescans, and
			// onPromptPositive connects. Networks that are not remembered get only cancel and
			// connect.
			if(mWifiAPData.getRemember()){

				String[] array = {cancelStr, forgetStr, connectStr};
				String message = String.format(getString(R.string.dm_lib_wifi_device_wireless_remoteap_connect_ask), mWifiAPData.getSSID());

				promptDialog = AlertDmDialogDefault.prompt(this, message, null, 
						new AlertDmDialogDefault.OnPromptListener(){
					@Override
					public void onPromptPositive() {
						promptDialog.cancel();
						connectToAp(curWifiAPData);
					}

					@Override
					public void onPromptNegative() {
						promptDialog.cancel();
					}

					@Override
					public void onPromptMid() {
						promptDialog.cancel();
						forgetAP(curWifiAPData);
						StartScanTask();
					}
				}, array, 3, view);
			}
			else{

				String[] array = {cancelStr, connectStr};
				String message = String.format(getString(R.string.dm_lib_wifi_device_wireless_remoteap_connect_ask), mWifiAPData.getSSID());

				promptDialog = AlertDmDialogDefault.prompt(this, message, null, 
						new AlertDmDialogDefault.OnPromptListener(){
					@Override
					public void onPromptPositive() {
						promptDialog.cancel();
						connectToAp(curWifiAPData);
					}

					@Override
					public void onPromptNegative() {
						promptDialog.cancel();
					}

					@Override
					public void onPromptMid() {}
				}, array, 2, view);
			}
		}
	}

	/**布局提示文件
	 * 
	 * @param mWifiAPData
	 * @return
	 */
	private View getAPInfoView(WifiAPData mWifiAPData) {
		View view = ViewUtils.getLayoutFromRes(this, R.layout.dm_lib_wifi_ap_info);
		UpDownTextView udtvSecurity = (UpDownTextView)view.findViewById(R.id.udtvSecurity);
		UpDownTextView udtvMac = (UpDownTextView)view.findViewById(R.id.udtvMac);

		udtvSecurity.setTitle(getString(R.string.dm_lib_wifi_ap_info_security));
		udtvSecurity.setSummary(AccessPointUtil.getSecurityStr(mWifiAPData.getScanResult()));
		udtvMac.setTitle(getString(R.string.dm_lib_wifi_ap_info_mac));
		udtvMac.setSummary(mWifiAPData.getScanResult().BSSID);
		view.setTag(mWifiAPData);
		curWifiAPData = mWifiAPData;
		return view;
	}

	/**
	 * The dialog shows the access point's info view, which also sets curWifiAPData. OK starts
	 * disabled, input is capped at 32 characters, and validate re-enables OK as the user types.
	 */
	public void popPasswordWindow(final WifiAPData mWifiAPData) {
		LayoutInflater inflater = getLayoutInflater();
		inflater.inflate(R.layout.dm_lib_wifi_password_alertdialog, null);

		String message = String.format(getString(R.string.dm_lib_wifi_input_password_dialog), mWifiAPData.getSSID());
		adPassword = AlertDmDialogDefault.popPasswordWindow2(
				this, 
				message, 
				new AlertDmDialogDefault.OnInputListener(){
					@Override
					public void onInputPositive(DialogInterface dialog, String contentText) {
						EditTextButtonView mETBV = (EditTextButtonView) adPassword.findViewById(R.id.etbv_dialog_password);
						String inputPassword = mETBV.getContentText();
						// Keyboard-hiding failures are ignored, so the password is still applied
						// and the connection still attempted.
						try{
							InputMethodManager imm =(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(mETBV.getWindowToken(), 0);
						}catch(Exception e){}
						// The password is stored on curWifiAPData before connecting, so
						// connectToAp sends it.
						curWifiAPData.setPassword(inputPassword);
						connectToAp(curWifiAPData);
						adPassword.cancel();
					}

					@Override
					public void onInputNegative(DialogInterface dialog) {
						adPassword.cancel();					
					}
				},
				getAPInfoView(mWifiAPData)
				);

		okButton = (Button) adPassword.findViewById(R.id.dialog_ok_two);
		okButton.setEnabled(false);

		mETBV = (EditTextButtonView) adPassword.findViewById(R.id.etbv_dialog_password);
		// Posted only after mETBV is assigned, because the handler reads that field.
		dialogHandler.sendEmptyMessage(showUpKeyBoard);
		mETBV.getEditTextView().setFilters(new InputFilter[]{ new InputFilter.LengthFilter(32) });
		mETBV.setOnEditTextContentListener(new EditTextButtonView.onEditTextContentListener() {

			@Override
			public void onChange(String curText) {
				validate(mETBV.getContentText());

			}
		});
	}

	private void validate(String input){
		// For non-null input, OK is disabled below 8 characters. For example, 7 characters keep it
		// disabled and 8 enable it; the upper limit of 32 comes from the length filter.
		if(input!= null && input.length() == 0 || input.length() < 8){
			okButton.setEnabled(false);
		}else{
			okButton.setEnabled(true);
		}
	}
	/**
	 * A null argument is ignored, and the result is true in every case.
	 */
	public boolean forgetAP(WifiAPData mWifiAPData) {
		//删除已经被记住的ap
		if (mWifiAPData != null){
			WiFiUtils.forget(this, mWifiAPData);
		}
		return true;
	}
	/**
	 * Any running connection task is destroyed first, so only one connection attempt runs at a
	 * time. A WaitProgressDialog is passed to the task for the duration.
	 */
	private void connectToAp(WifiAPData mWifiAPData) {
		if (mConnectToAPAsyncTask != null) {
			mConnectToAPAsyncTask.destory();
			mConnectToAPAsyncTask = null;
		}

		ConnectToAPAsyncTask.ConnectToAPAsyncTaskListener mConnectToAPAsyncTaskListener = new ConnectToAPAsyncTask.ConnectToAPAsyncTaskListener() {

			@Override
			public void onError(int errorCode) {
			}

			@Override
			public void onResult(boolean result, WifiAPData wifiAPData) {
			}

			// Only this three-argument callback acts. Success shows the SSID with a success
			// message, an authentication error gets its own message, and other failures get a
			// generic one. A rescan follows in every case.
			@Override
			public boolean onResult(boolean result, WifiAPData wifiAPData,WifiConnectState mWifiConnectState) {
				if (result) {
					if (wifiAPData != null) {
						showToastMessage(wifiAPData.getSSID()+" "
								+getString(R.string.dm_lib_wifi_connect_successed));
					}
				}else {
					if (WifiConnectState.ERROR_AUTHENTICATING.equals(mWifiConnectState)) {
						showToastMessage(R.string.dm_lib_wifi_connect_error_authenticating);
					}
					else {
						showToastMessage(R.string.dm_lib_wifi_connect_failed);
					}
				}
				StartScanTask();
				return true;
			}

		};
		mConnectToAPAsyncTask = new ConnectToAPAsyncTask(this,mConnectToAPAsyncTaskListener,new WaitProgressDialog(this));
		mConnectToAPAsyncTask.execute(new WifiAPData[] { mWifiAPData });
	}

	/**
	 * Posted through mHandler so the toast is shown on that handler's thread, whichever thread
	 * reports the result.
	 */
	private void showToastMessage(final int resId){
		if (mHandler != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(WiFiConnectActivity.this, getString(resId), Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	
	private void showToastMessage(final String message){
		if (mHandler != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(WiFiConnectActivity.this, message, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (dialog.equals(adPassword)) {
			MLog.d(this, "mPosswordAlertDialog onClick which = " + which);
			if (which == Dialog.BUTTON_POSITIVE) {

				EditTextButtonView mETBV = (EditTextButtonView) adPassword.findViewById(R.id.etbv_dialog_password);
				String inputPassword = mETBV.getContentText();
				curWifiAPData.setPassword(inputPassword);
				connectToAp(curWifiAPData);

			} else if (which == Dialog.BUTTON_NEGATIVE) {
			}

		} else if (dialog.equals(mAlertDialog)) {
			MLog.d(this, "mAlertDialog onClick which = " + which);
			if (which == Dialog.BUTTON_POSITIVE) {
				connectToAp(curWifiAPData);
			} else if (which == Dialog.BUTTON_NEGATIVE) {
			} else if (which == Dialog.BUTTON_NEUTRAL) {
				forgetAP(curWifiAPData);
				StartScanTask();
			}
		}
	}
	@Override
	public void onClick(View v) {
		// Any view click routed here switches the password field to plain-text input.
		mPassword.setInputType(InputType.TYPE_CLASS_TEXT);
	}
	@Override
	public void setComplete(SetWebSettingTask task,
			boolean result, WebParameterManage mWebParameterManage,
			int progressCode) {
		
	}
}
