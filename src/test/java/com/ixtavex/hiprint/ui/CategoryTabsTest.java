/*
 * Tests the category tabs of MainTabsPager through helpers from TabsSupport. The helpers open the
 * pager from the home grid or by tab index, click views, and settle pending work. The tests switch
 * tabs with the indicator strip, and switch between the phone and U-disk locations with the locate
 * buttons. They then read the names, sizes and dates shown on a tab's page. Files are written on
 * the phone's external storage and in a temporary device folder that UDiskDevice serves once the
 * phone has joined the device's WiFi. Each test that starts a device stops it again in finally.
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

import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dm.xunlei.udisk.wificonnect.WiFiConnectActivity;
import com.ixtavex.hiprint.HostSupport;
import com.ixtavex.hiprint.R;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import udiskdevice.UDiskDevice;

/**
 * The category tabs of MainTabsPager, opened from the home screen's grid: which tab opens, the
 * tab indicator, the video, document, music and photo lists of the phone and of the U-disk, the
 * no-U-disk view and the title bar's edit mode.
 */
@RunWith(RobolectricTestRunner.class)
public class CategoryTabsTest {
	/**
	 * Temporary root for the device's volumes. It is emptied after each test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Robolectric's external storage, which is the app's phone location.
	 */
	private final File phone = Environment.getExternalStorageDirectory();

	/**
	 * The indicator's first child is the strip of tab views. Clicking the child at index selects
	 * that page, and settle lets the switch finish.
	 */
	private static void selectTab(MainTabsPager tabs, int index) throws InterruptedException {
		ViewGroup strip = (ViewGroup) ((ViewGroup) tabs.findViewById(R.id.indicator)).getChildAt(0);
		strip.getChildAt(index).performClick();
		settle();
	}

	/**
	 * The page the pager shows: 0 video, 1 photo, 2 documents, 3 music, 4 all files, as the grid
	 * test maps them.
	 */
	private static int shownTab(MainTabsPager tabs) {
		return ((ViewPager) tabs.findViewById(R.id.tab_pager)).getCurrentItem();
	}

	private static String title(MainTabsPager tabs) {
		return ((TextView) tabs.findViewById(R.id.titlebar_title)).getText().toString();
	}

	@Test
	public void gridEntriesOpenTheirTabsAndIndicatorSwitches() throws Exception {
		// Indexed by grid entry: entry i must open tab i under the title titles[i].
		int[] titles = { R.string.fileexplorer_video, R.string.fileexplorer_photo, R.string.fileexplorer_files,
				R.string.fileexplorer_music, R.string.all_files };
		MainActivity home = TabsSupport.home();
		MainTabsPager tabs = null;
		for (int entry = 0; entry < 5; entry++) {
			// Each pass opens a new pager from the same home screen. After the loop, tabs is the
			// one opened from entry 4.
			tabs = open(home, entry);
			assertEquals(entry, shownTab(tabs));
			assertEquals(tabs.getString(titles[entry]), title(tabs));
		}
		// Switching with the indicator changes the title as well as the page.
		selectTab(tabs, 2);
		assertEquals(2, shownTab(tabs));
		assertEquals(tabs.getString(R.string.fileexplorer_files), title(tabs));
		selectTab(tabs, 0);
		assertEquals(0, shownTab(tabs));
		assertEquals(tabs.getString(R.string.fileexplorer_video), title(tabs));
	}

