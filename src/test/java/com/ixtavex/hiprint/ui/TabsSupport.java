package com.ixtavex.hiprint.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtavex.downloadprovider.filemanager.model.FileManagerFace;
import com.ixtavex.hiprint.FileOperationService;
import com.ixtavex.hiprint.R;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The category tabs' tests: files with given sizes and dates, and MainTabsPager as the home grid opens it. */
final class TabsSupport {
	private TabsSupport() {
	}

	/** Writes size bytes to f, last modified at noon of date (yyyy-MM-dd). */
	static File write(File f, int size, String date) throws Exception {
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(new byte[size]);
		out.close();
		// The date is parsed in the default time zone, and noon keeps the stored day the same
		// under small zone shifts.
		f.setLastModified(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(date + " 12:00").getTime());
		return f;
	}

	/** Runs the main looper until the scans, loaders and listings have done (fails after 20 s). */
	static void settle() throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		// Settling needs 12 quiet rounds of 50 ms in a row. A round with scans running resets i to
		// 0, and the loop's i++ then makes it 1, so 11 more quiet rounds follow. The 20 s deadline
		// still applies throughout.
		for (int i = 0; i < 12; i++) {
			assertTrue("the scans still run after 20 s", System.currentTimeMillis() < end);
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			if (FileManagerFace.getInstance().isRunning()) {
				i = 0;
			}
		}
	}

	/** The home screen, its first scans done. */
	static MainActivity home() throws Exception {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		return home;
	}

	/** Starts the home screen and opens grid entry (0..4) of it. */
	static MainTabsPager open(int entry) throws Exception {
		return open(home(), entry);
	}

	/** Clicks grid entry (0..4) of the home screen and builds MainTabsPager with the intent it starts. */
	static MainTabsPager open(MainActivity home, int entry) throws Exception {
		ViewGroup grid = (ViewGroup) home.findViewById(R.id.container1);
		((ViewGroup) grid.getChildAt(entry / 2)).getChildAt(entry % 2).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertNotNull(intent);
		// The host's part of bindService: the file operation service and its binder.
		Application app = RuntimeEnvironment.getApplication();
		FileOperationService service = Robolectric.setupService(FileOperationService.class);
		// This must be set before MainTabsPager is built so that its bindService receives this
		// binder.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FileOperationService.class),
				service.onBind(new Intent(app, FileOperationService.class)));
		MainTabsPager tabs = Robolectric.buildActivity(MainTabsPager.class, intent).setup().visible().get();
		settle();
		return tabs;
	}

	static void click(MainTabsPager tabs, int id) throws InterruptedException {
		tabs.findViewById(id).performClick();
		settle();
	}

	/** The view of the tab page shown now. */
	static View page(MainTabsPager tabs, int index) {
		// FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>". A page the
		// adapter has not created gives null here and a NullPointerException below.
		Fragment f = tabs.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.tab_pager + ":" + index);
		return f.getView();
	}

	/** The texts of the shown views with this id under v, in order. */
	static List<String> texts(View v, int id) {
		List<String> out = new ArrayList<String>();
		collect(v, id, out);
		return out;
	}

	private static void collect(View v, int id, List<String> out) {
		// A view that is not visible hides its whole subtree. The texts come out depth first, each
		// parent before its children.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v.getId() == id && v instanceof TextView) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), id, out);
			}
		}
	}
}
