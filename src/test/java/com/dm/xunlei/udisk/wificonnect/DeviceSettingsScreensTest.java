/*
 * Exercises the device settings screens against a UDiskDevice serving a temporary folder with one
 * volume, sda1, while ShadowWifiManager reports the phone as joined to UDisk_0001. Each screen is
 * started through start, which records its controller so tearDown can pause, stop and destroy
 * every screen, then stop the device and clear the delay property. Background work is awaited with
 * WiFiConnectActivityTest's waitFor, which runs the main looper until a condition holds. Results
 * are checked on screen and, for saved settings, by reading them back from the device through
 * WebParameterManage.
 */
package com.dm.xunlei.udisk.wificonnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.dm.xunlei.udisk.wificonnect.WiFiConnectActivityTest.idle;
import static com.dm.xunlei.udisk.wificonnect.WiFiConnectActivityTest.summaryOf;
import static com.dm.xunlei.udisk.wificonnect.WiFiConnectActivityTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dm.NetWork.UDiskHost;
import com.dm.NetWork.airdevice.WebSetting.WebParameterManage;
import com.dm.NetWork.airdevice.WebSetting.datastructures.AP;
import com.dm.NetWork.airdevice.WebSetting.datastructures.SSIDParameter;
import com.dm.xunlei.udisk.Network.View.EditTextButtonView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import udiskdevice.UDiskDevice;

