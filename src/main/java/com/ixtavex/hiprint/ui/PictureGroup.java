package com.ixtavex.hiprint.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvinia.util.FileInfoUtils;

import com.ixtavex.downloadprovider.androidutil.DipPixelUtil;
import com.ixtavex.downloadprovider.androidutil.HandlerUtil;
import com.ixtavex.downloadprovider.filemanager.model.FileManagerUtil;
import com.ixtavex.downloadprovider.filemanager.model.XLFile;
import com.ixtavex.downloadprovider.util.FileIconLoader;
import com.ixtavex.hiprint.FileOperationHelper;
import com.ixtavex.hiprint.R;
import com.ixtavex.hiprint.UDiskConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class PictureGroup extends LinearLayout{
	private static final String TAG = PictureGroup.class.getSimpleName();
    
	/**
	 * Message id that MyMessageListener answers by rebinding the grid cells.
	 */
	public static final int MSG_NOTIFY_DATA_SET_CHANGED = HandlerUtil.generateId();
    
    private GroupAdapter mAdapter;
    
    private Context mContext;
    private GridView mGridView;
    private TextView mDateView;
    /**
     * Side length in pixels of each square cell; stays 0 until initScreenWidth runs.
     */
    private int mGridWidth;
    /**
     * The group's own copy of its files; the adapter, the click handler and the date heading all
     * read it by position.
     */
    private List<XLFile> mDatas = new ArrayList<XLFile>();
    
    private HandlerUtil.StaticHandler mHandler;
    
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions mLoaderOptions;
    
    private int mMode = IFileExplorer.MODE_NORMAL;
    private boolean mFling;
   
    
    public PictureGroup(Context context) {
		super(context);
		initView(context);
	}
	
	public PictureGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	/**
	 * Copies rather than keeps the caller's list, so later changes to that list don't reach the
	 * grid until setPictures is called again; an empty list clears the grid but leaves the
	 * previous date heading in place.
	 */
	public void setPictures(List<XLFile> list){
		mDatas.clear();
		mDatas.addAll(list);
		notifyDataSetChanged();
	}
	
	public void setFling(boolean bFling){
		mFling = bFling;
	}
	
	public void setDate(String strDate){
		mDateView.setText(strDate);
	}
	
	/**
	 * Taps follow the new mode at once, but the cells' selection marks change only at the next
	 * rebind, which this method does not trigger.
	 */
	public void setMode(int mode) {
        mMode = mode;
    }

    public void selectAll() {
        FileManagerUtil.selectAll(mDatas);
        notifyDataSetChanged();
    }
    
    public void unselectAll() {
        FileManagerUtil.unselectAll(mDatas);
        notifyDataSetChanged();
    }
	
	/**
	 * Selection changes and new pictures pass through here so that the heading and every cell are
	 * refreshed together.
	 */
	private void notifyDataSetChanged(){
		Log.d(TAG, "notifyDataSetChanged()");
		// The group's date is taken from its first picture
		if (!mDatas.isEmpty()) {
			XLFile item = mDatas.get(0);
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(item.mLastModify);
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			// Calendar.MONTH counts from 0, hence the + 1 below; month index 0 shows as 1, and the
			// parts are not zero-padded.
			int month = calendar.get(Calendar.MONTH);
			int year = calendar.get(Calendar.YEAR);
			// Joins year, month and day with a full-width dash character, not an ASCII hyphen.
			String strDate = new StringBuilder(String.valueOf(year)).append("－").append(month + 1).append("－").append(day).toString();
			setDate(strDate);
		}
		mAdapter.notifyDataSetChanged();
	}
	
	private void initView(Context context) {
	    mContext = context;
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates picture_group into this layout itself, so the grid and date views must exist in
        // that layout under the ids looked up below.
        inflater.inflate(R.layout.picture_group, this);
        
        mGridView = (GridView) findViewById(R.id.group_view);
        mDateView = (TextView) findViewById(R.id.group_date);
        mAdapter = new GroupAdapter();
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(new ItemClickListener());
        // Pauses image loading while the grid scrolls and while it flings, and resumes when it
        // stops.
        mGridView.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true));
        mHandler = new HandlerUtil.StaticHandler(new MyMessageListener());
        initImageLoader();
    }
	
	private void initImageLoader(){
		// One placeholder covers loading, an empty URI and failure; results are cached in memory
		// and on disk, EXIF orientation is applied, and RGB_565 uses 2 bytes per pixel instead of
		// the 4 of ARGB_8888.
		mLoaderOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.filemanager_photo_default)
				.showImageForEmptyUri(R.drawable.filemanager_photo_default)
				.showImageOnFail(R.drawable.filemanager_photo_default)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}
	
	/**
	 * Reserves 24 dp of horizontal spacing and splits the rest into three equal cells; for
	 * example, a 1080-pixel width with dip2px giving 72 yields (1080 - 72) / 3 = 336 pixels. Must
	 * run before the first cells are built, because a cell's size is fixed when it is created and
	 * recycled cells keep it.
	 */
	public void initScreenWidth(int screenWith) {
        mGridWidth = (screenWith - DipPixelUtil.dip2px(getContext(), 24.0F)) / 3;
    }
	
	private class ItemClickListener implements AdapterView.OnItemClickListener {
        
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // In normal mode a tap opens the picture viewer over the whole group at the tapped
            // position; in any other mode it flips that file's selection and rebinds so the mark
            // updates.
            if (mMode == IFileExplorer.MODE_NORMAL) {
                FileOperationHelper.openPicture(mDatas, position);
            } else {
                XLFile item = mDatas.get(position);
                FileManagerUtil.changeSelectState(item);
                notifyDataSetChanged();
            }
        }
	}
	
	private class GroupAdapter extends BaseAdapter {
        private FileIconLoader iconloader = new FileIconLoader();
        private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New cells get the square size and a ViewHolder stored as their tag; recycled cells
            // reuse their holder, so the lookups by id happen once per cell.
            if (convertView == null) {
                holder = new ViewHolder();
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.fileexplorer_type_grid_item, null);
                AbsListView.LayoutParams param = new AbsListView.LayoutParams(mGridWidth, mGridWidth);
                convertView.setLayoutParams(param);
                holder.iconview = (ImageView) convertView.findViewById(R.id.fileexplorer_grid_item_icon);
                holder.operationView = (ImageView) convertView.findViewById(R.id.fileexplorer_grid_item_operatinobtn);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            updateView(position, holder);
            return convertView;
        }

        private void updateView(int position, ViewHolder holder) {
            updateIcons(holder.iconview, mDatas.get(position));
            // Normal mode hides the selection mark; other modes show it as checked or unchecked
            // from the file's selected flag.
            if (mMode == IFileExplorer.MODE_NORMAL) {
                holder.operationView.setVisibility(View.GONE);
                holder.operationView.setSelected(false);
            } else {
                holder.operationView.setVisibility(View.VISIBLE);
                XLFile info = mDatas.get(position);
                holder.operationView.setSelected(info.selected);
            }
        }

        private void updateIcons(ImageView iconview, XLFile item) {
            // The ImageView's tag remembers which file it last showed, so rebinding the same file,
            // as after a selection toggle, doesn't start another load; equality comes from
            // XLFile.equals.
            if (!item.equals(iconview.getTag())) {
            	String uri;
            	// Location 1 is fetched from UDiskConfig.Host with the path URI-encoded; any other
            	// location is read from local storage by file path.
            	if(item.mLocation == 1) {
            		uri = FileInfoUtils.encodeUri(UDiskConfig.Host + item.mPath);
            	} else {
            		uri = "file://" + item.mPath;
            	}
                imageLoader.displayImage(uri, iconview, mLoaderOptions, null);
                iconview.setTag(item);
            }
        }

    }
	
	// ViewHolder 结构
    private static class ViewHolder {
        ImageView iconview;
        ImageView operationView;
    }
    
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Static and synchronized, so the URIs already faded in are shared across all groups and
         * kept across adapter rebuilds; the list only grows.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        /**
         * Fades an image in over 500 ms the first time its URI finishes loading; later loads of
         * the same URI are not animated.
         */
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
    
    private class MyMessageListener implements HandlerUtil.MessageListener{

        @Override
        public void handleMessage(Message msg) {
            // Other message ids are ignored.
            if (msg.what == MSG_NOTIFY_DATA_SET_CHANGED) {
                mAdapter.notifyDataSetChanged();
            }
        }
        
    }
}
