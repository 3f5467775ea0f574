/*
 * Tests the home screen, started from the manifest's launcher intent. setUp gives the phone
 * storage fixed StatFs figures and writes a few files on the phone and in a volume folder.
 * startOnDeviceWifi serves the folder as the U-disk, joins its WiFi and starts the screen. settle
 * then idles the main looper until the file scans are over and the U-disk row has taken its final
 * state. The tests read the space rows, the category grid, the files the scans stored in FileDB,
 * and the pie charts. Reading the charts means waiting for the dialog's GraphicalView and taking
 * its series by reflection.
 */
package com.ixtavex.hiprint.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixtavex.downloadprovider.filemanager.XLFileTypeUtil.EFileCategoryType;
import com.ixtavex.downloadprovider.filemanager.model.FileDB;
import com.ixtavex.downloadprovider.filemanager.model.FileManagerFace;
import com.ixtavex.downloadprovider.filemanager.model.XLFile;
import com.ixtavex.hiprint.BrothersApplication;
import com.ixtavex.hiprint.HostSupport;
import com.ixtavex.hiprint.MountCheckService;
import com.ixtavex.hiprint.R;
import com.ixtavex.hiprint.ui.dialog.PieSpaceChartDialog;

import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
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
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.FileStore;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import udiskdevice.UDiskDevice;

