/*
 * Drives SimpleTextReaderActivity end to end under Robolectric. Each test writes a book, starts
 * the activity with a "filePath" extra and waits for background paging to report "n/total". It
 * then taps, swipes, presses volume keys or moves the seek bar, and checks the page counter, the
 * drawn text and the toasts. Shared static helpers build the 1200-character sample book, write
 * files, pump the main looper until a condition holds and send fake touch and key input. The
 * device tests start UDiskDevice on a temp folder and open a UDiskHost.URL address, so the reader
 * downloads and caches the file first, or reports a failure and finishes.
 */
package com.example.textreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dm.NetWork.UDiskHost;
import com.dm.textreader.ProgressDialog;
import com.dm.xunlei.remotedownload.MD5;
import com.norvinia.util.FileInfoUtils;
import com.norvinia.util.TextStringUtil;
import com.norvinia.view.NorviNiaView;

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

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import udiskdevice.UDiskDevice;

/** The reader's jobs, each through the activity started as the app starts it (extra "filePath"). */
@RunWith(RobolectricTestRunner.class)
public class SimpleTextReaderActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static String book() {
		StringBuilder sb = new StringBuilder();
		for (int i = 1; i <= 40; i++) {
			sb.append(String.format("Line %02d: the quick brown fox.\n", i));
		}
		return sb.toString();
	}

	/**
	 * Writes the bytes, replacing any earlier content, and returns the same File so calls can be
	 * chained.
	 */
	static File write(File file, byte[] bytes) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		out.write(bytes);
		out.close();
		return file;
	}

	static ActivityController<SimpleTextReaderActivity> open(Context context, String filePath) {
		// as FileOperationHelper.openDoc starts the reader
		Intent intent = new Intent(context, SimpleTextReaderActivity.class);
		// setup() runs create, start, resume and makes the activity visible, so the reader's
		// loading has begun when this returns.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("filePath", filePath);
		return Robolectric.buildActivity(SimpleTextReaderActivity.class, intent).setup();
	}

	/** Runs the main looper until the condition holds (the reader pages and loads on threads). */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		// The 20-second deadline is checked before each round, so a condition that never holds
		// fails the test instead of hanging it.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			// Each round runs the queued main-looper tasks, which is how results posted from the
			// reader's threads get handled, then sleeps 20 ms to let those threads move on.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// A last idle handles whatever was posted along with the change the condition saw, before
		// the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String pages(SimpleTextReaderActivity a) {
		return ((TextView) a.findViewById(R.id.pagecounts)).getText().toString();
	}

	/** Waits for the page count "n/total" with total > 1, the page list being loaded. */
	static int waitPaged(final SimpleTextReaderActivity a) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The counter is read afresh for both checks; an empty counter or "1/1" keeps the
				// wait going, so a book that fits on one page would time out here.
				return pages(a).matches("\\d+/\\d+") && !pages(a).endsWith("/1");
			}
		});
		// The total is the part after the slash, for example 40 from "1/40".
		return Integer.parseInt(pages(a).split("/")[1]);
	}

	/** The text the reader view draws for its current page. */
	static String drawnPage(SimpleTextReaderActivity a) {
		// The view is first drawn onto a throwaway bitmap of its own size, and its text is read
		// only after that draw.
		NorviNiaView view = (NorviNiaView) a.findViewById(R.id.readerEditText);
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(),
				Bitmap.Config.ARGB_8888)));
		return view.getText().toString();
	}

	static void tap(View view, float x) {
		// Down and up come 50 ms apart at the same point, halfway down the view, so only x decides
		// what the tap does.
		long t = SystemClock.uptimeMillis();
		float y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void swipe(View view, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		float y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		// The move halfway across lets the view see a drag before the up; the whole gesture spans
		// 40 ms.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void key(SimpleTextReaderActivity a, int keyCode) {
		// The keys go to the activity rather than a view, so the activity's own key handling for
		// the volume buttons runs.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void localTxtIsPagedTurnsBothWaysAndReopensAtItsPage() throws Exception {
		String text = book();
		File file = write(new File(context.getCacheDir(), "fox.txt"), text.getBytes("US-ASCII"));
		ActivityController<SimpleTextReaderActivity> c = open(context, file.getPath());
		SimpleTextReaderActivity a = c.get();
		int total = waitPaged(a);
		assertTrue(total >= 3);
		assertEquals("1/" + total, pages(a));
		View page = a.findViewById(R.id.readerEditText);
		// The reader shows text converted by TextStringUtil.ToSBC, so drawn pages are compared
		// with the converted book, not the raw one.
		String full = TextStringUtil.ToSBC(text);
		String first = drawnPage(a);
		assertTrue(first.length() > 0 && full.startsWith(first));

		// right third: next page, which goes on where the first one ended
		tap(page, page.getWidth() * 0.9f);
		assertEquals("2/" + total, pages(a));
		String second = drawnPage(a);
		// Page two must go on exactly where page one stopped: the two joined form the start of the
		// full text.
		assertTrue(second.length() > 0 && full.startsWith(first + second));
		// left third: back; volume up on the first page says so
		tap(page, page.getWidth() * 0.1f);
		assertEquals("1/" + total, pages(a));
		// On the first page, volume up leaves the counter as it is and shows the first-page toast.
		key(a, KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals("1/" + total, pages(a));
		assertEquals(a.getString(R.string.dm_lib_reader_prompt_page_first),
				ShadowToast.getTextOfLatestToast());
		// Volume down turns forward, as the right-hand tap does.
		key(a, KeyEvent.KEYCODE_VOLUME_DOWN);
		assertEquals("2/" + total, pages(a));

		// middle: title bar (file name) and seek bar; the seek bar goes to the last page
		tap(page, page.getWidth() * 0.5f);
		assertEquals(View.VISIBLE, a.findViewById(R.id.llTitlebar).getVisibility());
		assertEquals("fox", ((TextView) a.findViewById(R.id.setting_title_text)).getText().toString());
		SeekBar seek = (SeekBar) a.findViewById(R.id.progress);
		assertEquals(View.VISIBLE, ((View) seek.getParent()).getVisibility());
		// The listener is driven by hand, start tracking, then progress set to total, then stop
		// tracking, as a drag to the end would do.
		SeekBar.OnSeekBarChangeListener l = shadowOf(seek).getOnSeekBarChangeListener();
		l.onStartTrackingTouch(seek);
		seek.setProgress(total);
		l.onStopTrackingTouch(seek);
		shadowOf(Looper.getMainLooper()).idle();
		// Progress equal to total lands on the last page, and the text drawn there must end the
		// book.
		assertEquals(total + "/" + total, pages(a));
		assertTrue(full.endsWith(drawnPage(a)));
		key(a, KeyEvent.KEYCODE_VOLUME_DOWN);
		assertEquals(total + "/" + total, pages(a));
		assertEquals(a.getString(R.string.dm_lib_reader_prompt_page_last),
				ShadowToast.getTextOfLatestToast());
		// The activity is torn down fully before the same file is opened again.
		c.pause().stop().destroy();

		// opened again: at the last page read, and says so
		final SimpleTextReaderActivity b = open(context, file.getPath()).get();
		assertEquals(total, waitPaged(b));
		// The already-located toast can come after the counter appears, so it gets its own wait.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return b.getString(R.string.dm_lib_reader_already_located)
						.equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(total + "/" + total, pages(b));
		assertFalse(b.isFinishing());
	}

	@Test
	public void swipingAcrossThePageTurnsIt() throws Exception {
		File file = write(new File(context.getCacheDir(), "swipe.txt"), book().getBytes("US-ASCII"));
		SimpleTextReaderActivity a = open(context, file.getPath()).get();
		int total = waitPaged(a);
		View page = a.findViewById(R.id.readerEditText);
		// to the left: next page; to the right: back
		swipe(page, page.getWidth() * 0.8f, page.getWidth() * 0.2f);
		assertEquals("2/" + total, pages(a));
		swipe(page, page.getWidth() * 0.2f, page.getWidth() * 0.8f);
		assertEquals("1/" + total, pages(a));
	}

	@Test
	public void pagesMadeOnTheUprightScreenAreShownAfterTurningItSideways() throws Exception {
		StringBuilder sb = new StringBuilder();
		// Twenty characters repeated 100 times: a 2000-character text with no line breaks.
		for (int i = 0; i < 100; i++) {
			sb.append("the quick brown fox ");
		}
		String text = sb.toString();
		File file = write(new File(context.getCacheDir(), "long.txt"), text.getBytes("US-ASCII"));
		ActivityController<SimpleTextReaderActivity> c = open(context, file.getPath());
		waitPaged(c.get());
		// The first run pages the text on the default upright screen and is then torn down.
		c.pause().stop().destroy();

		// "+land" turns the emulated screen sideways before the second open of the same file.
		RuntimeEnvironment.setQualifiers("+land");
		SimpleTextReaderActivity b = open(context, file.getPath()).get();
		waitPaged(b);
		String shown = ((TextView) b.findViewById(R.id.readerEditText)).getText().toString();
		assertTrue(shown.length() > 0 && text.startsWith(shown));
	}

	@Test
	public void deviceTxtIsDownloadedWithItsProgressDialogThenRead() throws Exception {
		String text = book();
		// The device is started on the parent of vol, so the file's address path is /webdav/vol/my
		// book.txt.
		File vol = tmp.newFolder("udisk", "vol");
		write(new File(vol, "my book.txt"), text.getBytes("US-ASCII"));
		UDiskDevice dev = UDiskDevice.start(vol.getParentFile());
		try {
			// as FileOperationHelper.openDoc gives a U-disk file
			String url = FileInfoUtils.encodeUri(UDiskHost.URL + "/webdav/vol/my book.txt");
			SimpleTextReaderActivity a = open(context, url).get();
			int total = waitPaged(a);

			ProgressDialog dialog = null;
			// The download dialog is picked from all dialogs shown so far by its waiting message;
			// if several match, the last one is kept.
			for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
				if (d instanceof ProgressDialog && ((TextView) d.findViewById(android.R.id.message))
						.getText().toString().equals(a.getString(R.string.dm_lib_reader_waiting_download))) {
					dialog = (ProgressDialog) d;
				}
			}
			// Once paging is done, the dialog must have reached 100% and been dismissed.
			assertEquals("100%", ((TextView) dialog.findViewById(android.R.id.text1)).getText().toString());
			assertFalse(dialog.isShowing());
			// The download is cached in the app's external files folder, named by the MD5 of the
			// encoded URL plus ".txt", and must equal the source byte for byte.
			File cached = new File(context.getExternalFilesDir(null), MD5.getMD5(url) + ".txt");
			assertEquals(text, new String(Files.readAllBytes(cached.toPath()), "US-ASCII"));

			// The title is the decoded file name without its extension.
			assertEquals("my book", ((TextView) a.findViewById(R.id.setting_title_text)).getText().toString());
			assertEquals("1/" + total, pages(a));
			String first = drawnPage(a);
			View page = a.findViewById(R.id.readerEditText);
			tap(page, page.getWidth() * 0.9f);
			assertEquals("2/" + total, pages(a));
			assertTrue(TextStringUtil.ToSBC(text).startsWith(first + drawnPage(a)));
		} finally {
			// The device is stopped even when an assertion fails, so later tests can start it
			// again.
			dev.stop();
		}
	}

	@Test
	public void failedDownloadSaysSo() throws Exception {
		UDiskDevice dev = UDiskDevice.start(tmp.newFolder("udisk", "vol").getParentFile());
		try {
			final SimpleTextReaderActivity a = open(context,
					UDiskHost.URL + "/webdav/vol/missing.txt").get();
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return a.getString(R.string.dm_lib_reader_download_failure)
							.equals(ShadowToast.getTextOfLatestToast());
				}
			});
			// After the failure the counter stays empty and the activity finishes.
			assertEquals("", pages(a));
			assertTrue(a.isFinishing());
		} finally {
			dev.stop();
		}
	}

	@Test
	public void deviceFileThatIsNoTextIsNotKeptOpen() {
		// A .jpg is refused while the activity starts, so no wait is needed and no device has to
		// be running.
		SimpleTextReaderActivity a = open(context, UDiskHost.URL + "/webdav/vol/photo.jpg").get();
		assertEquals(a.getString(R.string.dm_lib_reader_not_support_file),
				ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
	}
}
