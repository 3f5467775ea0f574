/*
 * Drives the Wi-Fi radio through WifiAdmin and wraps each slow step in a WatchDog.Runnable whose
 * run method polls until the wanted state appears or isRun() turns false; public methods return
 * what WatchDog.start reports. Scans register a temporary receiver for results and can keep only
 * access points whose BSSID starts with the default device prefix. Connecting goes through
 * requestConnect, after which connectToAP polls the state by SSID while a shared receiver watches
 * for an authentication error. The static openWiFi and closeWiFi repeat the instance versions for
 * callers holding only a Context.
 */
package com.dm.NetWork.WiFi.Service.Connect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.dm.NetWork.NetWorkUtils;
import com.dm.NetWork.WiFi.Utils.AccessPointUtil;
import com.dm.NetWork.WiFi.Utils.WiFiUtils;
import com.dm.NetWork.WiFi.VO.WifiAPData;
import com.dm.NetWork.android.utils.MLog;
import com.dm.NetWork.common.WatchDog;

import java.util.ArrayList;
import java.util.List;

public class WiFiConnectManage {
    private Context context;
    /**
     * One admin per manager, built from the same context and used by the instance toggles and by
     * requestConnect.
     */
    private WifiAdmin mWifiAdmin;
	public WiFiConnectManage(Context context) {
		super();
		this.context = context;
		mWifiAdmin =  new WifiAdmin(context);
	}

