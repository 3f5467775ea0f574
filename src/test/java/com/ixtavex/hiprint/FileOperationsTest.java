package com.ixtavex.hiprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtavex.downloadprovider.filemanager.model.XLFile;
import com.ixtavex.hiprint.ui.FileManagerDirView;
import com.ixtavex.hiprint.ui.MainTabsPager;
import com.ixtavex.hiprint.ui.dialog.MessageDialog;
import com.ixtavex.hiprint.ui.dialog.MsgWidthCheckBoxDialog;
import com.ixtavex.hiprint.ui.dialog.ProgressDialog;
import com.ixtavex.hiprint.ui.dialog.SelectItemDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

import udiskdevice.UDiskDevice;

/**
 * Copy, move and delete between the phone and the U-disk, through MainTabsPager's "all files" tab,
 * its edit mode and its bottom action bar, with FileOperationService bound as the app binds it and
 * the device stand-in serving a temp folder.
 */
@RunWith(RobolectricTestRunner.class)
public class FileOperationsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Application app;
	private File deviceRoot;
	private UDiskDevice device;
	private FileOperationService service;
	private MainTabsPager activity;

	@Before
	public void setUp() throws Exception {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		app = RuntimeEnvironment.getApplication();
		deviceRoot = tmp.newFolder("device");
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 90000, 90000);
		service = Robolectric.buildService(FileOperationService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, FileOperationService.class), service.onBind(null));
	}

	@After
	public void tearDown() {
		if (device != null) {
			device.stop();
		}
		HostSupport.leaveWifi();
	}

	@Test
	public void copyOfPhoneFilesGoesToTheCategoryFolderOfTheVolume() throws Exception {
		File a = phoneFile("Videos/a.mp4", "movie a");
		phoneFile("Videos/b.mp4", "movie b");
		startWithVolumes("Disk1");

		showPhone();
		open(sdRootName());
		open("Videos");
		edit();
		select("a.mp4");
		click(R.id.op_copy);
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		runService();
		MsgWidthCheckBoxDialog done = waitForDialog(MsgWidthCheckBoxDialog.class);

		assertEquals("movie a", read(new File(deviceRoot, "Disk1/Videos/a.mp4")));
		assertFalse(new File(deviceRoot, "Disk1/Videos/b.mp4").exists());
		assertTrue(a.exists());
		assertTrue(text(done, R.id.dialog_msg).contains("/webdav/Disk1/Videos"));
	}

	// ---- the host's and the user's parts ----

	private void startWithVolumes(String... volumes) throws Exception {
		for (String v : volumes) {
			new File(deviceRoot, v).mkdirs();
		}
		device = UDiskDevice.start(deviceRoot);
		activity = Robolectric.buildActivity(MainTabsPager.class,
				new Intent(app, MainTabsPager.class).putExtra(MainTabsPager.EXTRA_MESSAGE, 4)).setup().get();
		HostSupport.joinWifi(HostSupport.DEVICE_BSSID);
		final int n = volumes.length;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				List<UDiskConfig.UdiskStorageInfo> list = UDiskConfig.getInstance().getUdiskStorageList();
				return list != null && list.size() == n && new File(deviceRoot, volumesLast(list) + "/Videos").isDirectory();
			}
		});
	}

	private static String volumesLast(List<UDiskConfig.UdiskStorageInfo> list) {
		return list.get(list.size() - 1).name;
	}

	private File phoneFile(String path, String text) throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	private String sdRootName() {
		return Environment.getExternalStorageDirectory().getName();
	}

	private FileManagerDirView list() {
		return (FileManagerDirView) activity.findViewById(R.id.lv_file_list);
	}

	private void showPhone() throws Exception {
		click(R.id.locate_phone);
		waitForRow(sdRootName());
	}

	private void showUDisk() throws Exception {
		click(R.id.locate_udisk);
	}

	/** Taps the row of this name (in browse mode: opens it) and waits for the listing that follows. */
	private void open(String name) throws Exception {
		final FileManagerDirView list = list();
		final List<XLFile> before = list.getData();
		tap(name);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getData() != before;
			}
		});
	}

	private void tap(String name) throws Exception {
		FileManagerDirView list = list();
		int pos = waitForRow(name);
		list.performItemClick(null, pos, pos);
		idle();
	}

	private void select(String name) throws Exception {
		tap(name);
	}

	private int waitForRow(final String name) throws Exception {
		final int[] pos = {-1};
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				List<XLFile> data = list().getData();
				for (int i = 0; data != null && i < data.size(); i++) {
					if (data.get(i).getName().equals(name)) {
						pos[0] = i;
						return true;
					}
				}
				return false;
			}
		});
		return pos[0];
	}

	private void edit() {
		click(R.id.action_edit);
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	/** The host's part of startService: hands the recorded intent to the bound service. */
	private void runService() {
		Intent started;
		while ((started = shadowOf(app).getNextStartedService()) != null) {
			if (started.hasExtra(FileOperationService.EXTRA_BUNDLE)) {
				service.onStartCommand(started, 0, 1);
				return;
			}
		}
		throw new AssertionError("FileOperationService not started");
	}

	@SuppressWarnings("unchecked")
	private <T extends Dialog> T waitForDialog(final Class<T> type) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return type.isInstance(d) && d.isShowing();
			}
		});
		return (T) ShadowDialog.getLatestDialog();
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void waitFor(Callable<Boolean> cond) throws Exception {
		for (int i = 0; i < 800; i++) {
			idle();
			if (cond.call()) {
				return;
			}
			Thread.sleep(25);
		}
		for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			System.out.println("THREAD " + e.getKey().getName());
			for (StackTraceElement el : e.getValue()) System.out.println("   " + el);
		}
		throw new AssertionError("timed out");
	}
}