	@Test
	public void categoryTabsListPhoneThenUDisk() throws Exception {
		// Sizes and dates are chosen so each tab can be checked by its rendered text: 1536 bytes
		// shows as 1.5KB, and 1024 shows as 1KB.
		write(new File(phone, "Movies/clip.mp4"), 1536, "2020-03-04");
		write(new File(phone, "Docs/notes.txt"), 1024, "2019-11-12");
		write(new File(phone, "Music/song.mp3"), 3072, "2020-01-01");
		File root = tmp.newFolder("device");
		// On the device, 5120 bytes shows as 5KB and 512 shows as 512B.
		write(new File(root, "sda1/Video/film.mkv"), 5120, "2018-07-08");
		write(new File(root, "sda1/book.txt"), 512, "2017-02-03");
		write(new File(root, "sda1/tune.mp3"), 4096, "2016-05-06");
		UDiskDevice device = UDiskDevice.start(root);
		try {
			HostSupport.joinWifi(HostSupport.DEVICE_BSSID);
			MainTabsPager tabs = open(0);
			// Rows are indexed by tab. The photo tab (1) is null because the loop below visits
			// only tabs 0, 2 and 3.
			String[][] onPhone = { { "clip.mp4" }, null, { "notes.txt" }, { "song.mp3" } };
			String[][] udisk = { { "film.mkv" }, null, { "book.txt" }, { "tune.mp3" } };
			String[][] sizes = { { "1.5KB", "5KB" }, null, { "1KB", "512B" }, { "3KB", "4KB" } };
			for (int tab : new int[] { 0, 2, 3 }) {
				selectTab(tabs, tab);
				click(tabs, R.id.locate_phone);
				// The same page view is read again after the switch to the U-disk. The locate
				// buttons refill the shown list in place rather than replacing the page.
				View list = page(tabs, tab);
				assertEquals(Arrays.asList(onPhone[tab]), texts(list, R.id.fileexplorer_list_item_name));
				assertEquals(Arrays.asList(sizes[tab][0]), texts(list, R.id.fileexplorer_list_item_size));
				click(tabs, R.id.locate_udisk);
				assertEquals(Arrays.asList(udisk[tab]), texts(list, R.id.fileexplorer_list_item_name));
				assertEquals(Arrays.asList(sizes[tab][1]), texts(list, R.id.fileexplorer_list_item_size));
			}
			// The tabs keep the U-disk location chosen last in the loop. The video tab shows the
			// device file's date in its play-progress field.
			selectTab(tabs, 0);
			assertEquals(Arrays.asList("2018-07-08"), texts(page(tabs, 0), R.id.fileexplorer_list_item_play_progress));
			selectTab(tabs, 2);
			// The document tab shows the date in its own date field. After switching to the phone,
			// it shows the phone file's date.
			assertEquals(Arrays.asList("2017-02-03"), texts(page(tabs, 2), R.id.fileexplorer_list_item_date));
			click(tabs, R.id.locate_phone);
			assertEquals(Arrays.asList("2019-11-12"), texts(page(tabs, 2), R.id.fileexplorer_list_item_date));
		} finally {
			device.stop();
		}
	}

	@Test
	public void photoTabGroupsPicturesByDate() throws Exception {
		for (int i = 1; i <= 4; i++) {
			// Four pictures share one day and one picture has a later day, giving a group of 4 and
			// a group of 1.
			write(new File(phone, "DCIM/a" + i + ".jpg"), 100, "2020-03-04");
		}
		write(new File(phone, "Pictures/b.png"), 100, "2021-05-06");
		MainTabsPager tabs = open(1);
		View list = page(tabs, 1);
		// Groups come newest first. The date uses full-width dashes without zero padding:
		// 2021-05-06 shows as 2021－5－6.
		assertEquals(Arrays.asList("2021－5－6", "2020－3－4"), texts(list, R.id.group_date));
		ListView rows = (ListView) list.findViewById(R.id.list);
		// Row 0 holds the later day's single picture, and row 1 holds the four pictures of the
		// earlier day.
		assertEquals(1, ((GridView) rows.getChildAt(0).findViewById(R.id.group_view)).getChildCount());
		GridView day = (GridView) rows.getChildAt(1).findViewById(R.id.group_view);
		assertEquals(4, day.getChildCount());
		// The first click enters edit mode. The second click, now labelled select all, marks every
		// picture, so even the fourth one of the day shows a visible, selected mark.
		click(tabs, R.id.action_edit);
		click(tabs, R.id.action_edit);
		View mark = day.getChildAt(3).findViewById(R.id.fileexplorer_grid_item_operatinobtn);
		assertEquals(View.VISIBLE, mark.getVisibility());
		assertTrue(mark.isSelected());
	}

