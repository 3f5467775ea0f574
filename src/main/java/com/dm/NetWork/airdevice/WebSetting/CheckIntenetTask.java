/*
 * Watches on a background thread for the phone to leave the WiFi named curSSID, then confirms that
 * the device reports a connection to the chosen remote AP, and reports success through
 * CheckIntenetTaskListener. The constructor only builds the thread; start() runs it and stop()
 * ends it. The thread walks the CheckState values, polls every 500 ms and reads RemoteAP through
 * its own WebParameterManage.
 */
package com.dm.NetWork.airdevice.WebSetting;

import android.content.Context;
import android.util.Log;

import com.dm.NetWork.NetWorkUtils;
import com.dm.NetWork.UDiskHost;
import com.dm.NetWork.WiFi.Service.Connect.WiFiConnectManage;
import com.dm.NetWork.WiFi.Utils.WiFiUtils;
import com.dm.NetWork.WiFi.VO.WifiAPData;
import com.dm.NetWork.airdevice.WebSetting.datastructures.RemoteAP;
import com.dm.NetWork.android.utils.MLog;

import java.io.IOException;

public class CheckIntenetTask {

	private Context context;
	private String curSSID;
	private CheckIntenetTaskListener checkIntenetTaskListener;
	private CheckThread checkConnectThread;
	private RemoteAP connectRemoteAp;

	public CheckIntenetTask(Context context, String curSSID,
			RemoteAP connectRemoteAp,
			CheckIntenetTaskListener checkIntenetTaskListener) {
		this.context = context;
		this.curSSID = curSSID;
		this.connectRemoteAp = connectRemoteAp;
		this.checkIntenetTaskListener = checkIntenetTaskListener;

		// Builds the thread without starting it; callers still need start().
		check();
	}

