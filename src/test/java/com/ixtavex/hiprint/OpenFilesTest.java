/*
 * Checks what tapping a file in MainTabsPager does under Robolectric: a text opens
 * SimpleTextReaderActivity, a picture opens ImagePagerActivity with the other pictures of its
 * list, and any other type goes to a system ACTION_VIEW viewer. For U-disk files, that viewer is
 * only reached after the file is downloaded into the cache behind a ProgressDialog. Each test
 * writes real files under the phone's external storage or under diskRoot (served by UDiskDevice)
 * and registers them through file(). It then opens the tabs with open() and finds and taps rows
 * with list(), tap() and row(). Scans, downloads and readers finish on other threads, so settle()
 * polls the main looper until a condition holds, and next() reads the activity the app asked to
 * start. U-disk cases call HostSupport.joinWifi with the device BSSID before opening the tabs at
 * location 1.
 */
package com.ixtavex.hiprint;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dm.NetWork.UDiskHost;
import com.dm.xunlei.udisk.ImageReader.ImagePagerActivity;
import com.example.textreader.SimpleTextReaderActivity;
import com.ixtavex.downloadprovider.filemanager.model.FileDB;
import com.ixtavex.downloadprovider.filemanager.model.XLFile;
import com.ixtavex.hiprint.ui.MainTabsPager;
import com.ixtavex.hiprint.ui.dialog.ProgressDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import udiskdevice.UDiskDevice;

/**
 * Opening files by tapping them in a tab or in the folder browser of MainTabsPager, on the phone
 * and on the U-disk (the device stand-in over a temp folder).
 */
@RunWith(RobolectricTestRunner.class)
public class OpenFilesTest {
	/**
	 * Page indices passed as MainTabsPager.EXTRA_MESSAGE; the U-disk cases browse folders from
	 * ALL_TAB.
	 */
	static final int VIDEO_TAB = 0, PICTURE_TAB = 1, BOOK_TAB = 2, MUSIC_TAB = 3, ALL_TAB = 4;

	/**
	 * sdcard is Robolectric's external storage directory; diskRoot sits under the app's cache
	 * directory and is the tree the device serves.
	 */
	File sdcard, diskRoot;
	UDiskDevice device;

	@Before
	public void setUp() throws IOException {
		sdcard = Environment.getExternalStorageDirectory();
		diskRoot = new File(RuntimeEnvironment.getApplication().getCacheDir(), "device");
		// A fresh device is started for each test and stopped in tearDown, so tests do not share a
		// running server.
		device = UDiskDevice.start(diskRoot);
	}

	@After
	public void tearDown() {
		device.stop();
	}

	/** A file with some bytes, on the phone (added to the file list the scanner keeps) or the U-disk. */
	static XLFile file(File root, String rel, int location, int size) throws IOException {
		File f = new File(root, rel);
		// Creates the parent folders so nested paths such as "book/a.txt" can be written.
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		// The content is size zero bytes; tests that need readable text overwrite it afterwards
		// with write().
		out.write(new byte[size]);
		out.close();
		XLFile x = new XLFile().initByFilePath(f.getPath());
		// Location 1 is the U-disk: the path becomes the device's WebDAV path, e.g. "disk/b.txt"
		// gives "/webdav/disk/b.txt", which the tests later expect prefixed with UDiskHost.URL.
		if (location == 1) {
			x.mPath = "/webdav/" + rel;
		}
		x.mLocation = location;
		List<XLFile> l = new ArrayList<XLFile>();
		l.add(x);
		// Inserted as a one-element list; the returned XLFile lets tests compare its mPath with
		// the paths the app sends.
		FileDB.getInstance().insertAll(l);
		return x;
	}