    public boolean openWiFi() {
        boolean ret = false;
        // Wi-Fi already on counts as success without starting a watchdog.
        if (NetWorkUtils.isWiFiOpen(context)) {
            ret = true;
        } else {
            WatchDog.Runnable mRunnable = new WatchDog.Runnable() {
                @Override
                public boolean run() {
                    // Asks once, then polls every 100 ms. It returns true as soon as Wi-Fi reads
                    // as on and false if the sleep is interrupted. It also returns true when
                    // isRun() ends the loop before Wi-Fi is seen on.
                    mWifiAdmin.openWifi();
                    while (isRun()) {
                        if (NetWorkUtils.isWiFiOpen(context)) {
                            return true;
                        } else {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                return false;
                            }
                        }
                    }
                    return true;
                }
            };
            WatchDog mWatchDog = new WatchDog(mRunnable);
            ret = mWatchDog.start();

        }
        return ret;
    }

    public boolean closeWiFi() {
        boolean ret = false;
        if (!NetWorkUtils.isWiFiOpen(context)) {
            ret = true;
        } else {
            WatchDog.Runnable mRunnable = new WatchDog.Runnable() {
                @Override
                public boolean run() {
                    // Mirror of openWiFi: one close request, then 100 ms polls until Wi-Fi reads
                    // as off, with the same true result when isRun() stops the loop.
                    mWifiAdmin.closeWifi();
                    while (isRun()) {
                        if (!NetWorkUtils.isWiFiOpen(context)) {
                            return true;
                        } else {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                return false;
                            }
                        }
                    }
                    return true;
                }
            };
            WatchDog mWatchDog = new WatchDog(mRunnable);
            ret = mWatchDog.start();

        }
        return ret;
    }
    public List<ScanResult> getWiFiScanList(){
        WiFiListRunnable mRunnable = new WiFiListRunnable();
        WatchDog mWatchDog = new WatchDog(mRunnable);
        // The list is read only after start reports success; a failed start gives null.
        if(mWatchDog.start()) {
            return mRunnable.wifiReceiverList;
        }
        return null;
    }
    public List<ScanResult> getWiFiScanListDevice(boolean isFilter){
        WiFiListRunnable mRunnable = new WiFiListRunnable();
        WatchDog mWatchDog = new WatchDog(mRunnable);
        List<ScanResult> wifiReceiverList = null;
        if(mWatchDog.start()) {
            // A null scan list passes through as null; otherwise getWifiSwitchResult decides.
            if(mRunnable.wifiReceiverList!=null) {
                wifiReceiverList = getWifiSwitchResult(mRunnable.wifiReceiverList,isFilter);
            }else{
                wifiReceiverList =  mRunnable.wifiReceiverList;
            }
        }
        return wifiReceiverList;
    }

    /**
     * With isFilter false the scan list is returned as is. With isFilter true, an empty filtered
     * result becomes null, so callers see null both for no scan and for a scan that found no
     * matching access point.
     */
    private List<ScanResult> getWifiSwitchResult(List<ScanResult> mScanResultList,boolean isFilter) {
        List<ScanResult> mScanResultDeviceList = null;
        if(isFilter) {
            List<ScanResult> mScanResultAccord = filterDeviceScanResults(mScanResultList);
            if (mScanResultAccord == null || mScanResultAccord.size() < 1) {
                MLog.i(this,"mScanResultAccord.size()< 1 || mScanResultAccord == null" );
            } else {
                mScanResultDeviceList = mScanResultAccord;
            }
        }else{
            mScanResultDeviceList = mScanResultList;
        }
        return mScanResultDeviceList;
    }

    private List<ScanResult> filterDeviceScanResults(List<ScanResult> mScanResultList) {
        List<ScanResult> mScanResultAccord = new ArrayList<ScanResult>();
        // Null or empty input gives null rather than an empty list. Otherwise the result keeps
        // scan order and may be empty; for example, three results with none matching give an empty
        // list.
        if (mScanResultList == null || mScanResultList.size() < 1) {
            mScanResultAccord = null;
        } else {
            for (int i = 0; i < mScanResultList.size(); i++) {
                ScanResult mScanResult = mScanResultList.get(i);
                if (isDeviceBSSID(mScanResult.BSSID)) {
                    mScanResultAccord.add(mScanResult);
                }
            }
        }
        return mScanResultAccord;
    }
    private boolean isDeviceBSSID(String BSSID) {
        boolean isDevice = false;

        // The null check comes first because MatchDeviceDefault.isDevice calls substring on the
        // BSSID. A match means the leading characters equal CurMacthDevice, ignoring case.
        if (BSSID != null
                && MatchDeviceDefault.isDevice(BSSID)) {
            isDevice = true;
        }
        return isDevice;

    }
    /**
     * One-shot scan task: each run registers its own receiver, starts a scan and waits for the
     * receiver to publish the results.
     */
    class WiFiListRunnable extends WatchDog.Runnable{
        volatile List<ScanResult> wifiReceiverList =null;  
        /**
         * Written on the receiver thread and read by the polling thread, so both fields are
         * volatile.
         */
        volatile boolean isReceivedResult = false;
        @Override
        public boolean run() {
            // Reset so a reused runnable waits for a fresh broadcast instead of returning the
            // previous one.
            isReceivedResult = false;
            final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // A local class, so onReceive can reach the final wifiManager captured from run.
            class WifiReceiver extends BroadcastReceiver{
    
                @Override
                public void onReceive(Context context, Intent intent) {
                       MLog.d(this , "WifiReceiver intent.getAction() = " + intent.getAction());
                       if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {  
                           MLog.e(this , "WifiReceiver SCAN_RESULTS_AVAILABLE_ACTION");  
                           // Stored before the flag is raised, and the loop below also keeps
                           // waiting while the list is still null after the flag is set.
                           wifiReceiverList = wifiManager.getScanResults();
                           if ( wifiReceiverList.size ()<=0) {  
                               MLog.e(this , "WifiReceiver wifiReceiverList.size () = " + wifiReceiverList.size());  
                           }  
                           isReceivedResult = true;
                       }  
                }
            };
            WifiReceiver wifiReceiver = new WifiReceiver();
            IntentFilter mIntentFilter = new IntentFilter();
            mIntentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
            // Registered before startScan, so a broadcast that arrives right after the scan starts
            // is not missed.
            context.registerReceiver(wifiReceiver,   mIntentFilter);
            try{
                boolean ret = wifiManager.startScan();
                MLog.d(this , "WiFiStartScan()");
                // Waits in 100 ms steps until a broadcast has been received and a list is present.
                // The value returned is startScan's own result, not whether any access points were
                // found.
                while(!isReceivedResult || isReceivedResult && wifiReceiverList == null){
                    Thread.sleep(100);
                }
                return ret;
            }catch(Exception exception){
                exception.printStackTrace();
            }finally{
                try{
                    context.unregisterReceiver(wifiReceiver);
                }catch(Exception exception1){
                    exception1.printStackTrace();
                }
            }
            // Reached only when an exception was caught, such as an interrupted sleep.
            return false;
        }
    }
	/**
	 * @return success return true;
	 */
	public boolean requestConnect(WifiAPData mWifiAPData){
		boolean isOK = false;
        MLog.d(this ,"requestConnect mWifiAPData = "+mWifiAPData);
		// Saved networks reconnect by SSID alone through connectConfiguration; password and
		// security type play no part on that path.
		if(mWifiAPData.getRemember()){
            MLog.d(this ,"requestConnect Remember");
			isOK = mWifiAdmin.connectConfiguration(mWifiAPData.getSSID());
            if(!isOK){
                MLog.e(this ,"connectConfiguration ret = "+isOK);
            }
		}else{
            MLog.d(this ,"requestConnect Remember is not");
            if (mWifiAPData.getSecurity()) {
                // A secured network with a null password is not attempted, and the method returns
                // false.
                if (mWifiAPData.getPassword() != null) {
                    isOK = mWifiAdmin.Connect(mWifiAPData.getSSID(), mWifiAPData.getPassword(), mWifiAPData.getSecuritytype());
                    if(!isOK){
                        MLog.e(this ,"ecurityConnect ret = "+isOK);
                    }
                }
            } else {
                // Open networks connect with no password and SECURITY_NONE.
                isOK = mWifiAdmin.Connect(mWifiAPData.getSSID(),null, AccessPointUtil.SECURITY_NONE);
                if(!isOK){
                    MLog.e(this ,"mWifiAdmin.Connect ret = "+isOK);
                }
             }
		}
		return isOK;
	}
	/**
	 * Written by the receiver on the broadcast thread and read by the connect loop, so it is
	 * volatile. It is reset on every register and unregister, so an old error cannot end a new
	 * attempt.
	 */
	private volatile boolean isAuthenticatingError = false;
	
	/**
	 * A single receiver instance reused across connect attempts; registerReceiver and
	 * unRegisterReceiver bracket each attempt.
	 */
	private BroadcastReceiver receiver = new WifiReceiver();
	
	class WifiReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {

            } else if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)) {

                // -1 is the default when the extra is absent, so only an explicit
                // ERROR_AUTHENTICATING raises the flag; it is never lowered here.
                int supl_error = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1);
                if (supl_error == WifiManager.ERROR_AUTHENTICATING) {
                    isAuthenticatingError = true;
                }
            }
        }
    }
	
	private void registerReceiver(){
		
	    isAuthenticatingError = false;
		
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        // Registration errors are swallowed, so the attempt goes on without the error flag ever
        // being raised if registering fails.
        try {
            context.registerReceiver(receiver, filter);
        } catch (Exception e) {
        }
	}
	
	private void unRegisterReceiver(){
	    
	    isAuthenticatingError = false;
        try {
            // Android throws IllegalArgumentException when unregistering a receiver that is not
            // registered. Swallowing it lets the finally block in connectToAP call this
            // unconditionally.
            context.unregisterReceiver(receiver);
        } catch (Exception e) {
        }
	}
	
	public boolean connectToAP(final WifiAPData mWifiAPData)throws RuntimeException{
		WatchDog.Runnable mRunnable = new WatchDog.Runnable() {
            @Override
            protected void handleReserve(Object reserve) {
                if (reserve != null) {
                    if (WifiConnectState.ERROR_AUTHENTICATING.equals(reserve)) {
                        Log.d("ym_test", "handleReserve ERROR_AUTHENTICATING");
                        throw new RuntimeException(WifiConnectState.ERROR_AUTHENTICATING.name());
                    }
                }
            }

            @Override
            public boolean run() {
                
                // Registered before the connect request, so an authentication error raised while
                // connecting is seen.
                registerReceiver();
                
                try {
                boolean ret = requestConnect(mWifiAPData);
    
                WiFiUtils.WiFiConnectState state = WiFiUtils.WiFiConnectState.UNKNOW;
                // Remembers the previous reading so the loop can spot a fall back to UNKNOW.
                WiFiUtils.WiFiConnectState oldWiFiConnectState = WiFiUtils.WiFiConnectState.UNKNOW;

                // If the request itself fails, polling is skipped and the final expression yields
                // false.
                if (ret) {
                    while (isRun()) {
                        if (isAuthenticatingError) {
                            MLog.d(WiFiUtils.class.getSimpleName(), "isAuthenticatingError = " + isAuthenticatingError);
                            reserve = WifiConnectState.ERROR_AUTHENTICATING;
                            return false;
                        }

                        // Polled by SSID every 200 ms until CONNECTED, an authentication error, a
                        // fall back to UNKNOW, an interrupt, or isRun() turning false.
                        WiFiUtils.WiFiConnectState newWiFiConnectState = WiFiUtils.getWiFiConnectStateBySSID(context, mWifiAPData.getSSID());
                        MLog.d(WiFiUtils.class.getSimpleName(), "newWiFiConnectState = " + newWiFiConnectState);

                        if (newWiFiConnectState == WiFiUtils.WiFiConnectState.CONNECTED) {
                            break;
                        } else {

                            // Gives up when the state falls back to UNKNOW after being something
                            // else. For example, a reading X other than UNKNOW followed by UNKNOW
                            // ends with false, while UNKNOW on the first reading keeps polling.
                            if (oldWiFiConnectState != WiFiUtils.WiFiConnectState.UNKNOW && newWiFiConnectState == WiFiUtils.WiFiConnectState.UNKNOW) {
                                return false;
                            }

                            oldWiFiConnectState = newWiFiConnectState;

                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                return false;
                            }
                        }
                    }
                }
                // True only when the loop broke on CONNECTED while isRun() still held; if isRun()
                // ended the loop first, the result is false.
                return (ret && isRun())?true:false;
                }finally{
                    // Always unregisters, which also clears isAuthenticatingError for the next
                    // attempt.
                    unRegisterReceiver();
                }
            }
        };
        WatchDog mWatchDog = new WatchDog(mRunnable);
        return mWatchDog.start();
    }
    
    private boolean isConnected(){
		return false;
		
	}

	public boolean forgetAp(final WifiAPData mWifiAPData){

		// Delegates entirely to WiFiUtils.forget, with no watchdog or waiting.
		return WiFiUtils.forget(context,mWifiAPData);
	}
	/**
	 * Static form of openWiFi for callers with only a Context. It builds its own WifiAdmin on each
	 * call and otherwise follows the same check, request and 100 ms polling.
	 */
	public static boolean openWiFi(final Context context){
	    final WifiAdmin mWifiAdmin = new WifiAdmin(context);
        boolean ret = false;
        if (NetWorkUtils.isWiFiOpen(context)) {
            ret = true;
        } else {
            WatchDog.Runnable mRunnable = new WatchDog.Runnable() {
                @Override
                public boolean run() {
                    mWifiAdmin.openWifi();
                    while (isRun()) {
                        if (NetWorkUtils.isWiFiOpen(context)) {
                            return true;
                        } else {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                return false;
                            }
                        }
                    }
                    return true;
                }
            };
            WatchDog mWatchDog = new WatchDog(mRunnable);
            ret = mWatchDog.start();

        }
        return ret;
    }

    /**
     * Static counterpart of closeWiFi with its own WifiAdmin, returning true early when Wi-Fi is
     * already off.
     */
    public static boolean closeWiFi(final Context context) {
        final WifiAdmin mWifiAdmin = new WifiAdmin(context);
        boolean ret = false;
        if (!NetWorkUtils.isWiFiOpen(context)) {
            ret = true;
        } else {
            WatchDog.Runnable mRunnable = new WatchDog.Runnable() {
                @Override
                public boolean run() {
                    mWifiAdmin.closeWifi();
                    while (isRun()) {
                        if (!NetWorkUtils.isWiFiOpen(context)) {
                            return true;
                        } else {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                return false;
                            }
                        }
                    }
                    return true;
                }
            };
            WatchDog mWatchDog = new WatchDog(mRunnable);
            ret = mWatchDog.start();

        }
        return ret;
    }
    
    
}
