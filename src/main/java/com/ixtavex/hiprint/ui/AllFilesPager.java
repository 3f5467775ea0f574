/*
 * Hosts a directory browser. onCreateView inflates the explorer layout and wires a breadcrumb
 * FolderSelector, then initFileList sets up the FileManagerDirView list, its loading overlay,
 * empty view and state listener before calling init. When the list reports state 1, the relative
 * path is split into folder names held in mFolderArray. Those names drive the breadcrumb and the
 * OnEditableChange callback, and breadcrumb taps climb back up by the matching number of levels.
 * The list view sits in a static field so the static onKeyDown can send the back key to the last
 * created instance.
 */
package com.ixtavex.hiprint.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixtavex.downloadprovider.filemanager.model.FileManagerUtil;
import com.ixtavex.downloadprovider.filemanager.model.XLFile;
import com.ixtavex.hiprint.R;

import java.util.Arrays;
import java.util.List;

public class AllFilesPager extends Fragment implements MainTabsPager.IPager {

	public static final String INTENT_DATA_ROOT_PATH = "rootPath";
	public static final String EXTRA_STATE = "just_share";
	/**
	 * Static so the static onKeyDown can reach it. Each onCreateView replaces it with the newest
	 * instance's list.
	 */
	private static FileManagerDirView mFileListView;
	private ViewGroup mRootView ;
	private ViewGroup mLoadingView;
	private FolderSelector mPathView;
	private String[] mFolderArray;
	private OnEditableChange mOnEditableChange;
	private String mRootName;
	private String mRootPath;
	private FileManagerDirView.OnFileItemClickListener mOnFileItemClickListener = new FileManagerDirView.OnFileItemClickListener() {

		public boolean onFileClick(final int position) {
			return false;
		}

		@Override
		public boolean onFileLongClick(int position) {
			return false;
		}

	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Bundle bundle = this.getArguments();
		mRootPath = bundle.getString(INTENT_DATA_ROOT_PATH);
		// Defaults to 0. It is handed to the list after init, and the state listener reads it back
		// to choose the root label.
		int location = bundle.getInt(FilePager.PAGER_LOCATION, 0);
		mRootPath = "/sdcard";

		mRootView = (ViewGroup) inflater.inflate(R.layout.file_explorer, container,
				false);
		mPathView = (FolderSelector) mRootView.findViewById(R.id.et_navigate);
		mPathView.setOnClickListener(new FolderSelector.ItemOnClickListener() {

			@Override
			public void onClick(int id) {
				if (mFolderArray != null) {
					// number of levels to go up to reach the tapped folder
					int arrayId = mFolderArray.length - id - 1;
					if (arrayId > 0) {
						mFileListView.toUpperPathByStep(arrayId);
					}
				}
			}
		});
		initFileList();
		mFileListView.setLocation(location);
		return mRootView;
	}

	@Override
	public IFileExplorer getFileView() {
		return mFileListView;
	}

	/**
	 * False only on the SD card page when no upper level exists. Anywhere else it is true.
	 */
	public boolean isEditable() {
		return !mFileListView.isSdCardPage() || mFileListView.isCanToUpper();
	}
	private void initFileList() {

		mFileListView = (FileManagerDirView) mRootView.findViewById(R.id.lv_file_list);
		mFileListView.setOnFileItemClickListener(mOnFileItemClickListener);
		mLoadingView = (ViewGroup) mRootView.findViewById(R.id.loading);

		mFileListView.setSDCardName("我的SD卡");
		mFileListView.setOnloadListener(new FileManagerDirView.Onload() {
			@Override
			public void begin() {
				mLoadingView.setVisibility(View.VISIBLE);
			}

			@Override
			public void end() {
				mLoadingView.setVisibility(View.GONE);
			}
		});
		mFileListView.setOnDirViewStateChangeListener(new FileManagerDirView.OnDirViewStateChangeListener() {

			@Override
			public void onChange(int filelistViewState, String path,
					List<XLFile> fileList) {
				// Only state 1 rebuilds the breadcrumb and fires OnEditableChange. Every other
				// state leaves them untouched.
				if (filelistViewState != 1) {
					FileManagerUtil.getSelectedCount(fileList);
					mFileListView.getSelectFiles();
				} else {
					// Clears every file's selection, then rebuilds the folder list from the path
					// relative to the root. An empty or "/" path means the root, with no folders.
					FileManagerUtil.unselectAll(fileList);

					String rpath = mFileListView.getRelativePath(path);
					System.out.println("rrr rpath:"+rpath);
					if (rpath.equals("") || rpath.equals("/")) {
						mFolderArray = null;
						if (mOnEditableChange!=null) {
							mOnEditableChange.onChange(false);
						}
					} else {
						// The leading slash produces an empty first element, which copyOfRange
						// drops. For example, "/a/b" splits to {"","a","b"} and becomes {"a","b"}.
						String[] paths = rpath.split("/");
						mFolderArray = Arrays.copyOfRange(paths, 1, paths.length);
						if (mOnEditableChange!=null) {
							mOnEditableChange.onChange(true);
						}
					}
					int location = mFileListView.getLocation();

				// getString throws IllegalStateException when the fragment is detached. The catch
				// then leaves mRootName at its previous value, possibly null.
				try {
					if(location == 0){
						 mRootName =getString(R.string.local_all_path);
					}else{
						mRootName =getString(R.string.udisk_all_path);

					}
				}catch (Exception e){

				}
					mPathView.setFoder(mRootName, mFolderArray);
				}

			}
		});
		View emptyView = mRootView.findViewById(R.id.emptyFolder);
		mFileListView.setEmptyView(emptyView);
		// Runs after every listener and the empty view are registered, so they are in place for
		// whatever init triggers.
		mFileListView.init();
	}

	/**
	 * Returns true only for the back key when the list can move up, and then it climbs one level.
	 * Otherwise the back case falls through to default, and false is returned so the caller
	 * handles the key. onCreateView must have run first so that mFileListView is set.
	 */
	public static boolean onKeyDown(int keyCode, KeyEvent event) {
		System.out.println("back keyCode:"+keyCode+",back :"+mFileListView.isCanToUpper());
		boolean ret = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			boolean Handled = mFileListView.isCanToUpper();
			if (Handled) {
				mFileListView.toUpperPath();
				break;
			}
		default:
			ret = false;
		}
		return ret;
	}

	/**
	 * Called from state-1 changes: true when the list is below the root, false at the root.
	 */
	interface OnEditableChange{
		void onChange(boolean state);
	}
	public void setOnEditableChange(OnEditableChange onEditableChange){
		mOnEditableChange = onEditableChange;
	}
}
