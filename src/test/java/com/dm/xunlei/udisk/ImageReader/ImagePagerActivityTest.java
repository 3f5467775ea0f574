/*
 * Opens ImagePagerActivity with an intent holding an array of image URLs and a start position,
 * then checks the pager's page, the name label, the "n/total" label and the bitmap on screen. The
 * pictures are 40x30 single-color PNGs in a temporary folder, so one pixel's color tells which one
 * is shown. The image loader decodes on its own threads, so every bitmap check goes through
 * waitForBitmap. The loader is initialized before and destroyed after each test so its singleton
 * state does not carry over.
 */
package com.dm.xunlei.udisk.ImageReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dm.NetWork.UDiskHost;
import com.nostra13.universalimageloader.core.ImageLoader;

import udiskdevice.UDiskDevice;

/**
 * The picture gallery, started as FileOperationHelper.openPicture starts it, with the image loader
 * set up as BrothersApplication sets it up.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagePagerActivityTest {
	/**
	 * Holds the generated PNGs and the U-disk folder, deleted after each test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		UILApplication.initImageLoader(context);
	}

	@After
	public void tearDown() {
		// ImageLoader is a singleton; destroying it lets the next setUp initialize it again.
		ImageLoader.getInstance().destroy();
	}

	@Test
	public void opensAtPositionShowsNameAndPlaceAndSwipes() throws Exception {
		// The second name holds a space to check that the label shows it as written.
		String[] images = { png("a.png", Color.RED), png("b b.png", Color.GREEN), png("c.png", Color.BLUE) };
		ImagePagerActivity activity = start(images, 1);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);

		assertEquals(1, pager.getCurrentItem());
		assertShown(activity, "b b.png", "2/3", Color.GREEN);

		// Direction -1 drags left, moving from page 1 to page 2, the last.
		swipe(pager, -1);
		assertEquals(2, pager.getCurrentItem());
		assertShown(activity, "c.png", "3/3", Color.BLUE);

		// Two drags back from the last page end on the first, passing page 1 on the way.
		swipe(pager, 1);
		swipe(pager, 1);
		assertEquals(0, pager.getCurrentItem());
		assertShown(activity, "a.png", "1/3", Color.RED);
	}

	@Test
	public void loadsPicturesFromTheUDisk() throws Exception {
		File root = tmp.newFolder("udisk");
		new File(root, "sda1").mkdir();
		assertTrue(new File(png("my pic.png", Color.GREEN).substring(7)).renameTo(new File(root, "sda1/my pic.png")));
		UDiskDevice dev = UDiskDevice.start(root);
		try {
			// The URL escapes the space as %20 while the label is expected to read "my pic.png",
			// so the name is shown decoded.
			ImagePagerActivity activity = start(new String[] { UDiskHost.URL + "/webdav/sda1/my%20pic.png" }, 0);
			assertShown(activity, "my pic.png", "1/1", Color.GREEN);
		} finally {
			// Stopped in finally so the server goes down even when an assertion fails.
			dev.stop();
		}
	}

	@Test
	public void missingPictureShowsTheErrorImage() throws Exception {
		// No file is written at this path, so loading fails; the error drawable is compared by
		// intrinsic width and by the pixel at (0, 0).
		ImagePagerActivity activity = start(new String[] { "file://" + tmp.getRoot() + "/gone.png" }, 0);
		ImageView image = currentImage((ViewPager) activity.findViewById(R.id.pager));
		Drawable error = context.getResources().getDrawable(R.drawable.dm_lib_image_error);
		Bitmap shown = waitForBitmap(image);
		assertEquals(error.getIntrinsicWidth(), shown.getWidth());
		assertEquals(((BitmapDrawable) error).getBitmap().getPixel(0, 0), shown.getPixel(0, 0));
		// The name label still shows the file name when loading fails.
		assertEquals("gone.png", text(activity, R.id.tvImageName));
	}

	@Test
	public void noPicturesFinishesWithAMessage() {
		// No image array at all: the activity finishes during setup and toasts the empty-parameter
		// message.
		Intent intent = new Intent(context, ImagePagerActivity.class);
		ImagePagerActivity activity = Robolectric.buildActivity(ImagePagerActivity.class, intent).setup().get();
		assertTrue(activity.isFinishing());
		assertEquals(context.getString(R.string.dm_lib_image_parameter_is_empty), ShadowToast.getTextOfLatestToast());
	}

	/** The intent of FileOperationHelper.openPicture. */
	private ImagePagerActivity start(String[] images, int pos) {
		Intent intent = new Intent(context, ImagePagerActivity.class);
		// The activity reads the array and position under these keys; without them it finishes as
		// in the no-pictures test.
		intent.putExtra("cn.dm.longsys.library.imagereader.universalimageloader.IMAGES", images);
		intent.putExtra("cn.dm.longsys.library.imagereader.universalimageloader.IMAGE_POSITION", pos);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return Robolectric.buildActivity(ImagePagerActivity.class, intent).setup().get();
	}

	private String png(String name, int color) throws Exception {
		File f = new File(tmp.getRoot(), name);
		// 40 wide so assertShown can check width 40, and 40x30 puts the center pixel at (20, 15).
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return "file://" + f.getAbsolutePath();
	}

	private void assertShown(ImagePagerActivity activity, String name, String place, int color) throws Exception {
		assertEquals(name, text(activity, R.id.tvImageName));
		assertEquals(place, text(activity, R.id.tvImageCount));
		Bitmap shown = waitForBitmap(currentImage((ViewPager) activity.findViewById(R.id.pager)));
		assertEquals(40, shown.getWidth());
		assertEquals(color, shown.getPixel(20, 15));
	}

	private static String text(ImagePagerActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** A drag over the whole page; direction -1 moves to the next picture, 1 to the previous. */
	private static void swipe(ViewPager pager, int direction) {
		pager.beginFakeDrag();
		// Four steps of a quarter width add up to one full page width; the second of idling lets
		// the pager settle on the new page.
		for (int i = 0; i < 4; i++) {
			pager.fakeDragBy(direction * pager.getWidth() / 4f);
		}
		pager.endFakeDrag();
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
	}

	/** The page on screen: the one laid out where the pager has scrolled to. */
	private static ImageView currentImage(ViewPager pager) {
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			// A page is on screen when its left edge equals the scroll offset; for example, with
			// page width w, page 2 sits at 2w when scrollX is 2w.
			if (page.getLeft() == pager.getScrollX()) {
				return (ImageView) page.findViewById(R.id.image);
			}
		}
		throw new AssertionError("no page on screen");
	}

	/** UIL loads on its own threads and displays through the main looper. */
	private static Bitmap waitForBitmap(ImageView image) throws InterruptedException {
		// Polls up to 1000 times with 20 ms sleeps, about 20 s, running the main looper each round
		// so the posted display step lands; any drawable that is not a BitmapDrawable keeps it
		// waiting.
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (image.getDrawable() instanceof BitmapDrawable) {
				return ((BitmapDrawable) image.getDrawable()).getBitmap();
			}
			Thread.sleep(20);
		}
		throw new AssertionError("no picture shown");
	}
}