/**
 * The home screen, started as the manifest starts the app (launcher intent, BrothersApplication),
 * with the phone's storage registered and, where the test says so, the phone on the device's
 * WiFi and the device stand-in serving a volume.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static final int BLOCKS = 1048576; // 4 GB of 4096-byte blocks
	private static final int FREE_BLOCKS = 262144; // 1 GB

	/**
	 * The application object, checked to be BrothersApplication.
	 */
	private Application app;
	private File phone;
	private File volume;
	private UDiskDevice device;
	/**
	 * Kept so that tearDown can take the started screen through pause, stop and destroy.
	 */
	private ActivityController<? extends Activity> home;

	@Before
	public void setUp() throws IOException {
		app = RuntimeEnvironment.getApplication();
		phone = Environment.getExternalStorageDirectory();
		// Makes the phone show 4 GB total and 1 GB free, whatever the host disk holds.
		ShadowStatFs.registerStats(phone, BLOCKS, FREE_BLOCKS, FREE_BLOCKS);
		// The five phone files total 10500 bytes, one per category: music, video, image, doc and
		// zip.
		write(new File(phone, "song.mp3"), 3000);
		write(new File(phone, "clip.mp4"), 4000);
		write(new File(phone, "photo.jpg"), 2000);
		write(new File(phone, "note.txt"), 1000);
		write(new File(phone, "pack.zip"), 500);
		// The device is started at the temporary folder's root, so this folder becomes its volume
		// sda1.
		volume = folder.newFolder("sda1");
		write(new File(volume, "music/tune.mp3"), 300);
		write(new File(volume, "film.mp4"), 700);
		write(new File(volume, "pic.png"), 200);
		write(new File(volume, "readme.txt"), 100);
	}

	@After
	public void tearDown() throws InterruptedException {
		if (home != null) {
			home.pause().stop().destroy();
		}
		settle(false);
		if (device != null) {
			device.stop();
		}
	}

	@Test
	public void phoneRowShowsThePhoneStorage() throws Exception {
		Activity a = startOnDeviceWifi();
		assertTrue(app instanceof BrothersApplication);
		// 4 GB and 1 GB follow from the registered blocks. The separator between the figures is a
		// full-width comma.
		assertEquals("Total: 4.00GB，Free: 1.00GB", text(a, R.id.phone_space));
	}

	@Test
	public void udiskRowShowsTheDeviceStorage() throws Exception {
		Activity a = startOnDeviceWifi();
		FileStore fs = Files.getFileStore(volume.toPath());
		assertEquals(View.VISIBLE, a.findViewById(R.id.udisk_spack_layout).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.udisk_warn_layout).getVisibility());
		// the free figure was read at another moment than the host's: it may differ a little
		String[] shown = text(a, R.id.udisk_space).split("GB，Free: ");
		// The total must match the host disk's size, rounded as gb does.
		assertEquals("Total: " + gb(fs.getTotalSpace()), shown[0]);
		assertTrue(shown[1].endsWith("GB"));
		// Accepts a decimal comma, in case the default locale formatted the figure that way.
		double free = Double.parseDouble(shown[1].substring(0, shown[1].length() - 2).replace(',', '.'));
		assertEquals(fs.getUsableSpace() / (double) (1L << 30), free, 0.2);
	}

	@Test
	public void categoryGridShowsItsEntries() throws Exception {
		Activity a = startOnDeviceWifi();
		LinearLayout grid = (LinearLayout) a.findViewById(R.id.container1);
		assertEquals(3, grid.getChildCount());
		List<String> labels = new ArrayList<String>();
		// Reads a 3 by 2 grid. A cell whose label is hidden counts as "", which is the sixth cell
		// here.
		for (int r = 0; r < 3; r++) {
			ViewGroup row = (ViewGroup) grid.getChildAt(r);
			assertEquals(2, row.getChildCount());
			for (int c = 0; c < 2; c++) {
				TextView desc = (TextView) row.getChildAt(c).findViewById(R.id.desc);
				labels.add(desc.getVisibility() == View.VISIBLE ? desc.getText().toString() : "");
			}
		}
		assertEquals("[Videos, Pictures, Documents, Music, All files, ]", labels.toString());
		// the first entry opens the file browser on its tab
		((ViewGroup) grid.getChildAt(0)).getChildAt(0).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(MainTabsPager.class.getName(), next.getComponent().getClassName());
		// The grid entry's index is passed to MainTabsPager as an int extra, with -1 used in the
		// test when the extra is missing.
		assertEquals(0, next.getIntExtra("com.ixtavex.adlite.ui.MainTabsPager.MESSAGE", -1));
	}

	@Test
	public void startScansThePhoneAndTheUdiskIntoFileDB() throws Exception {
		startOnDeviceWifi();
		FileDB db = FileDB.getInstance();
		// The last argument picks the location: 0 gives the phone's files by absolute path.
		assertEquals(paths(phone, "song.mp3"), paths(db.loadFileByType(EFileCategoryType.E_MUSIC_CATEGORY.ordinal(), "PATH", true, 0)));
		assertEquals(paths(phone, "photo.jpg"), paths(db.loadFileByType(EFileCategoryType.E_PICTURE_CATEGORY.ordinal(), "PATH", true, 0)));
		// Location 1 gives the U-disk's files by their WebDAV path on the device.
		assertEquals("[/webdav/sda1/music/tune.mp3]", paths(db.loadFileByType(EFileCategoryType.E_MUSIC_CATEGORY.ordinal(), "PATH", true, 1)));
		assertEquals("[/webdav/sda1/film.mp4]", paths(db.loadFileByType(EFileCategoryType.E_VIDEO_CATEGORY.ordinal(), "PATH", true, 1)));
		// The scanned size is the written one: 300 bytes for tune.mp3.
		assertEquals(300, db.loadFileByType(EFileCategoryType.E_MUSIC_CATEGORY.ordinal(), "PATH", true, 1).get(0).mSize);
	}

	@Test
	public void phoneRowOpensItsPieChart() throws Exception {
		Activity a = startOnDeviceWifi();
		CategorySeries s = openChart(a, R.id.phone_spack_layout);
		assertEquals("[music, video, image, doc, zip, other, free]", categories(s));
		// used 3 GB, of it 10500 bytes in the scanned files; free 1 GB
		assertArrayEquals(new double[] {3000, 4000, 2000, 1000, 500, 3L * (1 << 30) - 10500, 1L << 30}, values(s), 0);
	}

	@Test
	public void udiskRowOpensItsPieChart() throws Exception {
		Activity a = startOnDeviceWifi();
		CategorySeries s = openChart(a, R.id.udisk_spack_layout);
		assertEquals("[music, video, image, doc, zip, other, free]", categories(s));
		// Only the first five values are fixed: music 300, video 700, image 200, doc 100 and zip
		// 0. The last two depend on the host disk.
		assertArrayEquals(new double[] {300, 700, 200, 100, 0}, Arrays.copyOf(values(s), 5), 0);
	}

	@Test
	public void udiskChartOpenDuringAScanFollowsTheNextScan() throws Exception {
		Activity a = startOnDeviceWifi();
		// the device reports a mount change (MountCheckService's broadcast): the U-disk is scanned
		// again; the chart is opened while that scan waits for the file cache, which the test holds
		synchronized (FileDB.getInstance()) {
			app.sendBroadcast(new Intent(MountCheckService.ACTION_MOUNT).putExtra("mount_val", 1));
			// Delivers the mount broadcast. The rescan it starts then blocks on the FileDB monitor
			// this block holds.
			shadowOf(Looper.getMainLooper()).runOneTask();
			long end = System.currentTimeMillis() + 5000;
			// Waits up to 5 s for the scan to be running, so the chart really opens in the middle
			// of it.
			while (!FileManagerFace.getInstance().isUDiskScanRunning() && System.currentTimeMillis() < end) {
				Thread.sleep(5);
			}
			assertTrue(FileManagerFace.getInstance().isUDiskScanRunning());
			a.findViewById(R.id.udisk_spack_layout).performClick();
		}
		// Leaving the block frees the monitor. The scan then ends, and the open chart shows music
		// at 300.
		settle(true);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(300, values(series(d))[0], 0);
		// Another 1000 bytes of music is written and the mount broadcast sent again. The open
		// dialog must follow that scan and show 300 + 1000 = 1300 without being reopened.
		write(new File(volume, "music/more.mp3"), 1000);
		app.sendBroadcast(new Intent(MountCheckService.ACTION_MOUNT).putExtra("mount_val", 1));
		settle(true);
		assertEquals(1300, values(series(d))[0], 0);
	}

	@Test
	public void menuUpdateCheckShowsItsMessage() throws Exception {
		Activity a = startOnDeviceWifi();
		// Opens the options popup with the MENU key and clicks the update check.
		menuItem(a, R.id.menu_check_update).performClick();
		assertEquals("You have the latest version", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void menuExitEndsTheApp() throws Exception {
		Activity a = startOnDeviceWifi();
		menuItem(a, R.id.menu_exit).performClick();
		// Exit kills the app's own process, and ShadowProcess records the kill.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void offTheDeviceWifiTheUdiskIsNeitherShownNorScanned() throws Exception {
		// No WiFi and no device: both U-disk rows stay hidden, and FileDB holds U-disk entries for
		// no category, while the phone's are there.
		Activity a = start();
		assertEquals(View.GONE, a.findViewById(R.id.udisk_spack_layout).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.udisk_warn_layout).getVisibility());
		assertEquals("[]", paths(FileDB.getInstance().loadFileByType(EFileCategoryType.E_VIDEO_CATEGORY.ordinal(), "PATH", true, 1)));
		assertEquals(paths(phone, "clip.mp4"), paths(FileDB.getInstance().loadFileByType(EFileCategoryType.E_VIDEO_CATEGORY.ordinal(), "PATH", true, 0)));
	}

	@Test
	public void udiskRowSaysSoWhenTheDeviceDoesNotAnswer() throws Exception {
		// On the device's WiFi with no device answering, the warning row replaces the space row.
		// Its first child is the message text.
		HostSupport.joinWifi(HostSupport.DEVICE_BSSID);
		Activity a = start();
		assertEquals(View.GONE, a.findViewById(R.id.udisk_spack_layout).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.udisk_warn_layout).getVisibility());
		assertTrue(((ViewGroup) a.findViewById(R.id.udisk_warn_layout)).getChildAt(0) instanceof TextView);
		assertEquals("U-disk: no storage information",
				((TextView) ((ViewGroup) a.findViewById(R.id.udisk_warn_layout)).getChildAt(0)).getText().toString());
	}

	// ---- the host's part ----

	private Activity startOnDeviceWifi() throws Exception {
		// The device has to serve before the WiFi is joined and the screen starts, because the
		// start already queries it.
		device = UDiskDevice.start(folder.getRoot());
		HostSupport.joinWifi(HostSupport.DEVICE_BSSID);
		return start();
	}

	/** Starts the manifest's launcher activity and lets the scans and space queries end. */
	private Activity start() throws Exception {
		// Starts whatever activity the manifest declares as launcher, so a change of launcher is
		// covered too.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		home = Robolectric.buildActivity(cls, launch).setup();
		settle(true);
		return home.get();
	}

	/** Idles the main looper until no scan has run for a while and the U-disk rows have settled. */
	private void settle(boolean rows) throws InterruptedException {
		// Returns after 10 quiet checks in a row, which is about 200 ms at 20 ms each, or after 15
		// s with no failure of its own. A busy check resets the count to 0.
		long end = System.currentTimeMillis() + 15000;
		int quiet = 0;
		while (quiet < 10 && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			// Busy while FileManagerFace runs a scan or, when rows is true, while the U-disk rows
			// have not settled.
			boolean busy = FileManagerFace.getInstance().isRunning() || (rows && !rowsSettled());
			quiet = busy ? 0 : quiet + 1;
			Thread.sleep(20);
		}
		// One more idle delivers what the last scan posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private boolean rowsSettled() {
		Activity a = home.get();
		// Settled when either U-disk row is visible, or when UDiskConfig's mount mode is 0.
		return a.findViewById(R.id.udisk_spack_layout).getVisibility() == View.VISIBLE
				|| a.findViewById(R.id.udisk_warn_layout).getVisibility() == View.VISIBLE
				|| com.ixtavex.hiprint.UDiskConfig.getInstance().getMountMode() == 0;
	}

	private CategorySeries openChart(Activity a, int row) throws Exception {
		// A click on a space row opens the chart dialog, which is then the latest dialog.
		a.findViewById(row).performClick();
		return series(ShadowDialog.getLatestDialog());
	}

	/** The series of the chart the dialog shows, once it is drawn. */
	private CategorySeries series(Dialog d) throws Exception {
		assertTrue(d instanceof PieSpaceChartDialog);
		assertTrue(d.isShowing());
		LinearLayout chart = (LinearLayout) d.findViewById(R.id.sett_chart_layout);
		long end = System.currentTimeMillis() + 10000;
		// Idles at least 10 rounds, and longer until the chart layout has its child, for up to 10
		// s.
		for (int i = 0; (chart.getChildCount() == 0 || i < 10) && System.currentTimeMillis() < end; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals(1, chart.getChildCount());
		assertEquals(View.GONE, d.findViewById(R.id.char_loading).getVisibility());
		// GraphicalView keeps its series in the private field mSeries. Here it is read by
		// reflection and cast to a CategorySeries.
		Field series = GraphicalView.class.getDeclaredField("mSeries");
		series.setAccessible(true);
		return (CategorySeries) series.get(chart.getChildAt(0));
	}

	private View menuItem(Activity a, int id) {
		// Only a key-down MENU is sent. The menu is a PopupWindow rather than an options menu.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		PopupWindow menu = shadowOf(app).getLatestPopupWindow();
		assertNotNull(menu);
		assertTrue(menu.isShowing());
		return menu.getContentView().findViewById(id);
	}

	private static String categories(CategorySeries s) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < s.getItemCount(); i++) {
			l.add(s.getCategory(i));
		}
		return l.toString();
	}

	private static double[] values(CategorySeries s) {
		double[] v = new double[s.getItemCount()];
		for (int i = 0; i < v.length; i++) {
			v[i] = s.getValue(i);
		}
		return v;
	}

	/** The device's size text ("%.1fGB") as the home screen shows it. */
	private static String gb(long bytes) {
		// Rounds to one decimal in the root locale, then formats that figure with two decimals in
		// the default locale. For example, 117.63 GB becomes 117.6 and then 117.60.
		double shown = Double.parseDouble(String.format(Locale.ROOT, "%.1f", bytes / (double) (1L << 30)));
		return String.format("%.2f", shown);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Builds the same "[path]" form that List.toString gives for one element, so it can be
	 * compared with paths(List).
	 */
	private static String paths(File dir, String name) {
		return "[" + new File(dir, name).getAbsolutePath() + "]";
	}

	private static String paths(List<XLFile> files) {
		List<String> l = new ArrayList<String>();
		for (XLFile f : files) {
			l.add(f.mPath);
		}
		return l.toString();
	}

	private static void write(File f, int size) throws IOException {
		// Creates the parent folders first, so paths such as music/tune.mp3 can be written. The
		// file holds size zero bytes.
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		try {
			out.write(new byte[size]);
		} finally {
			out.close();
		}
	}
}
