/*
 * Shows a home screen with a three-by-two grid of file-category entrances plus storage bars for
 * the phone and the udisk, and keeps the per-category counts current. Counts come from
 * FileManagerFace scan callbacks and file-system change callbacks, which reset, overwrite,
 * increment or decrement the num field of the EntranceItem array; every change calls
 * notifyDataSetChanged, which GridViewEx observes to rebuild rows inside container1. Mount-mode
 * changes arrive from UDiskMonitor, from MountReciver broadcasts and from onResume, and all go
 * through onMountModeChanged, which refreshes the space views and restarts the udisk scan.
 * onDestroy detaches these listeners, then onExit stops MountCheckService and unregisters the
 * receiver.
 */
package com.ixtavex.hiprint.ui;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DataSetObserver;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtavex.downloadprovider.androidutil.AndroidConfig;
import com.ixtavex.downloadprovider.androidutil.HandlerUtil;
import com.ixtavex.downloadprovider.androidutil.HandlerUtil.MessageListener;
import com.ixtavex.downloadprovider.androidutil.HandlerUtil.StaticHandler;
import com.ixtavex.downloadprovider.androidutil.XLLog;
import com.ixtavex.downloadprovider.filemanager.XLFileTypeUtil.EFileCategoryType;
import com.ixtavex.downloadprovider.filemanager.model.FileManagerFace;
import com.ixtavex.downloadprovider.filemanager.model.FileManagerUtil;
import com.ixtavex.downloadprovider.filemanager.model.FileTypeGroup;
import com.ixtavex.downloadprovider.filemanager.model.OnFileSystemChangeListener;
import com.ixtavex.downloadprovider.filemanager.model.XLFile;
import com.ixtavex.downloadprovider.platform.crash.CrashHandler;
import com.ixtavex.downloadprovider.util.XLBroadcast;
import com.ixtavex.downloadprovider.util.XLBroadcast.XLBroadcastListener;
import com.ixtavex.hiprint.BrothersApplication;
import com.ixtavex.hiprint.MountCheckService;
import com.ixtavex.hiprint.R;
import com.ixtavex.hiprint.UDiskConfig;
import com.ixtavex.hiprint.UDiskConfig.OnGetSpaceInfoListener;
import com.ixtavex.hiprint.UDiskConfig.OnGetStorageInfoListener;
import com.ixtavex.hiprint.UDiskConfig.SpaceInfo;
import com.ixtavex.hiprint.UDiskConfig.UdiskStorageInfo;
import com.ixtavex.hiprint.UDiskMonitor;
import com.ixtavex.hiprint.UDiskMonitor.UDiskStateListener;
import com.ixtavex.hiprint.ui.dialog.MessageDialog;
import com.ixtavex.hiprint.ui.dialog.PieSpaceChartDialog;

import java.util.List;

public class MainActivity extends BaseActivity implements UDiskStateListener, OnTouchListener, OnClickListener {

	/**
	 * Ids come from HandlerUtil.generateId; of these, only MSG_UPDATE_GRID is posted and removed
	 * in this class.
	 */
	public static final int MSG_SCANCFILE_FINISH = HandlerUtil.generateId();
	public static final int MSG_PHOTO_FINISH = HandlerUtil.generateId();
	public static final int MSG_SCANCFILE_ING = HandlerUtil.generateId();
	public static final int MSG_UPDATE_GRID = HandlerUtil.generateId();

	private EntranceAdapter mAdapter;
	/**
	 * Six entries in grid order; an array index is also the view id GridViewEx assigns and the
	 * position passed to onItemSelected.
	 */
	private EntranceItem[] mEntranceList;
	private HandlerMessageListener mListener;
	private HandlerUtil.StaticHandler mHandler;
	private FileManagerFace mFace;

	/**
	 * Swipe state for onTouch; ACTION_CANCEL resets all three to zero, and mLastMotionX stays zero
	 * until a move is seen.
	 */
	private float mActionDownX = 0;
	private float mActionDownY = 0;
	private float mLastMotionX = 0;

	private PieSpaceChartDialog dlg = null;

