/*
 * Builds a vertical grid of file-category tiles, three per row, each labelled with a category name
 * and a count in parentheses. On construction one tile is inflated for each entry in
 * FileManagerUtil.TYPE_IDs; tiles go into the newest row, a fresh row starts whenever the item
 * count reaches a multiple of three, and rows share the height equally by weight. Each tile's
 * FileTypeGroup is stored as its view tag, and that tag is the shared state that refreshGrid,
 * resetGrid, addFile and subtractFile read and change. addFile and subtractFile only change
 * counts; the labels change when refreshGrid() or resetGrid() runs.
 */
package com.ixtavex.hiprint.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtavex.downloadprovider.androidutil.DipPixelUtil;
import com.ixtavex.downloadprovider.androidutil.XLLog;
import com.ixtavex.downloadprovider.filemanager.XLFileTypeUtil;
import com.ixtavex.downloadprovider.filemanager.model.FileManagerFace;
import com.ixtavex.downloadprovider.filemanager.model.FileManagerUtil;
import com.ixtavex.downloadprovider.filemanager.model.FileTypeGroup;
import com.ixtavex.downloadprovider.filemanager.model.XLFile;
import com.ixtavex.hiprint.R;

import java.util.ArrayList;
import java.util.List;

public class FileTyperGridView extends LinearLayout implements View.OnClickListener {
	/**
	 * Tile views in the order they were added; addItemView appends to this list and to
	 * mFileTypleItemList in the same step, so the two lists keep equal lengths.
	 */
	private ArrayList<View> mGrids;

	private final int MAX_COLUMNS = 3;
	private Context mContext;
	/**
	 * Set to a group when a download-category tile is added; if several such tiles were added, it
	 * holds the last one.
	 */
	private FileTypeGroup mThunderGroup;
	private final String TAG = this.getClass().getSimpleName();
	/**
	 * Its size before each append decides whether addItemView must open a new row.
	 */
	private ArrayList<FileTypeGroup> mFileTypleItemList = new ArrayList<FileTypeGroup>();
	private ArrayList<LinearLayout> mRows = new ArrayList<LinearLayout>();

	@TargetApi(11)
	public FileTyperGridView(Context context, AttributeSet attrs,
							 int defStyle) {
		super(context, attrs, defStyle);
		mGrids = new ArrayList<View>();
		mContext = context;
		init();
	}

