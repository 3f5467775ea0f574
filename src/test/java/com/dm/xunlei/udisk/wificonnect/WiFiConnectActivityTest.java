/*
 * Drives WiFiConnectActivity against ShadowWifiManager: the tests set scan results, saved networks
 * and connection info on the shadow, and play the system's part by setting connection info or
 * broadcasting supplicant events. The activity scans and connects in the background, so checks go
 * through waitFor, which idles the main looper and polls for up to 20 s. idle, waitFor and
 * summaryOf are package-level statics that DeviceSettingsScreensTest reuses.
 */
package com.dm.xunlei.udisk.wificonnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dm.NetWork.WiFi.VO.WifiAPData;
import com.dm.xunlei.udisk.Network.View.EditTextButtonView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The WiFi connect job: WiFiConnectActivity opened as the app's no-U-disk view opens it (no
 * extras), with the phone's WiFi played by ShadowWifiManager. A device AP is one whose BSSID
 * starts 84:5d:d7.
 */
@RunWith(RobolectricTestRunner.class)
public class WiFiConnectActivityTest {
	/**
	 * DEVICE_A is secured and stronger than DEVICE_B; ROUTER is the strongest of all but lacks the
	 * device prefix, so it stays off the list.
	 */
	private static final ScanResult DEVICE_A = ShadowScanResult.newInstance("UDisk-A", "84:5d:d7:00:00:01", "[WPA2-PSK-CCMP][ESS]", -50, 2412);
	/**
	 * Upper-case BSSID and open capabilities; it is still listed, so the prefix match ignores
	 * case.
	 */
	private static final ScanResult DEVICE_B = ShadowScanResult.newInstance("UDisk-B", "84:5D:D7:00:00:02", "[ESS]", -80, 2437);
	private static final ScanResult ROUTER = ShadowScanResult.newInstance("Home", "00:11:22:33:44:55", "[WPA2-PSK-CCMP][ESS]", -40, 2462);