	/**
	 * Time of the last back press that showed the quit toast; a second press within 2000 ms exits.
	 */
	private long mExitTime = 0;

	/**
	 * Registered in initBroadcastReceiver and unregistered in onExit.
	 */
	MountReciver receiver;

	/**
	 * Scan callbacks drive the counts: onStart zeroes them, onCacheToDB adds each cached file one
	 * by one, and onStop overwrites them with the per-type totals of the finished scan.
	 */
	private FileManagerFace.ScannerStatusChangeListener mStatusChangeListener = new FileManagerFace.ScannerStatusChangeListener() {
		@Override
		public void onStop(List<FileTypeGroup> fileTypes, int type) {
			refreshGrid(fileTypes);
			XLLog.i(TAG, "onScanEnd");
			// The scan has ended, so the delayed grid update posted by onStart is dropped.
			mHandler.removeMessages(MSG_UPDATE_GRID);
		}

		@Override
		public void onStart(int type) {
			XLLog.i(TAG, "onScanStart");
			resetGrid();
			// Posted 300 ms later; onStop and uninitFileEntrance remove it if it is still pending.
			mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_UPDATE_GRID), 300);
		}

		@Override
		public void onScanning(int type) {
			refreshGrid();
		}

		@Override
		public void onFileFound(XLFile pXLFile, int type) {
		}

		@Override
		public void onCanceled() {
		}

		@Override
		public void onCacheToDB(int sacnType, int size, List<XLFile> filelist) {
			// Each file bumps every entry whose type matches it, so a file of E_XLDIR_CATEGORY
			// counts toward both entries that share that type.
			for (int i = 0; i < filelist.size(); i++) {
				addFile(filelist.get(i));
			}
		}
	};

	/**
	 * Keeps counts in step with renames and deletes without a rescan; no entry has
	 * E_OTHER_CATEGORY, so files in that category are never counted.
	 */
	private OnFileSystemChangeListener mOnFileSystemStateChangeListener = new OnFileSystemChangeListener() {
		@Override
		public void onAdd(XLFile fileDetailInfo) {
		}

		@Override
		public void onRename(XLFile oldFile, XLFile newFile) {
			// Into a shown category: add; between shown categories: subtract then add, which moves
			// one count across; out to E_OTHER_CATEGORY: subtract; other to other: nothing
			// changes.
			if (oldFile.getType() == EFileCategoryType.E_OTHER_CATEGORY && newFile.getType() != EFileCategoryType.E_OTHER_CATEGORY) {
				addFile(newFile);
			} else if (oldFile.getType() != EFileCategoryType.E_OTHER_CATEGORY && newFile.getType() != EFileCategoryType.E_OTHER_CATEGORY) {
				subtractFile(oldFile);
				addFile(newFile);
			} else if (oldFile.getType() != EFileCategoryType.E_OTHER_CATEGORY && newFile.getType() == EFileCategoryType.E_OTHER_CATEGORY) {
				subtractFile(oldFile);
			}
		}

		@Override
		public void onDelete(XLFile file) {
			XLLog.i(TAG, "onDelete " + file);
			subtractFile(file);
		}
	};

	/**
	 * Built from getClass, so a subclass logs under its own simple name.
	 */
	protected String TAG = getClass().getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		CrashHandler.getInstance().init(this, new CrashHandler.OnCrashListener() {
			@Override
			public boolean onCrash(String crashFilePath, Throwable e, CrashHandler crashHandler) {
				if (e != null) {
					XLLog.e("Crash", e.getStackTrace().toString());
				}
				return false;
			}
		});

		// Builds the array and adapter before any callback below can call addFile or refreshGrid
		// on them.
		initFileEntrance();

		((ImageView) findViewById(R.id.titlebar_left)).setImageResource(R.drawable.udisk_state_selector);
		ImageView rightbtn = (ImageView) findViewById(R.id.titlebar_right_iv);
		rightbtn.setVisibility(View.VISIBLE);
		rightbtn.setImageResource(R.drawable.setting_icon_selector);
		rightbtn.setOnClickListener(this);

		findViewById(R.id.udisk_spack_layout).setOnClickListener(this);
		findViewById(R.id.phone_spack_layout).setOnClickListener(this);

		findViewById(R.id.main_layout).setOnTouchListener(this);

		// Applies the current mode once; later changes arrive through the UDiskMonitor listener,
		// whose cookie is kept for removal in onDestroy.
		onMountModeChanged(UDiskConfig.getInstance().getMountMode());
		mCookie = UDiskMonitor.getInstance().attachListener(this);

		initBroadcastReceiver();
	}

	private void initBroadcastReceiver() {
		receiver = new MountReciver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(MountCheckService.ACTION_MOUNT);
		registerReceiver(receiver, intentFilter);
	}

	/**
	 * Handle returned by attachListener; onDestroy passes it to removeListener.
	 */
	private long mCookie;

	/**
	 * Fetches udisk space asynchronously; null info or a total of zero shows the warning layout in
	 * place of the space layout.
	 */
	private void updateUDiskSpace() {
		OnGetSpaceInfoListener listener = new OnGetSpaceInfoListener() {
			@Override
			public void onGetSpace(SpaceInfo spaceinfo) {
				if (spaceinfo != null) {
					Log.d(TAG, "onGetSpace() info.total = "
							+ spaceinfo.total + ", info.used = "
							+ spaceinfo.used);
					if (spaceinfo.total == 0) {
						findViewById(R.id.udisk_warn_layout)
								.setVisibility(View.VISIBLE);
						findViewById(R.id.udisk_spack_layout)
								.setVisibility(View.GONE);
					} else {
						findViewById(R.id.udisk_spack_layout)
								.setVisibility(View.VISIBLE);
						// After the warning is hidden, the bar gets used/total*100 truncated to an
						// int, e.g. 3 GiB used of 8 GiB gives 37, and the text shows total and
						// free divided by 1024^3 with two decimals, e.g. 8589934592 bytes gives
						// 8.00.
						findViewById(R.id.udisk_warn_layout).setVisibility(
								View.GONE);
						((ProgressBar) findViewById(R.id.udisk_space_progress))
								.setProgress(spaceinfo.total == 0 ? 0
										: (int) (spaceinfo.used * 1.0
												/ spaceinfo.total * 100));
						((TextView) findViewById(R.id.udisk_space))
								.setText(new StringBuilder(
										getString(R.string.main_capacity_total))
										.append(String
												.format("%.2f",
														spaceinfo.total * 1.0
																/ 1024 / 1024
																/ 1024))
										.append("GB，")
										.append(getString(R.string.main_capacity_free))
										.append(String
												.format("%.2f",
														spaceinfo.free * 1.0
																/ 1024 / 1024
																/ 1024))
										.append("GB").toString());
					}
				} else {
					// No space info at all is treated the same as a total of zero.
					findViewById(R.id.udisk_warn_layout).setVisibility(
							View.VISIBLE);
					findViewById(R.id.udisk_spack_layout).setVisibility(
							View.GONE);
				}
			}
		};
		// 异步获取容量信息
		UDiskConfig.getInstance().asynGetUdiskSpace(listener);
	}

	@Override
	protected void onDestroy() {
		// Callbacks are detached first so none can reach this activity after onExit unregisters
		// the receiver.
		UDiskMonitor.getInstance().removeListener(mCookie);
		uninitFileEntrance();

		onExit();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-reads the mode on every return to the screen, which refreshes phone space and also
		// cancels and restarts the udisk scan.
		onMountModeChanged(UDiskConfig.getInstance().getMountMode());
	}

	private void onExit() {
		// Cancels all of this app's notifications, stops MountCheckService and unregisters the
		// receiver; onKeyDown also calls this before System.exit.
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		nm.cancelAll();
		stopService(new Intent(this, MountCheckService.class));
		unregisterReceiver(receiver);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		XLLog.i(TAG, "onKeyDown");
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// A first press, or one more than 2000 ms after the toast, only shows the toast and
			// records the time; a second press inside the window finishes, runs onExit and ends
			// the process.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(this, R.string.main_toast_key_back_quit,
						Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				this.finish();
				onExit();
				System.exit(0);
			}
			break;
		case KeyEvent.KEYCODE_MENU:
			// The menu key toggles the popup and is consumed; the back key returns false because
			// ret stays unchanged.
			ret = PopupMenu();
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	/**
	 * Skipped while finishing; IllegalStateException and IllegalArgumentException from dismiss are
	 * printed and swallowed, so dismissing a window that is no longer attached does not crash.
	 */
	private final void dismissMenu() {
		if (mMenu != null && !isFinishing()) {
			try {
				mMenu.dismiss();
			} catch (IllegalStateException iste) {
				iste.printStackTrace();
			} catch (IllegalArgumentException iae) {
				iae.printStackTrace();
			}
		}
	}

	private PopupWindow mMenu = null;
	private ViewGroup mMenuView = null;

	/**
	 * Builds the popup once on first use, then each call toggles it between shown and dismissed;
	 * always returns true.
	 */
	private boolean PopupMenu() {
		if (mMenu == null) {
			mMenuView = (ViewGroup) ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.main_activity_menu, null);
			// While the focusable popup is open, the menu key reaches mMenuView instead of the
			// activity, so this listener closes the menu from inside it.
			mMenuView.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					boolean processed = false;

					if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) {
						if (mMenu.isShowing()) {
							dismissMenu();
							mMenuView.setFocusableInTouchMode(false);
						}
						processed = true;
					}
					return processed;
				}

			});
			OnClickListener onMenuItemClickListener = new OnClickListener() {
				public void onClick(View v) {
					// Clicks act only while the menu is showing, and the menu is dismissed before
					// the chosen action starts.
					if (mMenu.isShowing()) {
						dismissMenu();
						switch (v.getId()) {
						case R.id.menu_settings: {
							startActivity(new Intent(MainActivity.this, SettingActivity.class));
						}
							break;
						case R.id.menu_feedback: {
							startActivity(new Intent(MainActivity.this, FeedBackActivity.class));
							break;
						}
						case R.id.menu_check_update: {
							BrothersApplication.doUpdateChk(MainActivity.this);
							break;
						}
						case R.id.menu_exit: {
							BrothersApplication.killSelf();
							break;
						}
						default:
							break;
						}
					}
				}

			};
			mMenuView.findViewById(R.id.menu_settings).setOnClickListener(onMenuItemClickListener);
			mMenuView.findViewById(R.id.menu_feedback).setOnClickListener(onMenuItemClickListener);
			mMenuView.findViewById(R.id.menu_check_update).setOnClickListener(onMenuItemClickListener);
			mMenuView.findViewById(R.id.menu_exit).setOnClickListener(onMenuItemClickListener);

			// Focusable and outside-touchable; the empty BitmapDrawable gives the popup a non-null
			// background, which outside-touch dismissal relies on.
			mMenu = new PopupWindow(mMenuView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
			mMenu.setOutsideTouchable(true);
			mMenu.setBackgroundDrawable(new BitmapDrawable(getResources()));
			mMenu.setFocusable(true);
			mMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					XLLog.i(TAG, "MenuWindow.setOnDismissListener");
					// Undoes the setFocusableInTouchMode(true) made when the menu was shown,
					// however it was closed.
					mMenuView.setFocusableInTouchMode(false);
				}
			});
		}

		if (mMenu.isShowing()) {
			dismissMenu();
		} else {
			int iMarginBottom = 0;
			if (!isFinishing()) {
				try {
					// Anchored to the decor view at the bottom centre with zero offset.
					mMenu.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, iMarginBottom);
					mMenuView.setFocusableInTouchMode(true);

				} catch (IllegalStateException iste) {
					iste.printStackTrace();
				} catch (IllegalArgumentException iae) {
					iae.printStackTrace();
				}
			}
		}
		return true;
	}

	private void initFileEntrance() {
		// All counts start at zero; the last entry has an empty name, so upDateItem hides its
		// label, and its position 5 opens showMoreDialog instead of a tab.
		mEntranceList = new EntranceItem[] {
				new EntranceItem(getString(R.string.fileexplorer_video), R.drawable.frame_filemanager_video_icon, 0, EFileCategoryType.E_VIDEO_CATEGORY),
				new EntranceItem(getString(R.string.fileexplorer_photo), R.drawable.frame_filemanager_image_icon, 0, EFileCategoryType.E_PICTURE_CATEGORY),
				new EntranceItem(getString(R.string.fileexplorer_files), R.drawable.frame_filemanager_doc_icon, 0, EFileCategoryType.E_BOOK_CATEGORY),
				new EntranceItem(getString(R.string.fileexplorer_music), R.drawable.frame_filemanager_music_icon, 0, EFileCategoryType.E_MUSIC_CATEGORY),
				// 全部文件的type为{@link EFileCategoryType#E_XLDIR_CATEGORY}
				new EntranceItem(getString(R.string.all_files), R.drawable.frame_filemanager_all_file, 0, EFileCategoryType.E_XLDIR_CATEGORY),
				new EntranceItem("", R.drawable.frame_filemanager_more_icon, 0, EFileCategoryType.E_XLDIR_CATEGORY) };

		mAdapter = new EntranceAdapter(this);

		// Three rows of two columns give exactly six slots, one per entry.
		GridViewEx gv = new GridViewEx(this, ((LinearLayout) findViewById(R.id.container1)), 3, 2);
		gv.setAdapter(mAdapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The position here is the view id GridViewEx assigned, i.e. the array index.
				switch (position) {
				case 5:
					showMoreDialog();
					break;
				default:
					onItemSelected(position);
					break;
				}
			}
		});

		mHandler = new StaticHandler(mListener);
		mListener = new HandlerMessageListener();
		// Registered after mAdapter exists because these callbacks call addFile, subtractFile and
		// refreshGrid, which notify the adapter.
		FileManagerUtil.registerOnFileSystemChangeListener(mOnFileSystemStateChangeListener);
		registerSdCardState();
		// 获取filemanager 外观
		mFace = FileManagerFace.getInstance();
		mFace.registerStatusListener(mStatusChangeListener);
		// 扫描sdcard
		mFace.scan(FileManagerUtil.getAllSdcard(), true, true);
		// 扫描u盘
		int mountMode = UDiskConfig.getInstance().getMountMode();
		System.out.println("main mountMode=" + mountMode);
		// The udisk is scanned only when a mount mode other than MOUNT_NONE is set.
		if (mountMode != UDiskConfig.MOUNT_NONE)
			mFace.scanUdisk(true, true);
	}

	/**
	 * One-button notice; the button handler does nothing beyond closing.
	 */
	protected void showMoreDialog() {
		MessageDialog builder = new MessageDialog(this, 1);
		builder.setMessage(getString(R.string.main_remind_more));
		builder.setLeftBtn(getString(R.string.vod_dialog_logout_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		builder.show();
	}

	/**
	 * Mirrors initFileEntrance; mFace is nulled, and any pending grid update is dropped.
	 */
	private void uninitFileEntrance() {
		FileManagerUtil.unregisterOnFileSystemChangeListener(mOnFileSystemStateChangeListener);
		unRegisterSdCardState();
		if (mFace != null) {
			mFace.unregisterStatusListener(mStatusChangeListener);
			mFace = null;
		}
		mHandler.removeMessages(MSG_UPDATE_GRID);
	}

	/**
	 * Registers sdcardListener through XLBroadcast, which then delivers mount and unmount events
	 * to it.
	 */
	private void registerSdCardState() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.intent.action.MEDIA_MOUNTED");
		intentFilter.addAction("android.intent.action.MEDIA_UNMOUNTED");
		intentFilter.addAction("android.intent.action.MEDIA_EJECT");
		intentFilter.addAction("android.intent.action.MEDIA_REMOVED");
		intentFilter.addAction("android.intent.action.MEDIA_BAD_REMOVAL");
		intentFilter.addDataScheme("file");
		XLBroadcast.registerBroadcastListener(sdcardListener);
	}

	private void unRegisterSdCardState() {
		XLBroadcast.unregisterBroadcastListener(sdcardListener);
	}

	/**
	 * Opens MainTabsPager with the grid position as EXTRA_MESSAGE.
	 */
	private void onItemSelected(int position) {
		Intent it = new Intent(this, MainTabsPager.class);
		it.putExtra(MainTabsPager.EXTRA_MESSAGE, position);
		startActivity(it);
	}

	/**
	 * num is mutated in place by the counting methods; type is the key for matching scan groups
	 * and files.
	 */
	private static class EntranceItem {
		public EntranceItem(String name, int resId, int num, EFileCategoryType type) {
			this.name = name;
			this.iconId = resId;
			this.num = num;
			this.type = type;
		}

		String name;
		int iconId;
		int num;
		EFileCategoryType type;
	}

	private class HandlerMessageListener implements MessageListener {
		@Override
		public void handleMessage(Message msg) {
			final int MsgId = msg.what;
		}
	}

	/**
	 * Each entry takes the mCount of a group with an equal type; if several groups match, the last
	 * wins, and entries with no match keep their old count.
	 */
	public void refreshGrid(List<FileTypeGroup> fileTypes) {
		for (int i = 0; i < mEntranceList.length; i++) {
			EntranceItem itemInfo = mEntranceList[i];
			for (int j = 0; j < fileTypes.size(); j++) {
				if (itemInfo.type.equals(fileTypes.get(j).mType)) {
					itemInfo.num = fileTypes.get(j).mCount;
				}
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	public void refreshGrid() {
	}

	/**
	 * Zeroes every count at scan start, before onCacheToDB and onStop fill them in again.
	 */
	public void resetGrid() {
		for (int i = 0; i < mEntranceList.length; i++) {
			mEntranceList[i].num = 0;
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Increments every entry whose type equals entity.mType.
	 */
	public void addFile(XLFile entity) {
		for (int i = 0; i < mEntranceList.length; i++) {
			EntranceItem itemInfo = mEntranceList[i];
			if (itemInfo.type.equals(entity.mType)) {
				itemInfo.num++;
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Decrements every entry whose type equals entity.mType, the inverse of addFile.
	 */
	public void subtractFile(XLFile entity) {
		for (int i = 0; i < mEntranceList.length; i++) {
			EntranceItem itemInfo = mEntranceList[i];
			if (itemInfo.type.equals(entity.mType)) {
				itemInfo.num--;
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onMountModeChanged(int mode) {
		// Phone space is refreshed on every call whatever the mode, using the same percent and GiB
		// formatting as updateUDiskSpace.
		SpaceInfo spaceinfo = UDiskConfig.getInstance().getPhoneSpace();
		if (spaceinfo != null) {
			((ProgressBar) findViewById(R.id.phone_space_progress)).setProgress(spaceinfo.total == 0 ? 0 : (int) (spaceinfo.used * 1.0 / spaceinfo.total * 100));
			((TextView) findViewById(R.id.phone_space)).setText(new StringBuilder(getString(R.string.main_capacity_total)).append(String.format("%.2f", spaceinfo.total * 1.0 / 1024 / 1024 / 1024)).append(
					"GB，").append(getString(R.string.main_capacity_free)).append(String.format("%.2f", spaceinfo.free * 1.0 / 1024 / 1024 / 1024)).append("GB").toString());
		}
		// With MOUNT_NONE both udisk layouts are hidden; otherwise the storage list is fetched
		// asynchronously, and a non-null list leads to updateUDiskSpace while null shows the
		// warning.
		if (mode == UDiskConfig.MOUNT_NONE) {
			findViewById(R.id.udisk_spack_layout).setVisibility(View.GONE);
			findViewById(R.id.udisk_warn_layout).setVisibility(View.GONE);
		} else {
			UDiskConfig.getInstance().asynGetUdiskStorageList(new OnGetStorageInfoListener() {
				@Override
				public void onGetStorage(List<UdiskStorageInfo> list) {
					if (list != null) {
						updateUDiskSpace();
					} else {
						findViewById(R.id.udisk_spack_layout).setVisibility(View.GONE);
						findViewById(R.id.udisk_warn_layout).setVisibility(View.VISIBLE);
					}
				}
			});
		}

		if (mode != UDiskConfig.MOUNT_NONE) {
			mFace = FileManagerFace.getInstance();
			// Any running udisk scan is cancelled before a fresh one starts, so the new mode is
			// scanned from scratch.
			mFace.cancelScanUdisk();
			mFace.scanUdisk(true, true);
		}
	}

	/**
	 * 监听SDCAR的状态变化：插入、移除、变化等
	 */
	private final XLBroadcastListener sdcardListener = new XLBroadcastListener() {
		// Cancels any running SD card scan, rescans all cards, then defers to the base listener.
		@Override
		public void onSDcardMounted(Intent intent) {
			Log.d("filesystem", "插卡");
			mFace.cancelScanSDcard();
			mFace.scan(FileManagerUtil.getAllSdcard(), true, true);
			super.onSDcardMounted(intent);
		}

		@Override
		public void onSDcardUnmounted(Intent intent) {
			// Unmount and removal are only logged or forwarded; counts are not adjusted here.
			Log.d("filesystem", "退卡");
			super.onSDcardUnmounted(intent);
		}

		@Override
		public void onSDcardRemoved(Intent intent) {
			super.onSDcardRemoved(intent);
		}
	};

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Detects a leftward swipe: it opens entry 0 when the finger moves left by more than half
		// the screen width and a move was seen, e.g. width 1080, down at 900, up at 300 gives 600
		// > 540.
		int action = event.getAction();
		float x = event.getX();
		float y = event.getY();
		float touchSlop = (float) (AndroidConfig.getScreenWidth() / 2.0);

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mActionDownX = x;
			mActionDownY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			mLastMotionX = x;
			mActionDownY = y;
			break;
		case MotionEvent.ACTION_CANCEL:
			mActionDownX = mLastMotionX = mActionDownY = 0;
			break;
		case MotionEvent.ACTION_UP:
			if (mActionDownX - x > touchSlop && mLastMotionX != 0) {
				mActionDownX = mLastMotionX = 0;
				onItemSelected(0);
			}
			break;
		}
		// Every event is forwarded to main_layout_1 so its children still get touches, and
		// returning true keeps this listener receiving the rest of the gesture.
		findViewById(R.id.main_layout_1).dispatchTouchEvent(event);
		return true;
	}

	/**
	 * Reads mEntranceList directly, so changes to the array show up after notifyDataSetChanged.
	 */
	private class EntranceAdapter extends BaseAdapter {
		private Context mContext;

		public EntranceAdapter(Context ctx) {
			mContext = ctx;
		}

		@Override
		public int getCount() {
			return mEntranceList.length;
		}

		@Override
		public EntranceItem getItem(int position) {
			return mEntranceList[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean isEnabled(int position) {
			// Position 0 reports disabled; every other position uses the BaseAdapter default.
			return (position == 0) ? false : super.isEnabled(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View grid;
			// GridViewEx passes the existing child as convertView, so each cell is inflated only
			// once and then rebound.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				grid = inflater.inflate(R.layout.file_type_item, null);
			} else {
				grid = convertView;
			}
			upDateItem(position, grid);
			return grid;
		}

		private void upDateItem(int position, View grid) {
			EntranceItem itemInfo = getItem(position);
			ImageView imageView = (ImageView) grid.findViewById(R.id.image);
			TextView tv = (TextView) grid.findViewById(R.id.desc);
			// An iconId of 0 hides the icon; an empty name hides the label, as for the last entry.
			if (itemInfo.iconId == 0)
				imageView.setVisibility(View.INVISIBLE);
			else
				imageView.setImageResource(itemInfo.iconId);
			if (itemInfo.name.length() < 1) {
				tv.setVisibility(View.GONE);
			} else {
				tv.setVisibility(View.VISIBLE);
				tv.setText(itemInfo.name);
			}
		}
	}

	/**
	 * Rather than a view, a DataSetObserver that lays out adapter views as LinearLayout rows
	 * inside mContainer, rebuilding on each onChanged.
	 */
	private class GridViewEx extends DataSetObserver {

		private Context mCtx = null;
		private BaseAdapter mApt = null;
		private LinearLayout mContainer = null;
		private int mRow = 0;
		private int mCon = 0;
		private OnItemClickListener mLsn = null;

		public GridViewEx(Context ctx, LinearLayout container, int nRow, int nCon) {
			mCtx = ctx;
			mContainer = container;
			mRow = nRow;
			mCon = nCon;
		}

		public void setAdapter(BaseAdapter apt) {
			mApt = apt;
			mApt.registerDataSetObserver(this);
			// Triggers onChanged at once so the grid is built as soon as the adapter is set.
			mApt.notifyDataSetChanged();
		}

		public void setOnItemClickListener(OnItemClickListener lsn) {
			mLsn = lsn;
		}

		@Override
		public void onChanged() {
			LinearLayout row;
			View v;
			LinearLayout.LayoutParams pa;
			// Row i is reused if present, otherwise created horizontal with weight 1 so rows share
			// the height equally.
			for (int i = 0; i < mRow; ++i) {
				row = (LinearLayout) mContainer.getChildAt(i);
				if (row == null) {
					row = new LinearLayout(mCtx);
					row.setOrientation(LinearLayout.HORIZONTAL);
					mContainer.addView(row);

					// After addView the row carries LinearLayout.LayoutParams because mContainer
					// is a LinearLayout.
					pa = (LayoutParams) row.getLayoutParams();
					pa.weight = 1.0f;
					row.setLayoutParams(pa);
				}

				boolean bAdd;
				for (int j = 0; j < mCon; ++j) {
					bAdd = false;
					v = row.getChildAt(j);
					if (v == null) {
						bAdd = true;
					}

					// Cell index is mCon*i+j, e.g. row 2, column 1 gives 2*2+1 = 5, the last
					// entry; cells past getCount are left empty.
					if (mCon * i + j >= mApt.getCount()) {
						break;
					}
					v = mApt.getView(mCon * i + j, v, row);
					// The id doubles as the position reported to the click listener, which also
					// passes it as the item id.
					v.setId(mCon * i + j);
					v.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (mLsn != null) {
								mLsn.onItemClick(null, v, v.getId(), v.getId());
							}
						}
					});
					// Only newly added cells get width 0 and weight 1, which splits the row
					// evenly; reused cells keep their params.
					if (bAdd) {
						row.addView(v);
						pa = (LayoutParams) v.getLayoutParams();
						pa.width = 0;
						pa.height = LayoutParams.MATCH_PARENT;
						pa.weight = 1.0f;
						v.setLayoutParams(pa);
					}
				}

			}
		}
	}

	@Override
	public void onClick(View v) {
		// Tapping the udisk area uses getUDiskLocation, the phone area uses type 0, and the right
		// title button opens settings.
		switch (v.getId()) {
		case R.id.udisk_spack_layout:
			showSpaceInfo(getUDiskLocation());
			break;
		case R.id.phone_spack_layout:
			showSpaceInfo(0);
			break;
		case R.id.titlebar_right_iv:
			startActivity(new Intent(this, SettingActivity.class));
			break;
		}

	}

	private int getUDiskLocation() {
		int mode = UDiskConfig.getInstance().getMountMode();
		// Returns 1 only for MOUNT_WIFI and -1 otherwise; showSpaceInfo ignores -1, so the udisk
		// chart opens only in that mode.
		return mode != UDiskConfig.MOUNT_WIFI ? -1 : 1;
	}

	private void showSpaceInfo(int type) {
		if (type != -1) {
			// A new dialog is created on each call, replacing the reference held in dlg.
			dlg = new PieSpaceChartDialog(MainActivity.this, type);
			if (!dlg.isShowing()) {
				dlg.show();
			}
		}

	}

	class MountReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(MountCheckService.ACTION_MOUNT)) {
				// The extra defaults to 0 and is only logged; doMountAction re-reads the mode from
				// UDiskConfig instead.
				int mount_value = intent.getIntExtra("mount_val", 0);
				System.out.println("mountcheck:" + mount_value);
				doMountAction(mount_value);
				return;
			}
		}
	}

	public void doMountAction(int mountValue) {
		// The argument is not used; the current mode from UDiskConfig drives the refresh.
		onMountModeChanged(UDiskConfig.getInstance().getMountMode());
	}
}