	private boolean check() {
		checkConnectThread = new CheckThread() {
			private static final String TAG = "checkConnectThread";
			WebParameterManage mWebParameterManage = new WebParameterManage(
					UDiskHost.URL);
			private boolean isRun;
			
			// Throws IOException when the RemoteAP fetch fails or yields null, so callers can tell
			// an unreadable device from a false result. True needs status "0" and an SSID equal to
			// the target's.
			private boolean isConnectedRemoteAP(RemoteAP connectRemoteAp) throws IOException {
				RemoteAP mRemoteAP;
				if (mWebParameterManage.getParameterFromWeb("RemoteAP"))
				{
					mRemoteAP = mWebParameterManage.getRemoteAP();
					if (mRemoteAP != null)
					{
						return mRemoteAP.status.equals("0")
								&& mRemoteAP.ssid
										.equals(connectRemoteAp.ssid);	
					}
				}
				throw new IOException();
			}
			
			// On a match, waits 4 seconds before reporting CONNECTED and clears isRun, so the run
			// loop ends after this pass.
			private boolean checkRemoteAP() throws IOException {
				boolean ret = false;
				if (isConnectedRemoteAP(connectRemoteAp)) {
					
					try {
						Thread.sleep(4*1000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					
					if (checkIntenetTaskListener != null)
						checkIntenetTaskListener
								.onResult(true, Detail.CONNECTED);
					isRun = false;
					ret = true;
				}
				return ret;
			}

			@Override
			public void run() {
				CheckState mCheckState = CheckState.ToDisconnect;
				isRun = true;
				boolean ret = false;
				RemoteAP mRemoteAP = null;

				WiFiConnectManage connWiFiConnectManage = new WiFiConnectManage(
						context);

				while (isRun) {
					String ssid = NetWorkUtils.getGatewaySSID(context);

					Log.d(TAG, "mCheckState = " + mCheckState);
					Log.d(TAG, "ssid = " + ssid + "; curSSID = " + curSSID);

					// With no connection the gateway SSID is "", so a dropped WiFi counts as a disconnect.
					if (mCheckState == CheckState.ToDisconnect
							&& !ssid.equals(curSSID)) {
						// The state moves on as soon as the gateway SSID differs from curSSID;
						// while it still matches, the block at the end of the loop polls the
						// device directly.
						mCheckState = CheckState.DisConnected;
					} else if (mCheckState == CheckState.DisConnected) {
						// Once off the device's network, waits until WiFiUtils.findDevice sees
						// curSSID, then either confirms the connection or asks WiFiUtils.connect
						// to join it, repeating each pass.
						WifiAPData mWifiAPData = WiFiUtils.findDevice(context,
								curSSID);
						Log.d(TAG, "mWifiAPData = " + mWifiAPData);

						if (mWifiAPData != null) {
							WiFiUtils.WiFiConnectState mWiFiConnectState = WiFiUtils
									.getWiFiConnectStateBySSID(context, curSSID);
							Log.d(TAG, "mWiFiConnectState = "
									+ mWiFiConnectState);

							if (mWiFiConnectState == WiFiUtils.WiFiConnectState.CONNECTED) {
								mCheckState = CheckState.Connected;

								try {
									Thread.sleep(2 * 1000);
								} catch (InterruptedException e1) {
									e1.printStackTrace();
								}
								
								// A failed read is retried once after 2 more seconds; after that
								// the Connected state calls checkRemoteAP on each pass.
								try {
									checkRemoteAP();
								} catch (IOException e) {
									e.printStackTrace();
									
									try {
										Thread.sleep(2*1000);
									} catch (InterruptedException e1) {
										e1.printStackTrace();
									}
									
									try {
										checkRemoteAP();
									} catch (IOException e1) {
										e1.printStackTrace();
									}
								}
								
							} else {
								boolean isConnect = WiFiUtils.connect(context,
										mWifiAPData);
								if (isConnect)
									Log.d(TAG, "请求连接发送成功 = "
											+ mWifiAPData.getSSID());
								else
									Log.d(TAG, "请求连接发送失败 = "
											+ mWifiAPData.getSSID());
							}
						}

					} else if (mCheckState == CheckState.Connected) {
						try {
							checkRemoteAP();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					// The device may already report the target remote AP before the phone drops
					// off; then CONNECTED is reported after 4 seconds and run() returns at once.
					if (mCheckState == CheckState.ToDisconnect) {
						ret = mWebParameterManage
								.getParameterFromWeb("RemoteAP");
						if (ret) {
							mRemoteAP = mWebParameterManage.getRemoteAP();
							if (mRemoteAP != null) {

								MLog.d(this, "" + mRemoteAP);

								if (mRemoteAP.status.equals("0")
										&& connectRemoteAp.ssid
												.equals(mRemoteAP.ssid)) {
									try {
										Thread.sleep(4 * 1000);
									} catch (InterruptedException e1) {
										e1.printStackTrace();
									}
									if (checkIntenetTaskListener != null)
										checkIntenetTaskListener.onResult(true,
												Detail.CONNECTED);
									return;
								}
							}
						}
					}

					try {
						sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}
				isRun = false;
				// The thread has no Runnable target, so super.run() does nothing more.
				super.run();
			}

			// Clearing isRun ends the loop, interrupt() wakes any sleep, and abort() is called on
			// the web client to cut a pending request short.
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
		return false;
	}

	public void start() {
		if (checkConnectThread != null)
			checkConnectThread.start();
	}

	public void stop() {
		if (checkConnectThread != null) {
			// Calls the anonymous subclass method through CheckThread's declaration.
			checkConnectThread.destroy();
			// Dropping the reference makes later start() or stop() calls do nothing, so a stopped
			// task cannot be restarted.
			checkConnectThread = null;
		}
	}

	/**
	 * Declares destroy() itself, so stop() reaches the override also where java.lang.Thread has no
	 * destroy() (JDK 11+).
	 */
	private static abstract class CheckThread extends Thread {
		public abstract void destroy();
	}

	public interface CheckIntenetTaskListener {
		public void onResult(boolean success, Detail detail);
	}

	public enum Detail {
		CONNECTED, ERROR_TIMEOUT, ERROR_PASSWORD
	}

	/**
	 * States only advance: ToDisconnect, then DisConnected, then Connected.
	 */
	private enum CheckState {
		ToDisconnect, DisConnected, Connected
	}
}
