package com.ixtavex.hiprint;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtavex.downloadprovider.filemanager.model.FileManagerFace;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileStore;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import udiskdevice.UDiskDevice;

/**
 * The start: the app under Robolectric as a phone runs it. It starts the device stand-in over
 * target/udisk (volume sda1, with a few small sample files made here), puts a few files on the
 * phone (whose storage reports the host disk's size), joins the phone to the device's WiFi,
 * starts the manifest's launcher activity with the manifest's Application, lets the scans and
 * space queries end, prints the texts on screen and writes target/screens/home.png.
 * Run by `mvn -B test -Dtest=Start`; the normal test run leaves it out (pom.xml).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Relative to the working directory, the project root under Maven.
		File target = new File("target").getAbsoluteFile();
		File udisk = new File(target, "udisk");
		// The device's volume sda1 lies under target/udisk, over which the device is started.
		samples(new File(udisk, "sda1"), "udisk");
		File phone = Environment.getExternalStorageDirectory();
		samples(phone, "phone");
		// the phone's storage: the host disk's size
		FileStore fs = Files.getFileStore(target.toPath());
		// Counts are in 4096-byte blocks cast to int, which holds up to about 8 TiB (2^31 × 4096
		// bytes).
		ShadowStatFs.registerStats(phone, (int) (fs.getTotalSpace() / 4096),
				(int) (fs.getUnallocatedSpace() / 4096), (int) (fs.getUsableSpace() / 4096));

		UDiskDevice device = UDiskDevice.start(udisk);
		try {
			System.out.println("Start: device stand-in over " + udisk + " at " + com.dm.NetWork.UDiskHost.URL);
			HostSupport.joinWifi(HostSupport.DEVICE_BSSID);

			// The launcher activity is taken from the manifest, not named here.
			Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
			ActivityController<? extends Activity> home = Robolectric.buildActivity(cls, launch).setup();
			Activity activity = home.get();
			settle(activity);
			System.out.println("Start: " + app.getClass().getName() + " started " + cls.getName());

			View decor = activity.getWindow().getDecorView();
			System.out.println("---- texts on screen ----");
			printTexts(decor);
			System.out.println("-------------------------");

			File png = new File(target, "screens/home.png");
			screenshot(decor, png);
			System.out.println("Start: screen written to " + png);
			home.pause().stop().destroy();
			// Lets work posted while the activity ended run; with null no view is checked.
			settle(null);
		} finally {
			device.stop();
		}
	}

	/**
	 * Idles the main looper until no scan has run for a while and the home screen's U-disk row
	 * (or its warning) has come (at most 20 s).
	 */
	private static void settle(Activity home) throws InterruptedException {
		// Ends after 25 quiet rounds of 20 ms (about 0.5 s) or after 20 s; a running scan, or no
		// U-disk row or warning yet, resets the count.
		long end = System.currentTimeMillis() + 20000;
		int quiet = 0;
		while (quiet < 25 && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			// With no activity there is no row to wait for.
			boolean rows = home == null || home.findViewById(R.id.udisk_spack_layout).isShown()
					|| home.findViewById(R.id.udisk_warn_layout).isShown();
			quiet = FileManagerFace.getInstance().isRunning() || !rows ? 0 : quiet + 1;
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void printTexts(View v) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.length() > 0) {
				System.out.println(t);
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				printTexts(g.getChildAt(i));
			}
		}
	}

	private static void screenshot(View decor, File png) throws IOException {
		// The display size from the qualifiers: 360dp × 640dp at xhdpi (2×) gives 720 × 1280 px.
		int w = decor.getResources().getDisplayMetrics().widthPixels;
		int h = decor.getResources().getDisplayMetrics().heightPixels;
		decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, w, h);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// A new ARGB bitmap is transparent; white shows what the screen would.
		bitmap.eraseColor(Color.WHITE);
		decor.draw(new Canvas(bitmap));
		png.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(png);
		try {
			// PNG is lossless; the quality 100 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}

	/** A few small files of several types: music, video, a picture, documents, an archive. */
	private static void samples(File dir, String where) throws IOException {
		// Sizes of 24 KB, 96 KB and 8 KB give the lists and space figures something to show.
		write(new File(dir, "Music/song.mp3"), new byte[24 * 1024]);
		write(new File(dir, "Videos/clip.mp4"), new byte[96 * 1024]);
		write(new File(dir, "Documents/readme.txt"), ("Sample text on the " + where + ".\n").getBytes(StandardCharsets.UTF_8));
		write(new File(dir, "Documents/notes.pdf"), new byte[8 * 1024]);
		// A 64 × 48 single-colour picture, written as a real JPEG.
		Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.rgb(0x3F, 0x7F, 0xBF));
		File jpg = new File(dir, "Pictures/photo.jpg");
		jpg.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(jpg);
		try {
			picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} finally {
			out.close();
		}
		File zip = new File(dir, "archive.zip");
		// One entry, readme.txt, with a line naming where it was made.
		ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip));
		try {
			z.putNextEntry(new ZipEntry("readme.txt"));
			z.write(("Zipped on the " + where + ".\n").getBytes(StandardCharsets.UTF_8));
			z.closeEntry();
		} finally {
			z.close();
		}
	}

	private static void write(File f, byte[] data) throws IOException {
		f.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(f);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}
}
