/*
 * A fragment page that shows one file category in a FileExplorerView built in code. onAttach
 * records the screen width and context. onCreateView reads mode, category ordinal and location
 * from the arguments, uses PictureLoader for the picture category and FileByTypeLoader for any
 * other, and initialises the view with the width. onDestroyView tells the view to release itself,
 * and getFileView exposes the view to the tab container.
 */
package com.ixtavex.hiprint.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixtavex.downloadprovider.filemanager.XLFileTypeUtil;
import com.ixtavex.downloadprovider.filemanager.loader.FileByTypeLoader;
import com.ixtavex.downloadprovider.filemanager.loader.IItemLoader;
import com.ixtavex.downloadprovider.filemanager.loader.PictureLoader;
import com.ixtavex.hiprint.R;

public class FilePager extends Fragment implements MainTabsPager.IPager {
	public static final String PAGER_MODE = "PAGER_MODE";
	public static final String PAGER_TYPE = "PAGER_TYPE";
	public static final String PAGER_LOCATION = "PAGER_LOCATION";
	private FileExplorerView mFileView;
	private int mType;
	private Context mContext;
	/**
	 * Set in onAttach, which the framework calls before onCreateView, so the width is ready when
	 * initialize runs.
	 */
	private int mScreenWidth = 0;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindow().getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		mScreenWidth = dm.widthPixels;
		mContext = activity;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Bundle bundle = this.getArguments();
		int mode = bundle.getInt(PAGER_MODE, 0);
		// Falls back to -1 when no type is given and is passed unchanged to
		// getFileCategoryTypeByOrdinal. Any result other than the picture category goes to
		// FileByTypeLoader.
		int type = bundle.getInt(PAGER_TYPE, -1);
		int location = bundle.getInt(PAGER_LOCATION,0);
		ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.file_pager_container, container, false);
		// Built with the activity context stored in onAttach, not inflated from XML. It fills the
		// container through MATCH_PARENT params.
		FileExplorerView view = new FileExplorerView(mContext);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		mFileView = view;
		XLFileTypeUtil.EFileCategoryType fc = XLFileTypeUtil
				.getFileCategoryTypeByOrdinal(type);
		if (fc == XLFileTypeUtil.EFileCategoryType.E_PICTURE_CATEGORY) {
			IItemLoader itemloader = new PictureLoader();
			view.initialize(mode, fc, itemloader,mScreenWidth);
		} else {
			IItemLoader itemloader = new FileByTypeLoader(fc);
			view.initialize(mode, fc, itemloader,mScreenWidth);

		}
		// The location is applied after initialize. mType is kept only to tag the lifecycle log
		// lines.
		view.setLocation(location);
		mType = type;
		Log.d("FilePager", "onCreateView() "+mType);
		rootView.addView(view);
		return rootView;
	}

	@Override
	public IFileExplorer getFileView() {
		return mFileView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Releases the view created by the latest onCreateView. A new view is built if the page is
		// shown again.
		mFileView.onActivityDestory();

		Log.d("FilePager", "onDestroyView() "+mType);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("FilePager", "onDestroy() "+mType);
	}

}
