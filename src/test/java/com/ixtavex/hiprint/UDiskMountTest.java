package com.ixtavex.hiprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtavex.hiprint.ui.MainActivity;
import com.ixtavex.hiprint.ui.MainTabsPager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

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

import udiskdevice.UDiskDevice;

/**
 * The U-disk's WiFi and mount watching: UDiskMonitor and MountCheckService, followed by the home
 * screen and the tabs, against the device stand-in (one volume sda1 holding Movies/trip.mp4).
 */
@RunWith(RobolectricTestRunner.class)
public class UDiskMountTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private UDiskDevice dev;
	private File root;
	private File volume;
	private File lent;
	private MainActivity home;
	private MainTabsPager tabs;

	@Before
	public void setUp() throws Exception {
		// The device serves the subfolders of root as its volumes; sda1 holds Movies/trip.mp4 of
		// 4096 bytes.
		root = tmp.newFolder("root");
		volume = new File(root, "sda1");
		new File(volume, "Movies").mkdirs();
		FileOutputStream out = new FileOutputStream(new File(volume, "Movies/trip.mp4"));
		out.write(new byte[4096]);
		out.close();
		// Outside root: renaming sda1 here leaves the device with no volume, which the service
		// reports as lent to a PC; renaming it back restores the volume.
		lent = new File(tmp.getRoot(), "sda1");
		dev = UDiskDevice.start(root);
	}

	@After
	public void tearDown() throws Exception {
		// ends a poll thread a test started (it checks the shared flag every 100 ms)
		MountCheckService.stopChecking();
		dev.stop();
	}

	/** Idles the main looper until the condition holds, for at most the given time. */
	private static boolean waitFor(long millis, BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			Thread.sleep(50);
		}
	}

	private boolean shown(int id) {
		// Checks the view's own visibility, not its parents'.
		return home.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** The home screen, then the video tab opened from its first grid cell, as the user does. */
	private void openHomeAndVideoTab() {
		home = Robolectric.buildActivity(MainActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		ViewGroup grid = (ViewGroup) home.findViewById(R.id.container1);
		((ViewGroup) grid.getChildAt(0)).getChildAt(0).performClick();
		Intent started = shadowOf(home).getNextStartedActivity();
		assertEquals(MainTabsPager.class.getName(), started.getComponent().getClassName());
		openTabs(started);
	}

	private void openTabs(Intent intent) {
		tabs = makeTabs(intent).setup().get();
	}

	private static ActivityController<MainTabsPager> makeTabs(Intent intent) {
		// the host's part: the tabs bind FileOperationService
		FileOperationService ops = Robolectric.setupService(FileOperationService.class);
		// Registered for the service's component, so the tabs' bindService gets this binder.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), FileOperationService.class), ops.onBind(null));
		return Robolectric.buildActivity(MainTabsPager.class, intent);
	}

	/** The names the tabs' shown file lists show. */
	private List<String> tabFiles() {
		List<String> names = new ArrayList<String>();
		collect(tabs.getWindow().getDecorView(), names);
		return names;
	}

	private static void collect(View v, List<String> names) {
		// Only shown lists count, so the other pages' lists are skipped; rows are built from the
		// adapter.
		if (v instanceof ListView && v.getId() == R.id.list && v.isShown()) {
			ListView list = (ListView) v;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				View row = list.getAdapter().getView(i, null, list);
				names.add(((TextView) row.findViewById(R.id.fileexplorer_list_item_name)).getText().toString());
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), names);
			}
		}
	}

	/** UDiskMonitor's event: the home screen shows the U-disk's space and the tab its files, then drops both. */
	@Test
	public void joiningTheDeviceWifiShowsTheUDiskAndLeavingDropsIt() throws Exception {
		openHomeAndVideoTab();
		assertFalse(shown(R.id.udisk_spack_layout));
		assertFalse(tabFiles().toString().contains("trip"));

		HostSupport.joinWifi(HostSupport.DEVICE_BSSID);
		assertTrue(waitFor(20000, () -> shown(R.id.udisk_spack_layout)));
		assertTrue(((TextView) home.findViewById(R.id.udisk_space)).getText().toString().contains("GB"));
		assertTrue(waitFor(20000, () -> tabFiles().toString().contains("trip")));

		HostSupport.leaveWifi();
		// Leaving hides both at once, without waiting.
		assertFalse(shown(R.id.udisk_spack_layout));
		assertFalse(shown(R.id.udisk_warn_layout));
		assertEquals(View.VISIBLE, tabs.findViewById(R.id.no_udsik_view).getVisibility());
		assertTrue(tabFiles().isEmpty());
	}

	/**
	 * The service the app starts, checked as its poll thread does (doMountCheck): no volume means
	 * lent to a PC (0: home warns, tabs drop the U-disk's files); back (1): space and files return.
	 */
	@Test
	public void storageLentToAPcAndBackFollowsTheMountBroadcast() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The app's start has already asked for MountCheckService; the service is built from that
		// intent.
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(MountCheckService.class.getName(), start.getComponent().getClassName());
		MountCheckService service = Robolectric.buildService(MountCheckService.class, start).create().get();

		HostSupport.joinWifi(HostSupport.DEVICE_BSSID);
		openHomeAndVideoTab();
		assertTrue(waitFor(20000, () -> tabFiles().toString().contains("trip")));
		assertTrue(waitFor(20000, () -> shown(R.id.udisk_spack_layout)));

		// The volume is there as before: no change, no broadcast.
		service.doMountCheck();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(mountBroadcasts(app).isEmpty());

		assertTrue(volume.renameTo(lent));
		service.doMountCheck();
		shadowOf(Looper.getMainLooper()).idle();
		// No volume: mount value 0.
		assertEquals("[0]", mountBroadcasts(app).toString());
		assertTrue(waitFor(20000, () -> shown(R.id.udisk_warn_layout)));
		assertFalse(shown(R.id.udisk_spack_layout));
		assertTrue(waitFor(20000, () -> tabFiles().isEmpty()));

		assertTrue(lent.renameTo(volume));
		service.doMountCheck();
		shadowOf(Looper.getMainLooper()).idle();
		// The list keeps every broadcast since the start, so the return adds 1 after the 0.
		assertEquals("[0, 1]", mountBroadcasts(app).toString());
		assertTrue(waitFor(20000, () -> shown(R.id.udisk_spack_layout)));
		assertTrue(waitFor(20000, () -> tabFiles().toString().contains("trip")));
	}

	/** Only MainTabsPager rescans here (no home screen): the files come back through its rescan. */
	@Test
	public void theTabsRescanTheUDiskWhenItsStorageComesBack() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		MountCheckService service = Robolectric.buildService(MountCheckService.class,
				shadowOf(app).getNextStartedService()).create().get();
		HostSupport.joinWifi(HostSupport.DEVICE_BSSID);
		openTabs(new Intent(app, MainTabsPager.class).putExtra(MainTabsPager.EXTRA_MESSAGE, 0));
		service.doMountCheck();
		assertTrue(volume.renameTo(lent));
		service.doMountCheck();
		// The one broadcast is the 0 of the missing volume.
		assertTrue(waitFor(20000, () -> mountBroadcasts(app).size() == 1 && tabFiles().isEmpty()));
		assertTrue(lent.renameTo(volume));
		service.doMountCheck();
		assertTrue(waitFor(20000, () -> tabFiles().toString().contains("trip")));
		assertEquals("[0, 1]", mountBroadcasts(app).toString());
	}

	/** A closed tabs screen no longer follows the device's WiFi. */
	@Test
	public void closedTabsNoLongerFollowTheDeviceWifi() throws Exception {
		ActivityController<MainTabsPager> closed = makeTabs(
				new Intent(RuntimeEnvironment.getApplication(), MainTabsPager.class).putExtra(MainTabsPager.EXTRA_MESSAGE, 0))
				.setup();
		closed.pause().stop().destroy();
		HostSupport.joinWifi(HostSupport.DEVICE_BSSID);
		// The destroyed tabs no longer mark the U-disk location when the device's WiFi is joined.
		assertFalse(closed.get().findViewById(R.id.locate_udisk).isSelected());
	}

	/** The tabs take the mount broadcast that comes while they are made, before their pages exist. */
	@Test
	public void aMountBroadcastBeforeTheTabsPagesExistIsTaken() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		MountCheckService service = Robolectric.buildService(MountCheckService.class,
				shadowOf(app).getNextStartedService()).create().get();
		HostSupport.joinWifi(HostSupport.DEVICE_BSSID);
		service.doMountCheck();
		ActivityController<MainTabsPager> made = makeTabs(
				new Intent(app, MainTabsPager.class).putExtra(MainTabsPager.EXTRA_MESSAGE, 0)).create();
		// A second volume changes the count, which is sent as 1.
		assertTrue(new File(root, "sdb1").mkdir());
		service.doMountCheck();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[1]", mountBroadcasts(app).toString());
		// The rest of the lifecycle, after the broadcast.
		tabs = made.start().postCreate(null).resume().visible().get();
		assertTrue(waitFor(20000, () -> tabFiles().toString().contains("trip")));
	}

	/** The BSSID prefix in any case is the device; another network is not; a removed listener hears nothing. */
	@Test
	public void theDeviceIsKnownByItsBssidPrefixOnly() {
		final List<Integer> modes = new ArrayList<Integer>();
		long cookie = UDiskMonitor.getInstance().attachListener(new UDiskMonitor.UDiskStateListener() {
			@Override
			public void onMountModeChanged(int mode) {
				modes.add(mode);
			}
		});
		// The prefix is compared ignoring case; the same digits at the end of another BSSID do not
		// count.
		HostSupport.joinWifi("84:5D:D7:12:34:56");
		assertEquals(UDiskConfig.MOUNT_WIFI, UDiskConfig.getInstance().getMountMode());
		HostSupport.joinWifi("00:11:22:84:5d:d7");
		assertEquals(UDiskConfig.MOUNT_NONE, UDiskConfig.getInstance().getMountMode());
		UDiskMonitor.getInstance().removeListener(cookie);
		HostSupport.joinWifi(HostSupport.DEVICE_BSSID);
		// The third join comes after the listener is removed and is not heard.
		assertEquals("[1, 0]", modes.toString());
	}

	/** The poll thread itself: its first check, about 10 s after the start, finds no volume. */
	@Test
	public void thePollThreadChecksByItselfAndAnEmptyStorageMeansLentToAPc() throws Exception {
		// Sets the shared flag the poll thread checks; tearDown clears it.
		MountCheckService.startChecking();
		assertTrue(volume.renameTo(lent));
		HostSupport.joinWifi(HostSupport.DEVICE_BSSID);
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.buildService(MountCheckService.class, shadowOf(app).getNextStartedService()).create()
				.startCommand(0, 1);
		// 30 s covers the first check, about 10 s after the start.
		assertTrue(waitFor(30000, () -> !mountBroadcasts(app).isEmpty()));
		assertEquals("[0]", mountBroadcasts(app).toString());
	}

	/** A stopped service's poll thread ends with it: the change it would have found is not reported. */
	@Test
	public void thePollThreadEndsWhenTheServiceIsStopped() throws Exception {
		MountCheckService.startChecking();
		assertTrue(volume.renameTo(lent));
		HostSupport.joinWifi(HostSupport.DEVICE_BSSID);
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.buildService(MountCheckService.class, shadowOf(app).getNextStartedService()).create()
				.startCommand(0, 1).destroy();
		// 15 s is longer than the first check's delay, so a running thread would have reported by
		// then.
		assertFalse(waitFor(15000, () -> !mountBroadcasts(app).isEmpty()));
	}

	/** Off the device's WiFi, or with no answer, a check sends nothing and keeps the last state. */
	@Test
	public void noCheckOffTheDeviceWifiOrWithoutAnAnswer() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		MountCheckService service = Robolectric.buildService(MountCheckService.class,
				shadowOf(app).getNextStartedService()).create().get();
		assertTrue(volume.renameTo(lent));
		// Off the device's WiFi the check sends nothing, even with no volume.
		service.doMountCheck();
		HostSupport.joinWifi(HostSupport.DEVICE_BSSID);
		dev.stop();
		// The device does not answer: nothing is sent and the last state is kept.
		service.doMountCheck();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(mountBroadcasts(app).isEmpty());
		dev = UDiskDevice.start(root);
		service.doMountCheck();
		shadowOf(Looper.getMainLooper()).idle();
		// Answered again, the missing volume is reported once, as 0.
		assertEquals("[0]", mountBroadcasts(app).toString());
	}

	/** A volume more (count change) asks for a rescan, once. */
	@Test
	public void anotherVolumeAsksForOneRescan() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		MountCheckService service = Robolectric.buildService(MountCheckService.class,
				shadowOf(app).getNextStartedService()).create().get();
		HostSupport.joinWifi(HostSupport.DEVICE_BSSID);
		service.doMountCheck();
		assertTrue(new File(root, "sdb1").mkdir());
		service.doMountCheck();
		// A third check finds the same count and sends nothing more.
		service.doMountCheck();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[1]", mountBroadcasts(app).toString());
	}

	private static List<Integer> mountBroadcasts(Application app) {
		List<Integer> values = new ArrayList<Integer>();
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (MountCheckService.ACTION_MOUNT.equals(i.getAction())) {
				// -1 marks a broadcast without the extra.
				values.add(i.getIntExtra("mount_val", -1));
			}
		}
		return values;
	}
}