	public FileTyperGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGrids = new ArrayList<View>();
		mContext = context;
		init();
	}

	public FileTyperGridView(Context context) {
		super(context);
		mGrids = new ArrayList<View>();
		mContext = context;
		init();
	}

	private void init() {
		// A weight sum of 1 matches the row weights, which setRowWeight sets to 1/n each, so they
		// add up to 1.
		this.setWeightSum(1.0f);
		this.setOrientation(VERTICAL);
		initData();

	}

	public void addFileTyperItem(FileTypeGroup item) {
		addItemView(item);
	}

	private void initData() {
		FileTypeGroup item = null;
		// TYPE_ICON and TYPE_NAME are read at the same index, so they need at least as many
		// entries as TYPE_IDs.
		for (int i = 0; i < FileManagerUtil.TYPE_IDs.length; i++) {
			item = new FileTypeGroup(
					FileManagerUtil.TYPE_ICON[i],
					getContext().getString(FileManagerUtil.TYPE_NAME[i]), 0,
					FileManagerUtil.TYPE_IDs[i]);
			addFileTyperItem(item);
		}
	}

	private void addItemView(FileTypeGroup group) {
		// Creating a new grid item
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.filemanager_type_item, null);
		ImageView img = (ImageView) v.findViewById(R.id.filemanager_item_img);
		TextView tv = (TextView) v.findViewById(R.id.filemanager_item_icon);
		v.setBackgroundResource(R.drawable.filemanager_typer_bg_selector);
		String textName = group.mName + "(" + group.mCount + ")";
		tv.setText(textName);
		img.setImageResource(group.mIcon);

		// Start a new row every MAX_COLUMNS items
		int count = mFileTypleItemList.size();
		// With 0 items a row is created, with 3 a second row, and the fourth item (count 3 before
		// the append) lands in that second row.
		if (count % MAX_COLUMNS == 0) {
			LinearLayout row = addRow();
			addView(row);
		}

		// The newest row always exists here, because the first item (count 0) creates one.
		LinearLayout row = mRows.get((mRows.size() - 1));
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				0, LayoutParams.MATCH_PARENT);
		int bottom = DipPixelUtil.dip2px(getContext(), 3), left = DipPixelUtil
				.dip2px(getContext(), 3), right = DipPixelUtil.dip2px(
				getContext(), 3), top = DipPixelUtil.dip2px(getContext(), 3);
		layoutParams.weight = 1;
		layoutParams.setMargins(left, top, right, bottom);
		row.addView(v, layoutParams);
		v.setTag(group);
		v.setOnClickListener(this);
		mGrids.add(v);
		mFileTypleItemList.add(group);
		if (group.mType == XLFileTypeUtil.EFileCategoryType.E_XLFILES_DOWNLOAD_CATEGORY) {
			mThunderGroup = group;
		}
	}

	private LinearLayout addRow() {
		LinearLayout row = new LinearLayout(getContext());
		mRows.add(row);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 0);
		row.setLayoutParams(layoutParams);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setWeightSum(3.0f);
		// The new row is already in mRows, so every row is reweighted; with 2 rows each gets 0.5,
		// with 3 rows about 0.333.
		setRowWeight();
		return row;
	}

	// Gives every row an equal share of the height
	private void setRowWeight() {
		// mRows is never empty here, because addRow adds the row before calling this method.
		float avg = 1.0f / mRows.size();
		LinearLayout temp = null;
		LinearLayout.LayoutParams layoutParams = null;
		for (int i = 0; i < mRows.size(); i++) {
			temp = mRows.get(i);
			layoutParams = (LinearLayout.LayoutParams) temp.getLayoutParams();
			layoutParams.weight = avg;
		}
	}

	@Override
	public void onClick(View view) {
		XLLog.log(TAG, "mItemClickable:" + !FileManagerFace.getInstance().isRunning());
		FileTypeGroup itemGroup = (FileTypeGroup) view.getTag();
	}

	/**
	 * For each tile, takes mCount from a group in typeGroups with an equal mType (the last match
	 * wins if several match), then rewrites the label; tiles with no match keep their old count.
	 */
	public void refreshGrid(List<FileTypeGroup> typeGroups) {

		for (int i = 0; i < mGrids.size(); i++) {
			View grid = mGrids.get(i);
			FileTypeGroup group = (FileTypeGroup) grid.getTag();
			for (int j = 0; j < typeGroups.size(); j++) {
				if (group.mType.equals(typeGroups.get(j).mType)) {
					group.mCount = typeGroups.get(j).mCount;
					XLLog.log(TAG, "type:" + group.mType + " name:"
							+ group.mName + " count:" + group.mCount);
				}
			}
			TextView tv = (TextView) grid.findViewById(R.id.filemanager_item_icon);
			String text = group.mName + "(" + group.mCount + ")";
			tv.setText(text);

		}
		
	}
	/**
	 * Rewrites every label from the counts already held in the tags, as is needed after addFile or
	 * subtractFile.
	 */
	public void refreshGrid( ) {

		for (int i = 0; i < mGrids.size(); i++) {
			View grid = mGrids.get(i);
			FileTypeGroup group = (FileTypeGroup) grid.getTag();
			TextView tv = (TextView) grid.findViewById(R.id.filemanager_item_icon);
			String text = group.mName + "(" + group.mCount + ")";
			tv.setText(text);

		}
	}
	
	public void resetGrid() {
		for (int i = 0; i < mGrids.size(); i++) {
			View grid = mGrids.get(i);
			FileTypeGroup group = (FileTypeGroup) grid.getTag();
			// The tag's group object is changed in place, so the zero persists for later
			// refreshes.
			group.mCount=0;
			TextView tv = (TextView) grid.findViewById(R.id.filemanager_item_icon);
			String text = group.mName + "(" + group.mCount + ")";
			tv.setText(text);
		}
	}

	public void addFile(XLFile file) {
		for (int i = 0; i < mGrids.size(); i++) {
			View grid = mGrids.get(i);
			FileTypeGroup group = (FileTypeGroup) grid.getTag();
			// Increments every tile whose type equals the file's type.
			if (group.mType.equals(file.mType)) {
				group.mCount++;

			}
		}
	}

	public void subtractFile(XLFile file) {
		for (int i = 0; i < mGrids.size(); i++) {
			View grid = mGrids.get(i);
			FileTypeGroup group = (FileTypeGroup) grid.getTag();
			if (group.mType.equals(file.mType)) {
				// The count is not held at zero, so it can go negative.
				group.mCount--;

			}
		}
	}

	public interface OnScanChangeListener {
		public void onScanStart();

		public void onScanning();

		public void onScanEnd();

	}

}