	@Test
	public void noUDiskViewOpensWifiConnect() throws Exception {
		// The device serves an empty folder. Only its presence on the WiFi matters here.
		UDiskDevice device = UDiskDevice.start(tmp.newFolder("device"));
		try {
			HostSupport.joinWifi(HostSupport.DEVICE_BSSID);
			MainTabsPager tabs = open(0);
			// On the device's WiFi the no-U-disk view stays hidden.
			assertEquals(View.GONE, tabs.findViewById(R.id.no_udsik_view).getVisibility());
			// Leaving the WiFi shows the no-U-disk view only after settle has delivered the
			// change.
			HostSupport.leaveWifi();
			settle();
			assertEquals(View.VISIBLE, tabs.findViewById(R.id.no_udsik_view).getVisibility());
			// The phone location never shows the no-U-disk view.
			click(tabs, R.id.locate_phone);
			assertEquals(View.GONE, tabs.findViewById(R.id.no_udsik_view).getVisibility());
			click(tabs, R.id.locate_udisk);
			assertEquals(View.VISIBLE, tabs.findViewById(R.id.no_udsik_view).getVisibility());
			// On the U-disk location without the device, the view replaces the pager, and its
			// connect button starts WiFiConnectActivity.
			assertEquals(View.GONE, tabs.findViewById(R.id.tab_pager).getVisibility());
			click(tabs, R.id.btn_connect_wifi);
			Intent started = shadowOf(tabs.getApplication()).getNextStartedActivity();
			assertEquals(WiFiConnectActivity.class.getName(), started.getComponent().getClassName());
		} finally {
			device.stop();
		}
	}

	@Test
	public void editModeSelectsAllAndNone() throws Exception {
		write(new File(phone, "Docs/a.txt"), 10, "2020-01-01");
		write(new File(phone, "Docs/b.txt"), 10, "2020-01-02");
		MainTabsPager tabs = open(2);
		ListView list = (ListView) page(tabs, 2).findViewById(R.id.list);
		// Two documents give two rows, so the marks of both can be checked.
		assertEquals(2, list.getChildCount());
		click(tabs, R.id.action_edit);
		assertEquals(View.VISIBLE, tabs.findViewById(R.id.bottom_action_bar).getVisibility());
		// In edit mode the bottom action bar shows, and the edit button turns into select all.
		assertEquals(tabs.getString(R.string.select_all), text(tabs, R.id.action_edit));
		assertSelected(list, false, false);
		// A row click in edit mode toggles that row's mark instead of opening the file.
		list.performItemClick(list.getChildAt(1), 1, 1);
		settle();
		assertSelected(list, false, true);
		// The edit button selects all. Clicked again while all are selected, it clears all.
		click(tabs, R.id.action_edit);
		assertSelected(list, true, true);
		click(tabs, R.id.action_edit);
		assertSelected(list, false, false);
	}

	private static String text(MainTabsPager tabs, int id) {
		return ((TextView) tabs.findViewById(id)).getText().toString();
	}

	/**
	 * Checks that the first row's mark is visible. Both flags are then compared as one
	 * "first,second" string, so a failure shows the two together.
	 */
	private static void assertSelected(ListView list, boolean first, boolean second) {
		View a = list.getChildAt(0).findViewById(R.id.fileexplorer_list_item_operatinobtn);
		View b = list.getChildAt(1).findViewById(R.id.fileexplorer_list_item_operatinobtn);
		assertEquals(View.VISIBLE, a.getVisibility());
		assertEquals(first + "," + second, a.isSelected() + "," + b.isSelected());
	}
}
