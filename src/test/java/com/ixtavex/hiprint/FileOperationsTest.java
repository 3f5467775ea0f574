/*
 * Exercises copy, move and delete between phone storage and the U-disk through MainTabsPager's
 * file list, under Robolectric. setUp registers free space for external storage and makes
 * bindService return the binder of a directly created FileOperationService. Each test then starts
 * UDiskDevice on a temp folder holding named volumes, opens the tabs, joins the device's WiFi and
 * waits for the volume list. The helpers click through folders, edit mode and the action bar.
 * runService plays the host's part by handing the recorded start intent to that same service,
 * because Robolectric only records startService. Outcomes are read from the temp folder, the
 * phone's storage and the dialogs, toasts and notifications left behind.
 */
package com.ixtavex.hiprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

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
	private ActivityController<MainTabsPager> screen;
	private MainTabsPager activity;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		deviceRoot = tmp.newFolder("device");
		// 100000 blocks with 90000 free and available on external storage, so copies to the phone
		// have room; one test lowers this to 2.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 90000, 90000);
		// One service instance per test: its binder is what the screen's bindService gets, and
		// runService calls the same object, so both sides share its state.
		service = Robolectric.buildService(FileOperationService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, FileOperationService.class), service.onBind(null));
	}

	@After
	public void tearDown() {
		// device is null when a test has already stopped it itself.
		if (device != null) {
			device.stop();
		}
		// Undoes the joinWifi done while starting, so the next test does not begin on the device's
		// network.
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
		// With a single volume no chooser is shown: the progress dialog comes straight after the
		// copy click.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog);
		runService();
		MsgWidthCheckBoxDialog done = waitForDialog(MsgWidthCheckBoxDialog.class);
		assertEquals("100%", text(progress, R.id.dialog_progress_num));
		assertFalse(progress.isShowing());

		// A phone file lands under the volume in the folder of the same name, Disk1/Videos; the
		// unselected b.mp4 stays behind and the source is kept.
		assertEquals("movie a", read(new File(deviceRoot, "Disk1/Videos/a.mp4")));
		assertFalse(new File(deviceRoot, "Disk1/Videos/b.mp4").exists());
		assertTrue(a.exists());
		// The success message names the target folder by its /webdav path.
		assertTrue(text(done, R.id.dialog_msg).contains("/webdav/Disk1/Videos"));
	}

	@Test
	public void copyToTheUDiskAsksWhichVolumeAndTheSuccessDialogCanBeSilenced() throws Exception {
		phoneFile("Music/song.mp3", "song");
		phoneFile("Music/tune.mp3", "tune");
		startWithVolumes("Disk1", "Disk2");

		showPhone();
		open(sdRootName());
		open("Music");
		edit();
		select("song.mp3");
		click(R.id.op_copy);
		// With two volumes a chooser comes first; picking Disk2 sends the file there only.
		chooseVolume("Disk2");
		runService();
		MsgWidthCheckBoxDialog done = waitForDialog(MsgWidthCheckBoxDialog.class);
		assertEquals("song", read(new File(deviceRoot, "Disk2/Music/song.mp3")));
		assertFalse(new File(deviceRoot, "Disk1/Music/song.mp3").exists());
		// Ticking the box and pressing the left button stores ShowFileOperationSucceed as 0.
		done.findViewById(R.id.dialog_check).performClick();
		done.findViewById(R.id.udisk_dialog_left_btn).performClick();
		assertEquals(0, UDiskConfig.getInstance().getInt("ShowFileOperationSucceed", 1));

		edit();
		select("tune.mp3");
		click(R.id.op_copy);
		chooseVolume("Disk1");
		runService();
		// With that setting at 0 no success dialog follows, so the test only waits for the
		// progress dialog to go and then checks that the latest dialog is not showing.
		waitForOperationEnd();
		assertEquals("tune", read(new File(deviceRoot, "Disk1/Music/tune.mp3")));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void copyOfUDiskFilesGoesToThePhonesCategoryFolder() throws Exception {
		deviceFile("Disk1/Music/song.mp3", "remote song");
		startWithVolumes("Disk1");

		showUDisk();
		open("Disk1");
		open("Music");
		edit();
		select("song.mp3");
		click(R.id.op_copy);
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		runService();
		MsgWidthCheckBoxDialog done = waitForDialog(MsgWidthCheckBoxDialog.class);

		// From the U-disk, Music/song.mp3 goes to the phone's Music folder, and a copy keeps the
		// device file.
		assertEquals("remote song", read(phone("Music/song.mp3")));
		assertTrue(new File(deviceRoot, "Disk1/Music/song.mp3").exists());
		assertTrue(text(done, R.id.dialog_msg).contains(phone("Music").getPath()));
	}

	@Test
	public void moveFromTheUDiskCopiesThenRemovesTheSource() throws Exception {
		deviceFile("Disk1/Documents/notes.txt", "notes");
		startWithVolumes("Disk1");

		showUDisk();
		open("Disk1");
		open("Documents");
		edit();
		select("notes.txt");
		click(R.id.op_move);
		runService();
		waitForDialog(MsgWidthCheckBoxDialog.class);

		// A move leaves the file on the phone and removes it from the device.
		assertEquals("notes", read(phone("Documents/notes.txt")));
		assertFalse(new File(deviceRoot, "Disk1/Documents/notes.txt").exists());
	}

	@Test
	public void deleteOnThePhoneRemovesTheSelectedFolderAfterTheConfirmDialog() throws Exception {
		File album = phoneFile("Other/album/p.jpg", "p").getParentFile();
		File keep = phoneFile("Other/keep.txt", "k");
		startWithVolumes("Disk1");

		showPhone();
		open(sdRootName());
		open("Other");
		edit();
		// Ticking a folder row selects the folder with its contents; the delete only starts after
		// the confirm dialog's left button.
		select("album");
		click(R.id.op_delete);
		MessageDialog confirm = waitForDialog(MessageDialog.class);
		confirm.findViewById(R.id.udisk_dialog_left_btn).performClick();
		runService();
		// The delete runs in the service, so the test polls until the folder is gone, then checks
		// that the sibling file is untouched.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !album.exists();
			}
		});
		assertTrue(keep.exists());
	}

	@Test
	public void deleteOnTheUDiskRemovesTheSelectionOnlyWhenConfirmed() throws Exception {
		deviceFile("Disk1/Other/old/a.txt", "a");
		deviceFile("Disk1/Other/b.txt", "b");
		startWithVolumes("Disk1");

		showUDisk();
		open("Disk1");
		open("Other");
		edit();
		select("old");
		select("b.txt");
		click(R.id.op_delete);
		// The right button declines, and b.txt is still there afterwards.
		waitForDialog(MessageDialog.class).findViewById(R.id.udisk_dialog_right_btn).performClick();
		assertTrue(new File(deviceRoot, "Disk1/Other/b.txt").exists());

		// Edit mode is entered again and the same two rows ticked; this time the left button
		// confirms.
		edit();
		select("old");
		select("b.txt");
		click(R.id.op_delete);
		waitForDialog(MessageDialog.class).findViewById(R.id.udisk_dialog_left_btn).performClick();
		runService();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !new File(deviceRoot, "Disk1/Other/b.txt").exists();
			}
		});
		assertFalse(new File(deviceRoot, "Disk1/Other/old").exists());
	}

	/** A copy started while a delete still runs waits for it: both are done, and the service stops after the last. */
	@Test
	public void aCopyStartedWhileADeleteRunsWaitsForItAndBothAreDone() throws Exception {
		// Thirty files give the delete plenty to do while the copy is requested.
		for (int i = 0; i < 30; i++) {
			deviceFile("Disk1/Other/f" + i + ".txt", "f");
		}
		phoneFile("Videos/a.mp4", "movie a");
		startWithVolumes("Disk1");

		showUDisk();
		open("Disk1");
		open("Other");
		edit();
		// A second press of the edit action, with no rows ticked by hand, puts every row of the
		// folder in the selection, as the checks below rely on.
		edit();
		click(R.id.op_delete);
		waitForDialog(MessageDialog.class).findViewById(R.id.udisk_dialog_left_btn).performClick();
		// back leaves the edit mode, and the user goes on with the phone's files
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
		showPhone();
		open(sdRootName());
		open("Videos");
		edit();
		select("a.mp4");
		click(R.id.op_copy);
		// the host delivers both start commands, the copy's while the delete runs
		int startId = 0;
		Intent started;
		// Each recorded start intent that carries EXTRA_BUNDLE is passed on with a rising start
		// id, 1 for the delete and 2 for the copy; the others are skipped.
		while ((started = shadowOf(app).getNextStartedService()) != null) {
			if (started.hasExtra(FileOperationService.EXTRA_BUNDLE)) {
				service.onStartCommand(started, 0, ++startId);
			}
		}
		assertEquals(2, startId);
		waitForDialog(MsgWidthCheckBoxDialog.class);
		assertEquals("movie a", read(new File(deviceRoot, "Disk1/Videos/a.mp4")));
		assertEquals(0, new File(deviceRoot, "Disk1/Other").list().length);
		// The service must stop itself with id 2, the last start it received, once both jobs are
		// done.
		assertEquals(2, shadowOf(service).getStopSelfId());
	}

	@Test
	public void anExistingNameAsksRenameOrSkipAndTheAnswerCanApplyToAll() throws Exception {
		phoneFile("Videos/a.mp4", "new a");
		phoneFile("Videos/b.mp4", "new b");
		deviceFile("Disk1/Videos/a.mp4", "old a");
		deviceFile("Disk1/Videos/b.mp4", "old b");
		startWithVolumes("Disk1");

		showPhone();
		open(sdRootName());
		open("Videos");
		edit();
		edit();
		click(R.id.op_copy);
		runService();
		// Both names already exist on the device, and the first question is about a.mp4.
		MsgWidthCheckBoxDialog ask = waitForDialog(MsgWidthCheckBoxDialog.class);
		assertTrue(text(ask, R.id.dialog_msg).endsWith("a.mp4"));
		// The ticked box makes the left-button answer, rename, apply to b.mp4 as well, so no
		// second question comes.
		ask.findViewById(R.id.dialog_check).performClick();
		ask.findViewById(R.id.udisk_dialog_left_btn).performClick();
		waitForOperationEnd();

		assertEquals("old a", read(new File(deviceRoot, "Disk1/Videos/a.mp4")));
		assertEquals("old b", read(new File(deviceRoot, "Disk1/Videos/b.mp4")));
		// Renamed copies get "(1)" before the extension, and the old files keep their content.
		assertEquals("new a", read(new File(deviceRoot, "Disk1/Videos/a(1).mp4")));
		assertEquals("new b", read(new File(deviceRoot, "Disk1/Videos/b(1).mp4")));
	}

	@Test
	public void skipLeavesTheFileAtTheTargetAsItWas() throws Exception {
		phoneFile("Music/song.mp3", "mine");
		deviceFile("Disk1/Music/song.mp3", "theirs");
		startWithVolumes("Disk1");

		showUDisk();
		open("Disk1");
		open("Music");
		edit();
		select("song.mp3");
		click(R.id.op_copy);
		runService();
		MsgWidthCheckBoxDialog ask = waitForDialog(MsgWidthCheckBoxDialog.class);
		// The right button skips: the phone keeps its own version and gains no renamed copy, so
		// Music still holds one entry.
		ask.findViewById(R.id.udisk_dialog_right_btn).performClick();
		waitForOperationEnd();

		assertEquals("mine", read(phone("Music/song.mp3")));
		assertEquals(1, phone("Music").list().length);
	}

	@Test
	public void aDeviceThatIsGoneIsReportedByTheErrorDialog() throws Exception {
		phoneFile("Videos/a.mp4", "a");
		startWithVolumes("Disk1");
		showPhone();
		open(sdRootName());
		open("Videos");
		edit();
		select("a.mp4");

		// Both the device and the WiFi are gone after the selection, so the copy click finds no
		// device.
		device.stop();
		device = null;
		HostSupport.leaveWifi();
		click(R.id.op_copy);

		MessageDialog error = waitForDialog(MessageDialog.class);
		// The connect-failure message is shown, and nothing reaches the device.
		assertEquals(app.getString(R.string.fileexplore_operation_warn_connect_fail), text(error, R.id.dialog_msg));
		assertFalse(new File(deviceRoot, "Disk1/Videos/a.mp4").exists());
	}

	@Test
	public void aCopyBeforeTheDeviceHasListedItsVolumesStartsNothing() throws Exception {
		phoneFile("Videos/a.mp4", "a");
		activity = Robolectric.buildActivity(MainTabsPager.class,
				new Intent(app, MainTabsPager.class).putExtra(MainTabsPager.EXTRA_MESSAGE, 4)).setup().get();
		// on the device's WiFi, with no answer yet to the volume query (as in a fresh process)
		HostSupport.joinWifi(HostSupport.DEVICE_BSSID);
		// mUdiskStorageList is set to null by reflection, the state the copy click must refuse to
		// act on.
		ReflectionHelpers.setField(UDiskConfig.getInstance(), "mUdiskStorageList", null);
		showPhone();
		open(sdRootName());
		open("Videos");
		edit();
		select("a.mp4");
		click(R.id.op_copy);
		// Neither a progress dialog nor a start intent with EXTRA_BUNDLE appears, so no operation
		// began.
		assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		Intent started;
		while ((started = shadowOf(app).getNextStartedService()) != null) {
			assertFalse(started.hasExtra(FileOperationService.EXTRA_BUNDLE));
		}
	}

	@Test
	public void aCopyThatEndsAfterTheScreenTurnedIsReportedAndTheNewScreenCopiesToo() throws Exception {
		phoneFile("Videos/a.mp4", "a");
		phoneFile("Videos/b.mp4", "b");
		startWithVolumes("Disk1");
		showPhone();
		open(sdRootName());
		open("Videos");
		edit();
		select("a.mp4");
		click(R.id.op_copy);
		// the screen turns before the copy ends: the tabs are made anew and bind the service again
		activity = screen.recreate().get();
		// The idle lets the new screen finish binding before the service runs the copy started
		// from the old one.
		idle();
		runService();
		MsgWidthCheckBoxDialog done = waitForDialog(MsgWidthCheckBoxDialog.class);
		assertEquals("a", read(new File(deviceRoot, "Disk1/Videos/a.mp4")));
		// The finish dialog appears on the recreated screen.
		assertTrue(text(done, R.id.dialog_msg).contains("/webdav/Disk1/Videos"));
		done.findViewById(R.id.udisk_dialog_left_btn).performClick();

		// The new screen then runs a second copy on its own.
		showPhone();
		open(sdRootName());
		open("Videos");
		edit();
		select("b.mp4");
		click(R.id.op_copy);
		runService();
		waitForDialog(MsgWidthCheckBoxDialog.class);
		assertEquals("b", read(new File(deviceRoot, "Disk1/Videos/b.mp4")));
	}

	@Test
	public void aPhoneFolderIsCopiedWithItsTreeIntoTheOtherFolder() throws Exception {
		phoneFile("Other/trip/day1/p.jpg", "p");
		phoneFile("Other/trip/notes.txt", "n");
		startWithVolumes("Disk1");

		showPhone();
		open(sdRootName());
		open("Other");
		edit();
		select("trip");
		click(R.id.op_copy);
		runService();
		waitForDialog(MsgWidthCheckBoxDialog.class);

		// A folder keeps its subtree under the target's category folder, down to
		// Other/trip/day1/p.jpg.
		assertEquals("p", read(new File(deviceRoot, "Disk1/Other/trip/day1/p.jpg")));
		assertEquals("n", read(new File(deviceRoot, "Disk1/Other/trip/notes.txt")));
	}

	@Test
	public void aUDiskFolderIsMovedWithItsTreeIntoThePhonesOtherFolder() throws Exception {
		deviceFile("Disk1/Other/trip/day1/p.jpg", "p");
		deviceFile("Disk1/Other/trip/notes.txt", "n");
		startWithVolumes("Disk1");

		showUDisk();
		open("Disk1");
		open("Other");
		edit();
		select("trip");
		click(R.id.op_move);
		runService();
		waitForDialog(MsgWidthCheckBoxDialog.class);

		assertEquals("p", read(phone("Other/trip/day1/p.jpg")));
		assertEquals("n", read(phone("Other/trip/notes.txt")));
		// The whole trip folder on the device is gone after the move.
		assertFalse(new File(deviceRoot, "Disk1/Other/trip").exists());
	}

	@Test
	public void aMoveThatFailsOnTheDeviceKeepsTheSource() throws Exception {
		File a = phoneFile("Videos/a.mp4", "a");
		startWithVolumes("Disk1");
		showPhone();
		open(sdRootName());
		open("Videos");
		edit();
		select("a.mp4");

		// Only the device is stopped and the WiFi is kept, so the move still starts in the service
		// and fails there.
		device.stop();
		device = null;
		click(R.id.op_move);
		runService();
		waitForOperationEnd();

		// The move-failure toast is shown and the source file is kept as it was.
		assertEquals(app.getString(R.string.fileexplore_operation_move_fail), ShadowToast.getTextOfLatestToast());
		assertEquals("a", read(a));
	}

	@Test
	public void aMoveToAPhoneWithoutRoomIsReportedByTheErrorDialogAndKeepsTheSource() throws Exception {
		// A 20000-byte file; the phone is then registered with only 2 of its 100 blocks available.
		deviceFile("Disk1/Videos/big.mp4", new String(new char[20000]).replace('\0', 'x'));
		startWithVolumes("Disk1");
		// This overrides the figures from setUp for the rest of this test.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 2, 2);

		showUDisk();
		open("Disk1");
		open("Videos");
		edit();
		select("big.mp4");
		click(R.id.op_move);
		runService();
		waitForOperationEnd();

		Dialog error = ShadowDialog.getLatestDialog();
		// The no-space error dialog stays showing and the device file is kept.
		assertTrue(error instanceof MessageDialog && error.isShowing());
		assertEquals(app.getString(R.string.fileexplore_operation_warn_phone_no_space), text(error, R.id.dialog_msg));
		assertTrue(new File(deviceRoot, "Disk1/Videos/big.mp4").exists());
	}

	@Test
	public void aFinishedCopyIsNotifiedWhenTheSettingAllowsIt() throws Exception {
		phoneFile("Videos/a.mp4", "a");
		phoneFile("Videos/b.mp4", "b");
		startWithVolumes("Disk1");
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

		showPhone();
		open(sdRootName());
		open("Videos");
		edit();
		select("a.mp4");
		click(R.id.op_copy);
		runService();
		waitForOperationEnd();
		// With the default setting, the first copy leaves one notification whose text contains the
		// count 1.
		List<Notification> shown = shadowOf(nm).getAllNotifications();
		assertEquals(1, shown.size());
		assertTrue(shadowOf(shown.get(0)).getContentText().toString().contains("1"));

		nm.cancelAll();
		// SHOW_NOTIFY_CONFIG set to 0 turns notifications off: the second copy still lands but
		// posts nothing.
		UDiskConfig.getInstance().setInt(UDiskConfig.SHOW_NOTIFY_CONFIG, 0);
		edit();
		select("b.mp4");
		click(R.id.op_copy);
		runService();
		waitForOperationEnd();
		assertTrue(new File(deviceRoot, "Disk1/Videos/b.mp4").exists());
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
	}

	// ---- the host's and the user's parts ----

	private void startWithVolumes(String... volumes) throws Exception {
		// Each volume is a top-level folder of deviceRoot, created before the device starts.
		for (String v : volumes) {
			new File(deviceRoot, v).mkdirs();
		}
		device = UDiskDevice.start(deviceRoot);
		// The controller is kept in screen so a test can recreate the activity, and activity is
		// reassigned then.
		screen = Robolectric.buildActivity(MainTabsPager.class,
				new Intent(app, MainTabsPager.class).putExtra(MainTabsPager.EXTRA_MESSAGE, 4)).setup();
		activity = screen.get();
		// The WiFi is joined after the screen is up; the wait then polls UDiskConfig until it
		// lists exactly these volumes.
		HostSupport.joinWifi(HostSupport.DEVICE_BSSID);
		final int n = volumes.length;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				List<UDiskConfig.UdiskStorageInfo> list = UDiskConfig.getInstance().getUdiskStorageList();
				// the app's folder set-up on the device has begun with the last volume
				return list != null && list.size() == n
						&& new File(deviceRoot, list.get(n - 1).name + "/Videos").isDirectory();
			}
		});
	}

	private File phoneFile(String path, String text) throws Exception {
		// Phone files go under Robolectric's external storage folder, written as UTF-8.
		File f = new File(Environment.getExternalStorageDirectory(), path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	private File phone(String path) {
		return new File(Environment.getExternalStorageDirectory(), path);
	}

	private File deviceFile(String path, String text) throws Exception {
		File f = new File(deviceRoot, path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	/**
	 * The row clicked is the volume's index in UDiskConfig's list, so the chooser's rows are taken
	 * to be in that order; choosing must bring up the progress dialog.
	 */
	private void chooseVolume(String name) throws Exception {
		SelectItemDialog dialog = waitForDialog(SelectItemDialog.class);
		ListView list = (ListView) dialog.findViewById(R.id.list);
		List<UDiskConfig.UdiskStorageInfo> volumes = UDiskConfig.getInstance().getUdiskStorageList();
		for (int i = 0; i < volumes.size(); i++) {
			if (volumes.get(i).name.equals(name)) {
				list.performItemClick(null, i, i);
				idle();
				assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
				return;
			}
		}
		throw new AssertionError("no volume " + name);
	}

	/** Waits until the progress dialog has gone (the finish message has been handled). */
	private void waitForOperationEnd() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Done when no shown ProgressDialog is still showing, which is also true at once
				// if none was ever shown.
				for (Dialog d : ShadowDialog.getShownDialogs()) {
					if (d instanceof ProgressDialog && d.isShowing()) {
						return false;
					}
				}
				return true;
			}
		});
	}

	/**
	 * The phone tab's top row is named after the external storage folder.
	 */
	private String sdRootName() {
		return Environment.getExternalStorageDirectory().getName();
	}

	private FileManagerDirView list() {
		return (FileManagerDirView) activity.findViewById(R.id.lv_file_list);
	}

	private void showPhone() throws Exception {
		click(R.id.locate_phone);
		// Only the phone side waits here; for the U-disk, open() waits for its row anyway.
		waitForRow(sdRootName());
	}

	private void showUDisk() throws Exception {
		click(R.id.locate_udisk);
	}

	/** In browse mode: opens the folder of this name and waits for its listing. */
	private void open(String name) throws Exception {
		final FileManagerDirView list = list();
		int pos = waitForRow(name);
		final List<XLFile> before = list.getData();
		list.performItemClick(null, pos, pos);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The listing counts as loaded when getData returns a different list object than
				// before the click.
				return list.getData() != before;
			}
		});
	}

	/** In edit mode: ticks the row of this name. */
	private void select(String name) throws Exception {
		int pos = waitForRow(name);
		// The same row click as in open(); in edit mode it ticks the row instead of opening it.
		list().performItemClick(null, pos, pos);
		idle();
	}

	private int waitForRow(final String name) throws Exception {
		// A one-element array lets the anonymous Callable hand the index back; -1 never reaches
		// the caller, because waitFor throws first.
		final int[] pos = {-1};
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				List<XLFile> data = list().getData();
				// Null data, before the first listing arrives, counts as not found.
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
		// Each click is followed by an idle, so whatever it posted is handled before the next
		// step.
		activity.findViewById(id).performClick();
		idle();
	}

	/** The host's part of startService: hands the recorded intent to the bound service. */
	private void runService() {
		Intent started;
		// Intents without EXTRA_BUNDLE are skipped; the first one with it goes to onStartCommand
		// with start id 1, and any later ones stay queued for the next call.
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
				// Only the latest dialog is checked, so an older dialog of the wanted type does
				// not end the wait.
				Dialog d = ShadowDialog.getLatestDialog();
				return type.isInstance(d) && d.isShowing();
			}
		});
		// The isInstance check above held for this same latest dialog when the wait ended.
		return (T) ShadowDialog.getLatestDialog();
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void waitFor(Callable<Boolean> cond) throws Exception {
		// Up to 30 seconds: each round idles the main looper, tests the condition, then sleeps 25
		// ms.
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end;) {
			idle();
			if (cond.call()) {
				return;
			}
			Thread.sleep(25);
		}
		throw new AssertionError("timed out");
	}
}