	private Application app;
	private WifiManager wifiManager;
	private ShadowWifiManager shadowWifi;
	/**
	 * Set by start and destroyed in tearDown when a test started an activity.
	 */
	private ActivityController<WiFiConnectActivity> controller;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		shadowWifi = shadowOf(wifiManager);
	}

	@After
	public void tearDown() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	@Test
	public void turnsWiFiOnScansListsDevicesConnectsWithPasswordAndForgets() throws Exception {
		// WiFi starts off so no list is shown before the toggle; the saved UDisk-B profile uses a
		// quoted SSID as WifiConfiguration expects.
		wifiManager.setWifiEnabled(false);
		shadowWifi.setScanResults(Arrays.asList(ROUTER, DEVICE_B, DEVICE_A));
		WifiConfiguration saved = new WifiConfiguration();
		saved.SSID = "\"UDisk-B\"";
		wifiManager.addNetwork(saved);

		WiFiConnectActivity activity = start();
		ListView list = (ListView) activity.findViewById(R.id.lvWiFiList);
		assertNull("WiFi off: no scan", list.getAdapter());

		// The toggle turns WiFi on and scans; only the device's APs are listed, the saved one first.
		activity.findViewById(R.id.cbv_top).findViewById(R.id.ib_toogle).performClick();
		// The router is left out, and UDisk-B comes first because it is saved, although UDisk-A
		// has the stronger signal.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertTrue(wifiManager.isWifiEnabled());
		assertEquals(Arrays.asList("UDisk-B", "UDisk-A"), ssids(list.getAdapter()));
		assertEquals("Saved", summaryOf(list, 0));

		// A secured AP asks for its password; OK needs 8 characters.
		list.performItemClick(null, 1, 1);
		Dialog prompt = ShadowDialog.getLatestDialog();
		EditTextButtonView password = (EditTextButtonView) prompt.findViewById(R.id.etbv_dialog_password);
		Button ok = (Button) prompt.findViewById(R.id.dialog_ok_two);
		password.setContentText("secret1");
		assertFalse(ok.isEnabled());
		password.setContentText("secret12");
		assertTrue(ok.isEnabled());
		ok.performClick();

		// The phone joins with that password; the stand-in system then reports the connection.
		WifiConfiguration joined = waitForEnabledNetwork();
		// The new profile's SSID and key carry the quotes WifiConfiguration uses.
		assertEquals("\"UDisk-A\"", joined.SSID);
		assertEquals("\"secret12\"", joined.preSharedKey);
		connectTo(DEVICE_A);
		waitFor(() -> "UDisk-A connected".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		// Once connected, UDisk-A moves to the top marked Connected; the wait also needs isRun to
		// be false.
		waitFor(() -> list.getAdapter() != null && "Connected".equals(summaryOf(list, 0)) && !activity.isRun());
		assertEquals(Arrays.asList("UDisk-A", "UDisk-B"), ssids(list.getAdapter()));

		// A long tap on the saved AP offers cancel / forget / connect; forget drops the saved network.
		int savedRow = ssids(list.getAdapter()).indexOf("UDisk-B");
		// The listener is called directly with a null view; position and id are the same index.
		list.getOnItemLongClickListener().onItemLongClick(list, null, savedRow, savedRow);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_forget_three).performClick();
		// Forget removes the profile at once, before the list refreshes.
		assertFalse(configuredSsids().contains("\"UDisk-B\""));
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2
				&& !"Saved".equals(summaryOf(list, 1)) && !activity.isRun());

		// The toggle turns WiFi off again and empties the list.
		activity.findViewById(R.id.cbv_top).findViewById(R.id.ib_toogle).performClick();
		assertFalse(wifiManager.isWifiEnabled());
		assertNull(list.getAdapter());
	}

	@Test
	public void scanWithoutDeviceListsNothingAndRefreshFindsTheDeviceLater() throws Exception {
		wifiManager.setWifiEnabled(true);
		shadowWifi.setScanResults(Arrays.asList(ROUTER));
		WiFiConnectActivity activity = start();
		ListView list = (ListView) activity.findViewById(R.id.lvWiFiList);
		View loading = activity.findViewById(R.id.pbLoading);

		// The scan runs on start, finds only a router and ends without listing anything.
		waitFor(() -> !activity.isRun());
		idle();
		// Either a missing adapter or an empty one counts as listing nothing.
		assertTrue(list.getAdapter() == null || list.getAdapter().getCount() == 0);
		assertNotEquals(View.VISIBLE, loading.getVisibility());

		// Once the device is in range, refresh lists it.
		shadowWifi.setScanResults(Arrays.asList(ROUTER, DEVICE_B));
		activity.findViewById(R.id.ibRefresh).performClick();
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertEquals(Arrays.asList("UDisk-B"), ssids(list.getAdapter()));
	}

	@Test
	public void wrongPasswordReportsAuthenticationErrorAndForgetsTheAttempt() throws Exception {
		wifiManager.setWifiEnabled(true);
		shadowWifi.setScanResults(Arrays.asList(DEVICE_A));
		WiFiConnectActivity activity = start();
		ListView list = (ListView) activity.findViewById(R.id.lvWiFiList);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

		list.performItemClick(null, 0, 0);
		Dialog prompt = ShadowDialog.getLatestDialog();
		((EditTextButtonView) prompt.findViewById(R.id.etbv_dialog_password)).setContentText("wrongpass");
		prompt.findViewById(R.id.dialog_ok_two).performClick();
		waitForEnabledNetwork();

		// The supplicant reports that the password was refused.
		Intent refused = new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
		// ERROR_AUTHENTICATING in the supplicant broadcast gives the authentication toast, and the
		// profile added for the attempt is removed.
		refused.putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING);
		app.sendBroadcast(refused);
		waitFor(() -> app.getString(R.string.dm_lib_wifi_connect_error_authenticating)
				.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertFalse(configuredSsids().contains("\"UDisk-A\""));
	}

	private WiFiConnectActivity start() {
		// setup runs create, start and resume, so with WiFi on the start scan begins here.
		controller = Robolectric.buildActivity(WiFiConnectActivity.class, new Intent(app, WiFiConnectActivity.class)).setup();
		return controller.get();
	}

	/** What the system does once it has joined an AP: the connection info names it. */
	private void connectTo(ScanResult ap) {
		// Only the connection info changes and no broadcast is sent; the activity picks the AP up
		// on its own next check.
		WifiInfo info = ShadowWifiInfo.newInstance();
		ShadowWifiInfo shadowInfo = shadowOf(info);
		shadowInfo.setSSID(ap.SSID);
		shadowInfo.setBSSID(ap.BSSID);
		shadowInfo.setSupplicantState(SupplicantState.COMPLETED);
		shadowWifi.setConnectionInfo(info);
	}

	private WifiConfiguration waitForEnabledNetwork() throws Exception {
		waitFor(() -> shadowWifi.getLastEnabledNetwork() != null);
		// The pair's first value is the network id, used to read that network's configuration back
		// from the shadow.
		return shadowWifi.getWifiConfiguration(shadowWifi.getLastEnabledNetwork().first);
	}

	private List<String> configuredSsids() {
		List<String> ssids = new ArrayList<String>();
		for (WifiConfiguration config : wifiManager.getConfiguredNetworks()) {
			ssids.add(config.SSID);
		}
		return ssids;
	}

	private static List<String> ssids(ListAdapter adapter) {
		List<String> ssids = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// The adapter's items are WifiAPData; their SSIDs come unquoted, as the tests compare
			// them.
			ssids.add(((WifiAPData) adapter.getItem(i)).getSSID());
		}
		return ssids;
	}

	/** The summary line the row shows, or null when it is hidden. */
	static String summaryOf(ListView list, int position) {
		// Builds a fresh row view from the adapter, so it works even when the row is not laid out
		// on screen.
		View row = list.getAdapter().getView(position, null, list);
		TextView summary = (TextView) row.findViewById(R.id.wifi_switch_listadapter_summary);
		return summary.getVisibility() == View.VISIBLE ? summary.getText().toString() : null;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper while the screens' background work goes on, until the condition holds. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		// The deadline is 20 s of wall time; each round idles the main looper so posted results
		// land, checks, then sleeps 20 ms so background threads can run.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}
}