	/**
	 * Up to 1000 rounds of idling plus a 20 ms sleep, so about 20 s before giving up; the extra
	 * idle after success runs whatever the finished work posted before the caller asserts.
	 */
	static void settle(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	/** MainTabsPager as the home grid opens it: on one tab, at one location. */
	static MainTabsPager open(int tab, int location) {
		return build(tab, location).setup().get();
	}

	/**
	 * Returns the controller before any lifecycle step so callers can drive it; open() takes it
	 * straight through setup().
	 */
	static ActivityController<MainTabsPager> build(int tab, int location) {
		Application app = RuntimeEnvironment.getApplication();
		// Robolectric does not bind real services, so the shadow application is told to hand this
		// service's binder to the tabs' bindService call for FileOperationService.
		FileOperationService ops = Robolectric.setupService(FileOperationService.class);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, FileOperationService.class),
				new ComponentName(app, FileOperationService.class), ops.onBind(new Intent()));
		Intent it = new Intent(RuntimeEnvironment.getApplication(), MainTabsPager.class);
		it.putExtra(MainTabsPager.EXTRA_MESSAGE, tab);
		it.putExtra(MainTabsPager.EXTRA_LOCATION, location);
		return Robolectric.buildActivity(MainTabsPager.class, it);
	}

	/** The list of the current tab. */
	static AdapterView<?> list(MainTabsPager a) {
		ViewPager pager = (ViewPager) a.findViewById(R.id.tab_pager);
		MainTabsPager.TabsAdapter tabs = (MainTabsPager.TabsAdapter) pager.getAdapter();
		// The current page's file view is either the AdapterView itself or a container holding it
		// as R.id.list.
		View v = (View) ((MainTabsPager.IPager) tabs.getAt(pager.getCurrentItem())).getFileView();
		return v instanceof AdapterView ? (AdapterView<?>) v : (AdapterView<?>) v.findViewById(R.id.list);
	}

	/** Taps the row whose file name is name, once the list shows it. */
	static void tap(final AdapterView<?> list, final String name) throws Exception {
		// Lists fill asynchronously, so the tap waits until the named row exists.
		settle(new Callable<Boolean>() {
			public Boolean call() {
				return row(list, name) >= 0;
			}
		});
		int i = row(list, name);
		// Clicks with a freshly made row view, using position i as both position and id.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static int row(AdapterView<?> list, String name) {
		// A list with no adapter yet counts as not showing the file, giving -1.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			Object o = list.getAdapter().getItem(i);
			// Only XLFile items are matched by name, so rows holding other objects are skipped.
			if (o instanceof XLFile && name.equals(((XLFile) o).getName())) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Null when nothing was started, which the failure cases assert.
	 */
	static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The text the reader started with it shows, once it has read (or downloaded) the file. */
	static void reads(Intent it, final String text) throws Exception {
		// Builds the reader from the very intent the app sent, so the path or URL in it must
		// really be readable.
		Activity reader = Robolectric.buildActivity(SimpleTextReaderActivity.class, it).setup().get();
		final TextView page = (TextView) reader.findViewById(R.id.readerEditText);
		settle(new Callable<Boolean>() {
			public Boolean call() {
				return page.getText().toString().contains(text);
			}
		});
	}

	static void write(File f, String text) throws IOException {
		FileOutputStream out = new FileOutputStream(f);
		out.write(text.getBytes("UTF-8"));
		out.close();
	}

	@Test
	public void aTextOpensInTheReaderFromThePhoneTabAndFromTheUdiskFolder() throws Exception {
		file(sdcard, "book/a.txt", 0, 10);
		write(new File(sdcard, "book/a.txt"), "a text on the phone");
		tap(list(open(BOOK_TAB, 0)), "a.txt");
		Intent it = next();
		assertEquals(SimpleTextReaderActivity.class.getName(), it.getComponent().getClassName());
		// A phone file is passed as its local path; the U-disk file below is passed as an HTTP
		// URL.
		assertEquals(new File(sdcard, "book/a.txt").getPath(), it.getStringExtra("filePath"));
		reads(it, "a text on the phone");

		file(diskRoot, "disk/b.txt", 1, 10);
		write(new File(diskRoot, "disk/b.txt"), "a text on the disk");
		HostSupport.joinWifi(HostSupport.DEVICE_BSSID);
		AdapterView<?> l = list(open(ALL_TAB, 1));
		// The folder and then the file are tapped in the same list, since the browser shows the
		// folder's content in it.
		tap(l, "disk");
		tap(l, "b.txt");
		it = next();
		assertEquals(SimpleTextReaderActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(UDiskHost.URL + "/webdav/disk/b.txt", it.getStringExtra("filePath"));
		reads(it, "a text on the disk");
	}

	/**
	 * Extra keys under which ImagePagerActivity gets the image URIs and the index of the tapped
	 * one.
	 */
	static final String IMAGES = "cn.dm.longsys.library.imagereader.universalimageloader.IMAGES";
	static final String POSITION = "cn.dm.longsys.library.imagereader.universalimageloader.IMAGE_POSITION";

	@Test
	public void aPictureOpensTheGalleryWithTheOtherPicturesOfItsListOrFolder() throws Exception {
		XLFile p1 = file(sdcard, "pic/p1.jpg", 0, 10);
		XLFile p2 = file(sdcard, "pic/p2.jpg", 0, 10);
		final AdapterView<?> groups = list(open(PICTURE_TAB, 0));
		settle(new Callable<Boolean>() {
			public Boolean call() {
				return groups.getAdapter().getCount() > 0;
			}
		});
		// one day's pictures in one group, a grid of them
		AdapterView<?> grid = (AdapterView<?>) groups.getAdapter().getView(0, null, groups).findViewById(R.id.group_view);
		tap(grid, "p2.jpg");
		Intent it = next();
		assertEquals(ImagePagerActivity.class.getName(), it.getComponent().getClassName());
		String[] images = it.getStringArrayExtra(IMAGES);
		int at = it.getIntExtra(POSITION, -1);
		// The order of the two images is not fixed, so the tapped one is found at index at and the
		// other at 1 - at, e.g. at 0 puts p1 at 1.
		assertEquals(2, images.length);
		assertEquals("file://" + p2.mPath, images[at]);
		assertEquals("file://" + p1.mPath, images[1 - at]);

		file(diskRoot, "disk/a.jpg", 1, 10);
		file(diskRoot, "disk/b.txt", 1, 10);
		file(diskRoot, "disk/c d.png", 1, 10);
		HostSupport.joinWifi(HostSupport.DEVICE_BSSID);
		AdapterView<?> l = list(open(ALL_TAB, 1));
		tap(l, "disk");
		tap(l, "c d.png");
		it = next();
		assertEquals(ImagePagerActivity.class.getName(), it.getComponent().getClassName());
		// b.txt is left out of the gallery, the space in "c d.png" is sent as %20, and the tapped
		// picture is the second of the two.
		assertArrayEquals(new String[] {UDiskHost.URL + "/webdav/disk/a.jpg", UDiskHost.URL + "/webdav/disk/c%20d.png"},
				it.getStringArrayExtra(IMAGES));
		assertEquals(1, it.getIntExtra(POSITION, -1));
	}

	/** The system has a viewer for the intent's data and type. */
	static void viewer(Uri uri, String type) {
		// Registers an activity for exactly this URI and MIME type; an intent with other data
		// resolves to nothing.
		Intent it = new Intent(Intent.ACTION_VIEW);
		it.setDataAndType(uri, type);
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.packageName = "viewer";
		ri.activityInfo.name = "viewer.View";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(it, ri);
	}

	@Test
	public void anOtherFileGoesToTheSystemAndAUdiskOneIsFirstDownloadedIntoTheCache() throws Exception {
		XLFile pdf = file(sdcard, "doc/a.pdf", 0, 10);
		file(sdcard, "doc/c.doc", 0, 10);
		// Only the PDF gets a viewer, so tapping c.doc finds none.
		viewer(Uri.fromFile(new File(pdf.mPath)), "application/pdf");
		AdapterView<?> books = list(open(BOOK_TAB, 0));
		// no viewer for it: the user is told, nothing starts
		tap(books, "c.doc");
		assertNull(next());
		assertEquals("无相应软件，无法打开", ShadowToast.getTextOfLatestToast());
		tap(books, "a.pdf");
		Intent it = next();
		assertEquals(Intent.ACTION_VIEW, it.getAction());
		assertEquals(Uri.fromFile(new File(pdf.mPath)), it.getData());

		// 10000 bytes, so the cached length below shows the whole file was copied.
		file(diskRoot, "disk/b.pdf", 1, 10000);
		File cached = new File(UDiskConfig.getInstance().getCachePath(), "b.pdf");
		// The viewer is registered for the local cached copy, so the later ACTION_VIEW must point
		// at the cache and not at the device URL.
		viewer(Uri.fromFile(cached), "application/pdf");
		HostSupport.joinWifi(HostSupport.DEVICE_BSSID);
		AdapterView<?> l = list(open(ALL_TAB, 1));
		tap(l, "disk");
		tap(l, "b.pdf");
		final Dialog d = ShadowDialog.getLatestDialog();
		// The download shows a ProgressDialog, and its closing marks the end of the download.
		assertTrue(d instanceof ProgressDialog);
		settle(new Callable<Boolean>() {
			public Boolean call() {
				return !d.isShowing();
			}
		});
		assertEquals(10000, cached.length());
		it = next();
		assertEquals(Intent.ACTION_VIEW, it.getAction());
		assertEquals(Uri.fromFile(cached), it.getData());

		// the same from the U-disk's book tab, after a cancelled one
		file(diskRoot, "disk/big.pdf", 1, 1 << 25);
		file(diskRoot, "disk/e.pdf", 1, 10000);
		cached = new File(UDiskConfig.getInstance().getCachePath(), "e.pdf");
		viewer(Uri.fromFile(cached), "application/pdf");
		// No new joinWifi is needed; the WiFi state from the earlier join carries over.
		l = list(open(BOOK_TAB, 1));
		final AdapterView<?> l2 = l;
		settle(new Callable<Boolean>() {
			public Boolean call() {
				return row(l2, "big.pdf") >= 0;
			}
		});
		// Clicked by hand instead of through tap(), so the dialog's left button is pressed before
		// the main looper is idled again.
		int i = row(l, "big.pdf");
		l.performItemClick(l.getAdapter().getView(i, null, l), i, i);
		ShadowDialog.getLatestDialog().findViewById(R.id.udisk_dialog_left_btn).performClick();
		settle(new Callable<Boolean>() {
			public Boolean call() {
				// Waits for the failure toast that ends the cancelled download before tapping the
				// next file.
				return "缓冲失败".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		tap(l, "e.pdf");
		final Dialog d2 = ShadowDialog.getLatestDialog();
		settle(new Callable<Boolean>() {
			public Boolean call() {
				return !d2.isShowing();
			}
		});
		assertEquals(Uri.fromFile(cached), next().getData());
	}

	@Test
	public void aCancelledOrFailedDownloadClosesTheDialog() throws Exception {
		// 1 << 25 is 33554432 bytes, large enough that the cancel comes while the download is
		// still running.
		file(diskRoot, "disk/big.zip", 1, 1 << 25);
		file(diskRoot, "disk/gone.zip", 1, 10);
		file(diskRoot, "disk/next.zip", 1, 10000);
		HostSupport.joinWifi(HostSupport.DEVICE_BSSID);
		AdapterView<?> l = list(open(ALL_TAB, 1));
		tap(l, "disk");
		final AdapterView<?> l2 = l;
		settle(new Callable<Boolean>() {
			public Boolean call() {
				return row(l2, "big.zip") >= 0;
			}
		});
		int i = row(l, "big.zip");
		l.performItemClick(l.getAdapter().getView(i, null, l), i, i);
		// cancelled at once, while the download starts
		final Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.udisk_dialog_left_btn).performClick();
		// the download thread ends with its failure toast, after removing the partial file
		settle(new Callable<Boolean>() {
			public Boolean call() {
				return !d.isShowing() && "缓冲失败".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// The partly written cache file must be gone after the cancel.
		assertFalse(new File(UDiskConfig.getInstance().getCachePath(), "big.zip").exists());
		assertNull(next());
		// the cancel was for that download only
		tap(l, "next.zip");
		final Dialog d1 = ShadowDialog.getLatestDialog();
		settle(new Callable<Boolean>() {
			public Boolean call() {
				return !d1.isShowing();
			}
		});
		// The full 10000 bytes arrive, so the earlier cancel did not stop later downloads.
		assertEquals(10000, new File(UDiskConfig.getInstance().getCachePath(), "next.zip").length());

		// Deleted after being listed, so the row is still there but its download fails.
		new File(diskRoot, "disk/gone.zip").delete();
		tap(l, "gone.zip");
		final Dialog d2 = ShadowDialog.getLatestDialog();
		// Each download gets its own dialog, so closing d2 is checked on a new object.
		assertTrue(d2 != d1);
		settle(new Callable<Boolean>() {
			public Boolean call() {
				return !d2.isShowing();
			}
		});
		// A failed download starts no viewer.
		assertNull(next());
	}
}
