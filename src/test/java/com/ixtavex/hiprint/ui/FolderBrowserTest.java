/*
 * Tests the all-files tab, page 4 of MainTabsPager, as a folder browser over the phone's storage
 * and the U-disk's volumes. Each move to another folder goes through listing. Listing runs the
 * action and then polls the main looper until the shown names change, because folders are listed
 * outside the main thread. A test therefore fails after 20 s if an action leaves the same names on
 * screen. The breadcrumb bar holds the path's crumbs with ">" separators in between, and crumbs
 * and tapCrumb use the indices of that mixed sequence.
 */
package com.ixtavex.hiprint.ui;

import static com.ixtavex.hiprint.ui.TabsSupport.click;
import static com.ixtavex.hiprint.ui.TabsSupport.open;
import static com.ixtavex.hiprint.ui.TabsSupport.page;
import static com.ixtavex.hiprint.ui.TabsSupport.settle;
import static com.ixtavex.hiprint.ui.TabsSupport.texts;
import static com.ixtavex.hiprint.ui.TabsSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtavex.hiprint.HostSupport;
import com.ixtavex.hiprint.R;
import com.ixtavex.hiprint.UDiskMonitor;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import udiskdevice.UDiskDevice;

/**
 * The all-files tab (AllFilesPager over FileManagerDirView): folders of the phone's storage and
 * of the U-disk's volumes, the breadcrumb and BACK.
 */
@RunWith(RobolectricTestRunner.class)
public class FolderBrowserTest {
	/**
	 * Temporary root for the device's volumes, emptied after each test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Names of the rows now shown in the file list of page 4.
	 */
	private static List<String> names(MainTabsPager tabs) {
		return texts(page(tabs, 4).findViewById(R.id.lv_file_list), R.id.tv_file_name);
	}

	/**
	 * Fails at once with the shown names if the folder is not listed. Otherwise it clicks its row
	 * and waits for the new listing.
	 */
	private static void enter(MainTabsPager tabs, String name) throws InterruptedException {
		ListView list = (ListView) page(tabs, 4).findViewById(R.id.lv_file_list);
		int row = names(tabs).indexOf(name);
		assertTrue(name + " in " + names(tabs), row >= 0);
		// row and list are final locals, so the lambda can take them.
		listing(tabs, () -> list.performItemClick(list.getChildAt(row), row, row));
	}

