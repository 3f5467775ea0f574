/*
 * Robolectric tests of the settings screen: how the home screen opens it, and what each row does
 * when clicked. Each test builds the screen through open() and drives it with clicks on row
 * layouts. It then checks the stored setting, the toasts, the files and file records, or the next
 * started activity. The notification test also starts a UDiskDevice and copies a file through
 * FileOperationService; tearDown stops that device.
 */
package com.ixtavex.hiprint.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dm.xunlei.udisk.wificonnect.UDiskWiFiSettingsActivity;
import com.ixtavex.downloadprovider.filemanager.model.FileDB;
import com.ixtavex.downloadprovider.filemanager.model.XLFile;
import com.ixtavex.hiprint.FileOperationService;
import com.ixtavex.hiprint.HostSupport;
import com.ixtavex.hiprint.R;
import com.ixtavex.hiprint.UDiskConfig;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import udiskdevice.UDiskDevice;

/**
 * The settings screen, opened as the home screen opens it, with each of its rows.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final Application app = RuntimeEnvironment.getApplication();
	private UDiskDevice device;

	@After
	public void tearDown() {
		if (device != null) {
			// Only the notification test starts a device, so in every other test this field stays
			// null and nothing is stopped.
			device.stop();
		}
	}

	private SettingActivity open() {
		return Robolectric.buildActivity(SettingActivity.class, new Intent(app, SettingActivity.class))
				.setup().get();
	}

	private static void assertOpens(Activity from, Class<?> screen) {
		// Robolectric's getNextStartedActivity takes the intent off the queue, so a second call
		// sees the next start; if nothing was started it gives null and the next line fails the
		// test.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		// The screens are expected to start with no extras at all.
		assertNull(next.getExtras());
	}

	@Test
	public void homeScreenTitleBarAndMenuOpenSettings() {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		home.findViewById(R.id.titlebar_right_iv).performClick();
		assertOpens(home, SettingActivity.class);

		// The menu key is expected to show a popup window; its settings item must lead to the same
		// screen as the title bar icon.
		home.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		shadowOf(app).getLatestPopupWindow().getContentView()
				.findViewById(R.id.menu_settings).performClick();
		assertOpens(home, SettingActivity.class);
	}

	@Test
	public void notifySwitchIsWhatFileOperationServiceFollows() throws Exception {
		// Makes a storage folder named sda1 under the device root; copyToUdisk names that storage
		// in EXTRA_STORAGE.
		new File(folder.newFolder("udisk"), "sda1").mkdir();
		device = UDiskDevice.start(new File(folder.getRoot(), "udisk"));
		HostSupport.joinWifi(HostSupport.DEVICE_BSSID);
		SettingActivity a = open();
		CheckBox check = (CheckBox) a.findViewById(R.id.setting_notify_check);
		assertTrue(check.isChecked());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

		a.findViewById(R.id.setting_notify_layout).performClick();
		assertFalse(check.isChecked());
		// The default 1 reads as switched on, so a 0 here shows the click really stored the off
		// value.
		assertEquals(0, UDiskConfig.getInstance().getInt(UDiskConfig.SHOW_NOTIFY_CONFIG, 1));
		copyToUdisk("first.txt");
		// With the switch off, a finished copy is expected to post no notification at all.
		assertEquals(0, shadowOf(nm).getAllNotifications().size());

		a.findViewById(R.id.setting_notify_layout).performClick();
		assertTrue(check.isChecked());
		assertEquals(1, UDiskConfig.getInstance().getInt(UDiskConfig.SHOW_NOTIFY_CONFIG, 1));
	}

	/** The host's part: the service is built, given its handler, and started with one phone file. */
	private void copyToUdisk(String name) throws IOException, InterruptedException {
		File src = new File(folder.getRoot(), name);
		write(src, 100);
		final List<Integer> messages = new ArrayList<Integer>();
		FileOperationService service = Robolectric.setupService(FileOperationService.class);
		// The handler is on the main looper, so the service's messages reach the list only when
		// the loop below idles that looper.
		service.setHandler(new Handler(Looper.getMainLooper(), msg -> messages.add(msg.what)));
		ArrayList<XLFile> list = new ArrayList<XLFile>();
		list.add(new XLFile().initByFilePath(src.getPath()));
		Bundle bundle = new Bundle();
		bundle.putInt(FileOperationService.EXTRA_OP, FileOperationService.FILE_OP_COPY);
		bundle.putString(FileOperationService.EXTRA_STORAGE, "sda1");
		bundle.putParcelableArrayList(FileOperationService.EXTRA_LIST, list);
		// onStartCommand is called directly, with flags 0 and start id 1.
		service.onStartCommand(new Intent(app, FileOperationService.class)
				.putExtra(FileOperationService.EXTRA_BUNDLE, bundle), 0, 1);
		// Waits at most 400 × 50 ms = 20 s for MSG_COPY_FINISHED; the assertion after the loop
		// fails if it never came.
		for (int i = 0; i < 400 && !messages.contains(FileOperationService.MSG_COPY_FINISHED); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(messages.contains(FileOperationService.MSG_COPY_FINISHED));
	}

	private static void write(File f, int bytes) throws IOException {
		// Makes the parent folders so nested names such as thumbs/a.jpg can be written.
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(new byte[bytes]);
		out.close();
	}

	@Test
	public void notifySwitchShowsTheStoredSetting() {
		// Stored before the screen opens, so the check box must show it from its first layout.
		UDiskConfig.getInstance().setInt(UDiskConfig.SHOW_NOTIFY_CONFIG, 0);
		assertFalse(((CheckBox) open().findViewById(R.id.setting_notify_check)).isChecked());
	}

	@Test
	public void cacheRowShowsTheSizeAndClearingEmptiesTheCache() throws IOException {
		File cache = new File(UDiskConfig.getInstance().getCachePath());
		write(new File(cache, "song.mp3"), 2048);
		write(new File(app.getCacheDir(), "thumbs/a.jpg"), 1024);
		File kept = new File(UDiskConfig.getInstance().getLocalRootPath(), "song.mp3");
		write(kept, 10);
		List<XLFile> records = new ArrayList<XLFile>();
		records.add(new XLFile().initByFilePath(new File(cache, "song.mp3").getPath()));
		records.add(new XLFile().initByFilePath(kept.getPath()));
		FileDB.getInstance().insertAll(records);
		// Both records are .mp3 files, so this one type ordinal filters both queries below.
		int music = records.get(0).mType.ordinal();
		SettingActivity a = open();
		TextView size = (TextView) a.findViewById(R.id.setting_cache_size);
		// 2048 bytes in the cache path plus 1024 in the app cache dir give 3072 bytes, shown as
		// 3KB. The 10-byte file under the local root is therefore expected not to count.
		assertEquals("3KB", size.getText().toString());

		a.findViewById(R.id.setting_cache_layout).performClick();
		// After clearing, the same label is expected to read 0B without the screen being reopened.
		assertEquals("0B", size.getText().toString());
		assertFalse(new File(cache, "song.mp3").exists());
		assertFalse(new File(app.getCacheDir(), "thumbs/a.jpg").exists());
		// The cached files leave the file database too; the phone's own files stay.
		assertEquals(0, FileDB.getInstance().loadFileByTypeAndParent(music, cache.getPath()).size());
		assertEquals(1, FileDB.getInstance().loadFileByTypeAndParent(music, kept.getParent()).size());
		assertTrue(kept.exists());
		assertEquals(a.getString(R.string.setting_cache_cleared), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void updateRowShowsTheUpdateMessage() {
		// Any joined network is expected to give the no-new-version toast.
		HostSupport.joinWifi("00:11:22:33:44:55");
		SettingActivity a = open();
		a.findViewById(R.id.setting_update_layout).performClick();
		assertEquals(a.getString(R.string.sett_update_no_new_version), ShadowToast.getTextOfLatestToast());

		// With no network, the same row must toast sett_no_net instead.
		HostSupport.leaveWifi();
		a.findViewById(R.id.setting_update_layout).performClick();
		assertEquals(a.getString(R.string.sett_no_net), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void feedbackAndDeviceWifiRowsOpenTheirScreens() {
		SettingActivity a = open();
		a.findViewById(R.id.setting_feedback_layout).performClick();
		assertOpens(a, FeedBackActivity.class);
		a.findViewById(R.id.setting_wifi_layout).performClick();
		// assertOpens took the feedback intent off the queue, so this check sees only the Wi-Fi
		// row's start.
		assertOpens(a, UDiskWiFiSettingsActivity.class);
	}
}