/**
 * The device's WiFi settings, the remote-download binding page and the WiFi library's test
 * launcher, with the phone joined to the device's network and the device stand-in answering on
 * UDiskHost.URL.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsScreensTest {
	/**
	 * Root served by the device; setUp creates sda1 in it, the volume the storage query names.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Application app;
	private UDiskDevice device;
	/**
	 * Every controller start builds, so tearDown can destroy them all.
	 */
	private final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		folder.newFolder("sda1");
		// Started before any screen so that the screens' first requests find it.
		device = UDiskDevice.start(folder.getRoot());
		WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wifiManager.setWifiEnabled(true);
		WifiInfo info = ShadowWifiInfo.newInstance();
		// WiFi is on with a completed connection to UDisk_0001, the name the SSID screen is
		// expected to load; the BSSID has the 84:5d:d7 prefix of a device AP.
		shadowOf(info).setSSID("UDisk_0001");
		shadowOf(info).setBSSID("84:5d:d7:00:00:01");
		shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
		shadowOf(wifiManager).setConnectionInfo(info);
	}

	@After
	public void tearDown() {
		for (ActivityController<?> controller : controllers) {
			controller.pause().stop().destroy();
		}
		// A test may stop the device itself and set it to null, so it is not stopped twice.
		if (device != null) {
			device.stop();
		}
		// Cleared so the delay set by the internet test reaches no other test.
		System.clearProperty("udisk.delay");
	}

	@Test
	public void ssidScreenShowsTheDeviceSsidAndSavesANewOne() throws Exception {
		UDiskWiFiSettingsActivity menu = start(UDiskWiFiSettingsActivity.class, null);
		menu.findViewById(R.id.cbvAP).performClick();
		// Clicking the AP row only records an intent, so the screen is built from that intent
		// here.
		UDiskWiFiSSIDSettingsActivity screen = start(UDiskWiFiSSIDSettingsActivity.class, shadowOf(menu).getNextStartedActivity());
		EditTextButtonView name = (EditTextButtonView) screen.findViewById(R.id.etbv_edittext);
		EditTextButtonView password = (EditTextButtonView) screen.findViewById(R.id.etbv_password);
		// The SSID arrives in the background; the name field fills in once it does, and the
		// password field starts empty.
		waitFor(() -> "UDisk_0001".equals(name.getContentText()));
		assertEquals("", password.getContentText());

		// The screen's own checks: a password of fewer than 8 characters is refused.
		name.setContentText("UDisk_Home");
		password.setContentText("pass1");
		screen.findViewById(R.id.setting_title_save_button).performClick();
		// The error note shows the message and the screen stays open.
		assertEquals(app.getString(R.string.dm_lib_wifi_credentials_password_too_short),
				((TextView) screen.findViewById(R.id.tv_errornote)).getText().toString());

		password.setContentText("pass1234");
		screen.findViewById(R.id.setting_title_save_button).performClick();
		// The device restarts; when its wait ends the phone is sent to reconnect.
		waitFor(() -> screen.isFinishing());
		assertEquals(app.getString(R.string.dm_lib_wifi_reconnect), ShadowToast.getTextOfLatestToast());
		assertEquals(WiFiConnectActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertTrue("the settings menu closes too", menu.isFinishing());

		// Reads the SSID settings back from the device; only a name and password were entered, and
		// WPA/WPA2 is expected as the encryption.
		WebParameterManage settings = new WebParameterManage(UDiskHost.URL);
		assertTrue(settings.getParameterFromWeb("SSID"));
		SSIDParameter saved = settings.getSSIDParameter();
		assertEquals(Arrays.asList("UDisk_Home", "WPA/WPA2", "pass1234"), Arrays.asList(saved.name, saved.encrypt, saved.password));
	}

	@Test
	public void ssidRenameForgetsThePhonesProfileOfTheOldName() throws Exception {
		WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		WifiConfiguration profile = new WifiConfiguration();
		// WifiConfiguration holds SSIDs in quotes, so the profile only matches with them.
		profile.SSID = "\"UDisk_0001\"";
		wifiManager.addNetwork(profile);
		UDiskWiFiSSIDSettingsActivity screen = start(UDiskWiFiSSIDSettingsActivity.class, null);
		EditTextButtonView name = (EditTextButtonView) screen.findViewById(R.id.etbv_edittext);
		waitFor(() -> "UDisk_0001".equals(name.getContentText()));

		name.setContentText("UDisk_Home");
		screen.findViewById(R.id.setting_title_save_button).performClick();
		waitFor(() -> screen.isFinishing());
		// Only the old quoted name is rejected; other profiles may remain.
		for (WifiConfiguration saved : wifiManager.getConfiguredNetworks()) {
			assertFalse("the old network's profile is gone", "\"UDisk_0001\"".equals(saved.SSID));
		}
	}

	@Test
	public void ssidSaveThatFailsOnTheDeviceCanBeSentAgain() throws Exception {
		UDiskWiFiSSIDSettingsActivity screen = start(UDiskWiFiSSIDSettingsActivity.class, null);
		EditTextButtonView name = (EditTextButtonView) screen.findViewById(R.id.etbv_edittext);
		waitFor(() -> "UDisk_0001".equals(name.getContentText()));
		// Stopped after the form has loaded, so only the save request fails.
		device.stop();

		name.setContentText("UDisk_Home");
		screen.findViewById(R.id.setting_title_save_button).performClick();
		// String.valueOf turns a missing toast into "null", so the check can run before any toast
		// exists.
		waitFor(() -> app.getString(R.string.dm_lib_wifi_failed_operation).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

		// The device is back; the same values are saved on the second press.
		device = UDiskDevice.start(folder.getRoot());
		screen.findViewById(R.id.setting_title_save_button).performClick();
		waitFor(() -> screen.isFinishing());
		WebParameterManage settings = new WebParameterManage(UDiskHost.URL);
		assertTrue(settings.getParameterFromWeb("SSID"));
		assertEquals("UDisk_Home", settings.getSSIDParameter().name);
	}

	@Test
	public void internetScreenListsTheDevicesNetworksAndJoinsOne() throws Exception {
		// The device's restart wait outlasts the check that it joined (4 s after it reports so).
		System.setProperty("udisk.delay", "10");
		// Built here instead of through start to keep the controller for the restart below; it is
		// still added to controllers for tearDown.
		ActivityController<UDiskWiFiSettingsActivity> menuController = Robolectric.buildActivity(UDiskWiFiSettingsActivity.class).setup();
		controllers.add(menuController);
		UDiskWiFiSettingsActivity menu = menuController.get();
		TextView uplink = (TextView) menu.findViewById(R.id.cbvInternet).findViewById(R.id.tvSummary);
		// successedLayout becomes visible once the device has answered.
		waitFor(() -> menu.findViewById(R.id.successedLayout).getVisibility() == View.VISIBLE);
		idle();
		assertEquals("Not connected", uplink.getText().toString());

		menu.findViewById(R.id.cbvInternet).performClick();
		// Paused and stopped as leaving the menu would, so restart().resume() below brings it back
		// the way returning to it would.
		menuController.pause().stop();
		UDiskWiFiInternetSettingsActivity screen = start(UDiskWiFiInternetSettingsActivity.class, shadowOf(menu).getNextStartedActivity());
		ListView list = (ListView) screen.findViewById(R.id.lvWiFiList);
		// The three networks the device reports, in the device's order.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		assertEquals(Arrays.asList("HomeRouter", "Office-1X", "CoffeeShop"), names(list.getAdapter()));
		assertNull(summaryOf(list, 0));

		// Row 0 is HomeRouter; its dialog takes the password and OK sends the join.
		list.performItemClick(null, 0, 0);
		((EditTextButtonView) ShadowDialog.getLatestDialog().findViewById(R.id.etbv_dialog_password)).setContentText("homepass123");
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_two).performClick();
		waitFor(() -> "connected".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		// After the "connected" toast the list reloads, with HomeRouter still first and now marked
		// Connected.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3 && "Connected".equals(summaryOf(list, 0)));
		assertEquals("HomeRouter", names(list.getAdapter()).get(0));

		// Back on the settings menu, the uplink reads connected.
		menuController.restart().resume();
		waitFor(() -> "Connected".equals(uplink.getText().toString()));
	}

	@Test
	public void bindingPageLoadsWhenTheDeviceAnswersAndItsBridgeWorks() throws Exception {
		XunleiBindingActivity activity = start(XunleiBindingActivity.class, null);
		// The page loads only after the device has answered; the WebView's last loaded URL is then
		// checked.
		waitFor(() -> activity.findViewById(R.id.successedLayout).getVisibility() == View.VISIBLE);
		WebView page = (WebView) activity.findViewById(R.id.wv_download);
		assertEquals("https://act.vip.cyvolio.com/disk/", shadowOf(page).getLastLoadedUrl());

		// The page's calls, as its script makes them.
		XunleiBindingActivity.JsInterface bridge =
				(XunleiBindingActivity.JsInterface) shadowOf(page).getJavascriptInterface("Download");
		// copyActivation returns true and leaves the code on the clipboard.
		assertTrue(bridge.copyActivation("ACT-1234"));
		assertEquals("ACT-1234", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		// An ftp link starts nothing, while an http link starts ACTION_VIEW on that same URL.
		bridge.install("ftp://example.com/app.apk");
		assertNull(shadowOf(activity).getNextStartedActivity());
		bridge.install("http://example.com/app.apk");
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://example.com/app.apk", view.getDataString());
	}

	@Test
	public void testLauncherOpensTheScreensQueriesStorageAndSyncsTime() throws Exception {
		MainActivity launcher = start(MainActivity.class, null);
		launcher.findViewById(com.ixtavex.hiprint.R.id.dm_lib_wifi_btn_wifi_connect).performClick();
		Intent connect = shadowOf(launcher).getNextStartedActivity();
		assertEquals(WiFiConnectActivity.class.getName(), connect.getComponent().getClassName());
		// true as the default means a missing extra also fails this check.
		assertFalse(connect.getBooleanExtra(WiFiConnectActivity.PARAMETER_SCAN_FLAG, true));
		launcher.findViewById(com.ixtavex.hiprint.R.id.dm_lib_wifi_btn_udisk_setting).performClick();
		assertEquals(UDiskWiFiSettingsActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
		launcher.findViewById(com.ixtavex.hiprint.R.id.dm_lib_wifi_btn_remote_download).performClick();
		assertEquals(XunleiBindingActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());

		launcher.findViewById(com.ixtavex.hiprint.R.id.dm_lib_wifi_btn_storage).performClick();
		// The storage query's toast names sda1, the volume setUp created.
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("卷标名:sda1 "));

		// Sync shows one message while the device answers and another once it is stopped; device
		// is set to null so tearDown skips it.
		launcher.findViewById(com.ixtavex.hiprint.R.id.dm_lib_wifi_btn_sync).performClick();
		waitFor(() -> "时间同步成功".equals(ShadowToast.getTextOfLatestToast()));
		device.stop();
		device = null;
		launcher.findViewById(com.ixtavex.hiprint.R.id.dm_lib_wifi_btn_sync).performClick();
		waitFor(() -> "时间同步失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void testLauncherSyncReturnsBeforeTheDeviceAnswers() throws Exception {
		MainActivity launcher = start(MainActivity.class, null);
		launcher.findViewById(com.ixtavex.hiprint.R.id.dm_lib_wifi_btn_sync).performClick();
		// The tap is handled at once; the device's answer is shown when it comes.
		assertNull(ShadowToast.getTextOfLatestToast());
		waitFor(() -> "时间同步成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	private <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		controllers.add(controller);
		return controller.get();
	}

	private static List<String> names(ListAdapter adapter) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// The adapter's items are AP objects; their names are collected in row order.
			names.add(((AP) adapter.getItem(i)).name);
		}
		return names;
	}
}