	/** Does what starts a listing, then waits until the shown names change (at most 20 s) and all settles. */
	private static void listing(MainTabsPager tabs, Runnable action) throws InterruptedException {
		// The change is judged against the names from just before the action. The target folder
		// must therefore list differently from the current one.
		List<String> before = names(tabs);
		action.run();
		long end = System.currentTimeMillis() + 20000;
		while (names(tabs).equals(before)) {
			assertTrue("the list still shows " + before, System.currentTimeMillis() < end);
			// Sleeping lets the background listing post its result, and idle then delivers it to
			// the list.
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		settle();
	}

	private static List<String> crumbs(MainTabsPager tabs) {
		// The navigation view's first child holds one TextView per crumb, with a ">" view after
		// each crumb but the last.
		ViewGroup bar = (ViewGroup) ((ViewGroup) page(tabs, 4).findViewById(R.id.et_navigate)).getChildAt(0);
		String[] out = new String[bar.getChildCount()];
		for (int i = 0; i < out.length; i++) {
			out[i] = ((TextView) bar.getChildAt(i)).getText().toString();
		}
		return Arrays.asList(out);
	}

	/**
	 * The index counts the separators too: 0 is the top crumb, 2 the first folder below it, 4 the
	 * next, and so on.
	 */
	private static void tapCrumb(MainTabsPager tabs, int index) throws InterruptedException {
		ViewGroup bar = (ViewGroup) ((ViewGroup) page(tabs, 4).findViewById(R.id.et_navigate)).getChildAt(0);
		listing(tabs, () -> bar.getChildAt(index).performClick());
	}

	private static void back(MainTabsPager tabs) throws InterruptedException {
		// Sends BACK as a key-up event on the pager, as the activity receives it, and waits for
		// the listing it starts.
		listing(tabs, () -> tabs.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
	}

	@Test
	public void browsesPhoneStorage() throws Exception {
		File phone = Environment.getExternalStorageDirectory();
		write(new File(phone, "Docs/Sub/deep.txt"), 1536, "2020-03-04");
		write(new File(phone, "Docs/notes.txt"), 100, "2019-11-12");
		MainTabsPager tabs = open(4);
		// The top crumb's text for the phone location. It is followed by the storage folder's own
		// name once that folder is entered.
		String top = tabs.getString(R.string.local_all_path);
		String card = phone.getName();
		// At the top, the phone's storage shows as one entry with the primary card's name rather
		// than its folder name.
		assertEquals(Arrays.asList(tabs.getString(R.string.primary_sdcard_name)), names(tabs));
		assertEquals(Arrays.asList(top), crumbs(tabs));
		enter(tabs, tabs.getString(R.string.primary_sdcard_name));
		assertTrue(names(tabs).contains("Docs"));
		enter(tabs, "Docs");
		assertEquals(Arrays.asList("Sub", "notes.txt"), names(tabs));
		enter(tabs, "Sub");
		assertEquals(Arrays.asList("deep.txt"), names(tabs));
		// Seven crumbs for three levels: top, card, Docs and Sub, with a separator between each
		// pair.
		assertEquals(Arrays.asList(top, ">", card, ">", "Docs", ">", "Sub"), crumbs(tabs));
		View list = page(tabs, 4).findViewById(R.id.lv_file_list);
		// 1536 bytes shows as 1.5KB.
		assertEquals(Arrays.asList("1.5KB"), texts(list, R.id.tv_file_size));
		assertEquals(Arrays.asList("2020-03-04"), texts(list, R.id.tv_file_date));
		// BACK goes up one folder and drops the last crumb and its separator.
		back(tabs);
		assertEquals(Arrays.asList("Sub", "notes.txt"), names(tabs));
		assertEquals(Arrays.asList(top, ">", card, ">", "Docs"), crumbs(tabs));
		enter(tabs, "Sub");
		// Crumb index 2 is the card's crumb. Tapping it lists the storage root, which holds Docs,
		// and cuts the path back to that level.
		tapCrumb(tabs, 2);
		assertTrue(names(tabs).contains("Docs"));
		assertEquals(Arrays.asList(top, ">", card), crumbs(tabs));
		// The top crumb returns to the single card entry.
		tapCrumb(tabs, 0);
		assertEquals(Arrays.asList(tabs.getString(R.string.primary_sdcard_name)), names(tabs));
		assertEquals(Arrays.asList(top), crumbs(tabs));
	}

	@Test
	public void browsesUDiskVolumes() throws Exception {
		File root = tmp.newFolder("device");
		write(new File(root, "sda1/Video/film.mkv"), 5120, "2018-07-08");
		write(new File(root, "sda1/book.txt"), 512, "2017-02-03");
		write(new File(root, "sdb1/x.txt"), 10, "2017-02-03");
		UDiskDevice device = UDiskDevice.start(root);
		try {
			// as in a fresh process: no screen of an earlier test is attached to the monitor (its
			// static outlives a test), so joining does not yet add the category folders
			ReflectionHelpers.setField(UDiskMonitor.getInstance(), "mListenerMap", null);
			HostSupport.joinWifi(HostSupport.DEVICE_BSSID);
			MainTabsPager tabs = open(4);
			// Switches the tab to the U-disk location so that the device's volumes are listed.
			click(tabs, R.id.locate_udisk); // on the device's WiFi the tab shows the U-disk already
			String top = tabs.getString(R.string.udisk_all_path);
			// Each top-level folder of the device's root is a volume and is listed at the top.
			assertEquals(Arrays.asList("sda1", "sdb1"), names(tabs));
			enter(tabs, "sda1");
			assertEquals(Arrays.asList("Video", "book.txt"), names(tabs));
			enter(tabs, "Video");
			assertEquals(Arrays.asList("film.mkv"), names(tabs));
			assertEquals(Arrays.asList(top, ">", "sda1", ">", "Video"), crumbs(tabs));
			View list = page(tabs, 4).findViewById(R.id.lv_file_list);
			// 5120 bytes shows as 5KB.
			assertEquals(Arrays.asList("5KB"), texts(list, R.id.tv_file_size));
			assertEquals(Arrays.asList("2018-07-08"), texts(list, R.id.tv_file_date));
			back(tabs);
			assertEquals(Arrays.asList("Video", "book.txt"), names(tabs));
			assertEquals(Arrays.asList(top, ">", "sda1"), crumbs(tabs));
			enter(tabs, "Video");
			// The top crumb lists the volumes again from two levels down.
			tapCrumb(tabs, 0);
			assertEquals(Arrays.asList("sda1", "sdb1"), names(tabs));
			assertEquals(Arrays.asList(top), crumbs(tabs));
		} finally {
			device.stop();
		}
	}

	@Test
	public void editModeInAFolderAndBackLeavesItFirst() throws Exception {
		File phone = Environment.getExternalStorageDirectory();
		write(new File(phone, "Docs/a.txt"), 10, "2020-01-01");
		write(new File(phone, "Docs/b.txt"), 10, "2020-01-01");
		MainTabsPager tabs = open(4);
		enter(tabs, tabs.getString(R.string.primary_sdcard_name));
		enter(tabs, "Docs");
		ListView list = (ListView) page(tabs, 4).findViewById(R.id.lv_file_list);
		// Entering edit mode makes every row's mark visible and unselected.
		click(tabs, R.id.action_edit);
		assertEquals(Arrays.asList("false", "false"), marks(list));
		// A row click in edit mode marks the row instead of opening it.
		list.performItemClick(list.getChildAt(0), 0, 0);
		settle();
		assertEquals(Arrays.asList("true", "false"), marks(list));
		// The edit button selects all. Clicked again, it clears all.
		click(tabs, R.id.action_edit);
		assertEquals(Arrays.asList("true", "true"), marks(list));
		click(tabs, R.id.action_edit);
		assertEquals(Arrays.asList("false", "false"), marks(list));
		// the first BACK only leaves edit mode: the list stays
		tabs.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		settle();
		assertEquals(View.GONE, tabs.findViewById(R.id.bottom_action_bar).getVisibility());
		assertEquals(Arrays.asList("a.txt", "b.txt"), names(tabs));
		// The second BACK goes up to the storage root. back waits for that listing.
		back(tabs);
		assertTrue(names(tabs).contains("Docs"));
	}

	/** The shown selection marks of the rows. */
	private static List<String> marks(ListView list) {
		String[] out = new String[list.getChildCount()];
		for (int i = 0; i < out.length; i++) {
			View mark = list.getChildAt(i).findViewById(R.id.cb_file);
			// A hidden mark reads as "hidden", so a result of "false" also proves that the mark is
			// shown.
			out[i] = mark.getVisibility() == View.VISIBLE ? String.valueOf(mark.isSelected()) : "hidden";
		}
		return Arrays.asList(out);
	}
}
