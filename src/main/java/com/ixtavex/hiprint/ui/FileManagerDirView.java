/*
 * Shows a scrollable list of files and folders from one of two sources, local storage (location 0)
 * or a remote disk listed through FileOperationHelper (location 1), and lets the user browse,
 * select and open entries. Each source keeps its own BrowserStack of visited paths. setLocation
 * picks that stack, seeds it with a root when it is empty, and calls fillDataToList, which lists
 * the top path on a worker thread and posts the result to mHandler. MyMessageListener drops
 * results whose location or path no longer match, otherwise stores them in mFileList and refreshes
 * the adapter and the state listener. init must run first, because it creates mHandler and the
 * adapter. mState decides what clicks do and where check marks appear.
 */
package com.ixtavex.hiprint.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtavex.downloadprovider.androidutil.DipPixelUtil;
import com.ixtavex.downloadprovider.androidutil.GlobalImageLRUCacher.DecodeBitmapCallBack;
import com.ixtavex.downloadprovider.androidutil.HandlerUtil;
import com.ixtavex.downloadprovider.androidutil.HandlerUtil.MessageListener;
import com.ixtavex.downloadprovider.androidutil.HandlerUtil.StaticHandler;
import com.ixtavex.downloadprovider.androidutil.SDCardUtil;
import com.ixtavex.downloadprovider.androidutil.XLLog;
import com.ixtavex.downloadprovider.commonutil.ConvertUtil;
import com.ixtavex.downloadprovider.filemanager.XLFileTypeUtil;
import com.ixtavex.downloadprovider.filemanager.XLFileTypeUtil.EFileCategoryType;
import com.ixtavex.downloadprovider.filemanager.loader.FileByTypeLoader;
import com.ixtavex.downloadprovider.filemanager.loader.IItemLoader;
import com.ixtavex.downloadprovider.filemanager.model.FileManagerUtil;
import com.ixtavex.downloadprovider.filemanager.model.XLDir;
import com.ixtavex.downloadprovider.filemanager.model.XLFile;
import com.ixtavex.downloadprovider.util.FileIconLoader;
import com.ixtavex.hiprint.BrothersApplication;
import com.ixtavex.hiprint.FileOperationHelper;
import com.ixtavex.hiprint.FileOperationHelper.DownloadListener;
import com.ixtavex.hiprint.MusicPlayerProxy;
import com.ixtavex.hiprint.R;
import com.ixtavex.hiprint.UDiskConfig;
import com.ixtavex.hiprint.UDiskConfig.OnGetStorageInfoListener;
import com.ixtavex.hiprint.UDiskConfig.UdiskStorageInfo;
import com.ixtavex.hiprint.ui.dialog.ProgressDialog;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileManagerDirView extends ListView implements OnItemClickListener,OnItemLongClickListener,IFileExplorer
{
	/**
	 * One visited directory: its path and the list position to restore when the user comes back to
	 * it.
	 */
	private static class BrowserRecord
	{
		public String mPath;
		public int mSelection;
	}
	
	/**
	 * An ordered list used as a stack. The last element is the directory on screen and the first
	 * is the root that browsing started from.
	 */
	private static class BrowserStack
	{
		private final ArrayList<BrowserRecord> mBrowserStackTrace = new ArrayList<BrowserRecord>();
		
		/**
		 * Inserts at a given index instead of pushing; ArrayList.add throws
		 * IndexOutOfBoundsException when index lies outside 0..size.
		 */
		private void addBrowserRecord(String path, int selection,int index)
		{
			BrowserRecord br = new BrowserRecord();
			br.mPath = path;
			br.mSelection = selection;
			mBrowserStackTrace.add(index, br);
		}

		public void addBrowserRecord(String path, int selection)
		{
			BrowserRecord br = new BrowserRecord();
			br.mPath = path;
			br.mSelection = selection;
			mBrowserStackTrace.add(br);
		}

		/**
		 * Pops the top record, or returns null when the history is empty, so callers must check
		 * for null.
		 */
		private BrowserRecord removeLastBrowserRecord()
		{
			return mBrowserStackTrace.size() > 0 ? mBrowserStackTrace.remove(mBrowserStackTrace.size() - 1) : null;
		}

		/**
		 * Overwrites the saved position of the current top record and does nothing when empty.
		 * gotoSubPatg calls it before pushing, so that going back restores the old scroll
		 * position.
		 */
		private void saveCurrentRecodeStatu(int selection)
		{
			if(mBrowserStackTrace.size() > 0)
				mBrowserStackTrace.get(mBrowserStackTrace.size() - 1).mSelection = selection;
		}

		private BrowserRecord getLastBrowserRecord()
		{
			return mBrowserStackTrace.size() > 0 ? mBrowserStackTrace.get(mBrowserStackTrace.size() - 1) : null;
		}

		/**
		 * Returns the top path with a trailing separator, adding one when missing:
		 * "/sdcard/Download" becomes "/sdcard/Download/". Returns null when empty. The listing and
		 * the stale-result check both compare against this normalized form.
		 */
		private String getLastBrowserRecordPath()
		{
			String ret = null;
			BrowserRecord rec;
			
			if(mBrowserStackTrace.size() > 0)
				if((rec = mBrowserStackTrace.get(mBrowserStackTrace.size() - 1)) != null)
					ret = rec.mPath.endsWith(File.separator) ? rec.mPath : rec.mPath + File.separator;
			return ret;
		}

		public void clearAllBrowserRecord()
		{
			mBrowserStackTrace.clear();
		}
		
		public int size()
		{
			return mBrowserStackTrace.size();
		}
		
		/**
		 * Hands out the backing list itself, so a caller that changes it changes the history.
		 */
		public ArrayList<BrowserRecord> getTrace()
		{
			return mBrowserStackTrace;
		}
	}
	
	private Onload mOnLoad;

	/**
	 * Entries currently shown. It is assigned only by MyMessageListener on the handler thread and
	 * stays null until the first listing arrives.
	 */
	private List<XLFile> mFileList;

	private MyFileAdaper mAdapter;

	
	private final String TAG = getClass().getSimpleName();
	
	/**
	 * Display mode: 1 after switchMode(MODE_NORMAL) and 3 after switchMode(MODE_EDIT);
	 * setCanEditable may also set 2. Clicks and check marks branch on this value.
	 */
	private int mState = 1;
	
	private OnDirViewStateChangeListener mOnDirViewStateChangeListener;

    private OnFileItemClickListener     mOnFileItemClickListener;

    private String mPrimarySdcard;
    
    private String mSavedSdcard;

    private String mSDCardName;
    
    /**
     * Pseudo path for the page that lists the SD card roots themselves; getFileDatabyRootPath
     * recognizes it by prefix instead of reading a real folder.
     */
    public static final String mMultSDCardFlag = "/multisdcard/";
    
    /**
     * A second sentinel root, accepted by setRootPath and recognized by isSdCardPage.
     */
    public static final String mMultSDCardChooserFlag = "#*sdcard.choose@!~";
	
    private boolean mJustShowDir = false; //是否只显示文件夹
    
    /**
     * 0 means local files and 1 means the remote listing; it selects both the history stack and
     * the listing call.
     */
    private int mLocation = 0;
    
    private MyMessageListener mMessageListener = new MyMessageListener();
    
    private HandlerUtil.StaticHandler mHandler;
    
    /**
     * Message ids come from HandlerUtil.generateId so that they do not collide with the loader
     * message handled in the same listener.
     */
    private static final int MSG_LOAD_FILELIST = HandlerUtil.generateId();
    private static final int MSG_NOTIFY_DATA_SET_CHANGED = HandlerUtil.generateId();
    
    private String mRootPath;
    
    /**
     * Separate histories let each source keep its place across location switches.
     * mBrowserStackTrace points at one of them and stays null until setLocation runs.
     */
    private BrowserStack mLocalStackTrace = new BrowserStack();
    private BrowserStack mUdiskStackTrace = new BrowserStack();
    private BrowserStack mBrowserStackTrace;
    
    private Context mContext;
    
    /**
     * Each constructor caches the SD card roots; init must still be called before the list is
     * used.
     */
    public FileManagerDirView(Context context)
    {
        super(context);
        mContext = context;
        initSdcardStr();
    }

    public FileManagerDirView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mContext = context;
        initSdcardStr();
    }

    public FileManagerDirView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        mContext = context;
        initSdcardStr();
    }

    public void setSDCardName(String name) {
    	mSDCardName = name;
    }
    
    public void setOnFileItemClickListener(OnFileItemClickListener itemClickListener) {
    	mOnFileItemClickListener = itemClickListener;
    }
    
    public void setOnDirViewStateChangeListener(OnDirViewStateChangeListener onDirViewStateChangeListener)
    {
        mOnDirViewStateChangeListener = onDirViewStateChangeListener;
    }
    
	public void setOnloadListener(Onload l)
	{
		mOnLoad = l;
	}
    
    /**
     * Pushes rootPath onto the current stack. When the chooser flag string ends with rootPath, the
     * chooser sentinel is pushed instead.
     */
    public void setRootPath(String rootPath)
    {
    	XLLog.log(TAG,"setRootPath:" + rootPath);
    	if(FileManagerDirView.mMultSDCardChooserFlag.endsWith(rootPath)){
    		setRootPathToSDCardChooser();
    	}
    	else 
    		addBrowserRecord(rootPath, 0);
    }

    /**
     * Rebuilds the history for a full path: first the SD root, then one record per deeper folder.
     * With a primary root of "/sdcard/", the path "/sdcard/a/b" becomes "/sdcard/a/b/", "/sdcard/"
     * is pushed, "a/b/" remains, and then "/sdcard/a/" and "/sdcard/a/b/" are pushed. The path
     * must begin with the root that was chosen.
     */
    public void setCurrentPath(String path) {
    	if(!path.endsWith(File.separator)){
    		path = path + File.separator;
    	}
    	StringBuffer sb = new StringBuffer();
    	if(FileManagerUtil.isPrimary(path)){
    		addBrowserRecord(mPrimarySdcard, 0);
    		path = path.substring(mPrimarySdcard.length());
    		sb.append(mPrimarySdcard);;
    	}
    	else{
    		addBrowserRecord(mSavedSdcard, 0);
    		path =path.substring(mSavedSdcard.length());
    		sb.append(mSavedSdcard);
    	}
    	// Each pass consumes one segment up to the next separator. Because a trailing separator
    	// was added, the loop ends exactly when every segment has been pushed.
    	while(true){
    		int index = path.indexOf(File.separator);
    		if(index == -1) {
    			break;
    		}
    		String name = path.substring(0,index+1);
    		path=  path.substring(index+1);
    		sb.append(name);
    		addBrowserRecord(sb.toString(), 0);
    	}
    }
    
    public void setJustShowDir(boolean flag) {
    	mJustShowDir = flag;
    }
    
    public void setRootPathToSDCardChooser(){
    	addBrowserRecord(FileManagerDirView.mMultSDCardChooserFlag, 0);
    }
    
    /**
     * Redraws the rows, then reports mode, top path and list to the state listener. The report is
     * skipped when there is no history.
     */
    public void refreshFileListView()
	{
		notifyDataSetChanged();
		String path = getLastBrowserRecordPath();
		System.out.println("last path:" + path);
		if (mOnDirViewStateChangeListener != null && path != null)
			mOnDirViewStateChangeListener.onChange(mState, path,mFileList);
	}
    
    /**
     * Scrolls to the first entry whose getDirPath equals pathname and does nothing when no entry
     * matches.
     */
    public void setSelection(String pathname){
    	int position = -1;
    	for(int i=0;i<mFileList.size();i++){
			XLFile file = mFileList.get(i);
			if(pathname.equals(file.getDirPath())){
				position  = i;
				break;
			}
		}
		if(position!=-1)
			setSelection(position);
    }
    
	/**
	 * Location and path are captured on the calling thread, so the worker and the later stale
	 * check refer to this request even if the user moves on. begin is called here; end is called
	 * for each message the listener receives.
	 */
	public void fillDataToList()
    {
		final int location = mLocation;
		final String curPath = mBrowserStackTrace.getLastBrowserRecordPath();
		System.out.println("mana curpath:" + curPath);
		if(mBrowserStackTrace.size() > 1){
			
		}
		
		if(mOnLoad != null)
			mOnLoad.begin();
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<XLFile> list = null;
				// Location 0 reads the local filesystem. Location 1 asks the remote listing, and a
				// null remote result becomes an empty list, so the folder shows as empty.
				if(location == 0) {
					list = getFileDatabyRootPath(curPath);
				} else if(location == 1) {
					System.out.println("liu cur:" + curPath);
					list = FileOperationHelper.listUdiskDirByWiFi(curPath, mJustShowDir);
					if(list == null) {
						list = new ArrayList<XLFile>();
					}
				}
				
				if(list != null) {
					sortFileList(list);
					
					// The result carries its location and path so that the handler can tell
					// whether it is still current.
					LoadResult r = new LoadResult();
					r.location = location;
					r.path = curPath;
					r.list = list;
					
					mHandler.obtainMessage(MSG_LOAD_FILELIST, 0, 0, r).sendToTarget();
				} else {
					mHandler.obtainMessage(MSG_LOAD_FILELIST, Integer.valueOf(1)).sendToTarget();
				}
				
			}
		}).start();
    }
	
	private class LoadResult {
		List<XLFile> list;
		int location;
		String path;
	}

	public void notifyDataSetChanged()
	{
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Must run before setLocation or any listing, because fillDataToList posts to mHandler and
	 * notifyDataSetChanged uses mAdapter.
	 */
	public void init()
    {
		mHandler = new StaticHandler(mMessageListener);
		
		initSdcardStr();
		mAdapter = new MyFileAdaper();
        setAdapter(mAdapter);
        setOnItemClickListener(this);
        setOnItemLongClickListener(this);
    }
    
    public final class ViewHolder
    {
        public ImageView mFileIcon;
        public TextView mFileName;
        public TextView mFileSize;
        public TextView mFileDate;
        public TextView mSelectedButton;
    }

    /**
     * Binds rows from mFileList. curLocation records the location of the last SD root row bound,
     * and remote capacity callbacks write their text only while it is still 1.
     */
    public class MyFileAdaper extends BaseAdapter
    {
        private LayoutInflater layoutInflater;
        private int curLocation;
        private FileIconLoader mIconLoader = new FileIconLoader();
        private int photoWidth ;
        private int photoHeight ;
        public MyFileAdaper()
        {
        	curLocation = 0;
            layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Thumbnail size in pixels, converted from dp for the current screen density.
            photoWidth =DipPixelUtil.dip2px(getContext(),50F);
            photoHeight =DipPixelUtil.dip2px(getContext(),48F);
        }

        @Override
        public int getCount()
        {
            // Reports zero rows while mFileList is null, so the list can be attached before the
            // first load.
            return mFileList == null ? 0 : mFileList.size();
        }

        @Override
        public Object getItem(int position)
        {
            return mFileList.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder = null;
            if (convertView == null)
            {
                convertView = layoutInflater.inflate(R.layout.file_item, null);
                holder = new ViewHolder();
                holder.mFileIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
                holder.mFileName = (TextView) convertView.findViewById(R.id.tv_file_name);
                holder.mFileSize = (TextView) convertView.findViewById(R.id.tv_file_size);
                holder.mFileDate = (TextView) convertView.findViewById(R.id.tv_file_date);
                holder.mSelectedButton = (TextView) convertView.findViewById(R.id.cb_file);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }
            
            // The upper-entry label is not kept in the holder, so it is looked up on every bind.
            TextView upperText = (TextView) convertView.findViewById(R.id.tv_upper_name);
            
            final XLFile item = (XLFile) getItem(position);
            
            
            EFileCategoryType type = item.mType;
            // The upper entry shows only its label and an up icon; every other field is hidden.
            if (type == EFileCategoryType.E_XLFILE_UPPER)
            {
            	upperText.setVisibility(View.VISIBLE);
            	holder.mFileName.setVisibility(View.GONE);
        		holder.mFileDate.setVisibility(View.GONE);
        		
            	upperText.setText(item.mPath);
            	holder.mFileIcon.setImageResource(R.drawable.file_manage_up);
                holder.mFileName.setText(item.mPath);
                holder.mSelectedButton.setVisibility(View.GONE);
                holder.mFileDate.setVisibility(View.GONE);
                holder.mFileSize.setVisibility(View.GONE);
            }
            else
            {
            	upperText.setVisibility(View.GONE);
            	holder.mFileName.setVisibility(View.VISIBLE);
            	holder.mSelectedButton.setVisibility(View.VISIBLE);
            	holder.mFileDate.setVisibility(View.VISIBLE);
            	holder.mFileSize.setVisibility(View.VISIBLE);
            	// loadThumbnail returns a bitmap it already has, or null. In that case it may call
            	// back later with the ImageView passed as flag, and the callback posts to the view
            	// so that the bitmap is set on the UI thread.
            	Bitmap bmp = mIconLoader.loadThumbnail(getContext(), item,new DecodeBitmapCallBack() {
   					@Override
   					public void callback(final Bitmap bmp, final Object flag) {
   						if(bmp != null){
   							FileManagerDirView.this.post(new Runnable() {
								
								@Override
								public void run() {
	   								ImageView iv = (ImageView)flag;
	   								iv.setImageBitmap(bmp);
								}
							});
   						}
   					}
   				}, holder.mFileIcon,photoWidth,photoHeight);
            	if(bmp != null){
            		holder.mFileIcon.setImageBitmap(bmp);
            	}
            	else {
            		int iconId = XLFileTypeUtil.getFileLogo(item);
                    holder.mFileIcon.setImageResource(iconId);
            	}
                String name;
                // SD roots are shown under localized names instead of their folder names.
                if(mPrimarySdcard.equals(item.mPath)){
                	name = mContext.getString(R.string.primary_sdcard_name);
                }
                else if (mSavedSdcard.equals(item.mPath)){
                	name = mContext.getString(R.string.saved_sdcard_name);
                }
                else{
                	name= item.getName();
                }
                holder.mFileName.setText(name);
                
                holder.mFileDate.setText(item.getLastModified("yyyy-MM-dd"));

                // Files show their size converted by ConvertUtil with two decimals.
                if (!item.isDir())
                {
    				holder.mFileSize.setVisibility(View.VISIBLE);
                	String fileSizeStr = ConvertUtil.convertFileSize(item.mSize,2);
        			holder.mFileSize.setText(fileSizeStr);
                }
                else
                {
                	XLDir dir = (XLDir)item;
                	String path = dir.getDirPath();
                	System.out.println("liu path2:" + path);
                	// SD root rows show capacity in place of the date.
                	if(dir.mIsSDCardPath){
                		//显示sdcard的容量大小
    					holder.mFileSize.setVisibility(View.VISIBLE);
    					if(dir.mLocation == 0){
    						curLocation = 0;
    						// Local capacity is read synchronously while the row is bound.
    						long total = SDCardUtil.getTotalSizeOf(path);
    						long available = SDCardUtil.getAvailableSizeOf(path);
    						String size = mContext.getString(R.string.main_capacity_total) +ConvertUtil.convertFileSize(total,2)+" , "+mContext.getString(R.string.main_capacity_free)+ConvertUtil.convertFileSize(available,2);
    						holder.mFileSize.setText(size);
    					}
    					else {
    						curLocation = 1;
    						final ViewHolder holder1 = holder;
    						// Remote capacity arrives asynchronously and is matched to this row by
    						// name, ignoring case. Bytes become GB through three divisions by
    						// 1024: a total of 2147483648 gives "2.00GB".
    						UDiskConfig.OnGetStorageInfoListener listener = new OnGetStorageInfoListener() {
    			                @Override
    			                public void onGetStorage(List<UdiskStorageInfo> storageList) {
    			                	if(storageList !=null && storageList.size() > 0){
    			                		for(UdiskStorageInfo info : storageList){
    			                			if(info.name.equalsIgnoreCase(item.getName())){
    			                				if(curLocation ==1){
    			                					holder1.mFileSize.setText(mContext.getString(R.string.main_capacity_total) +String.format("%.2f",info.total*1.0/1024/1024/1024)+"GB，"+mContext.getString(R.string.main_capacity_free)+String.format("%.2f",info.free*1.0/1024/1024/1024)+"GB");
    			                				}
    			                				break;
    			                			}
    			                		}
    			                	}
    			                }
    			            };
    			            UDiskConfig.getInstance().asynGetUdiskStorageList(listener);
    					}
    					holder.mFileDate.setVisibility(View.GONE);
                	}
                	else {
    					holder.mFileSize.setVisibility(View.GONE);
    					holder.mFileDate.setVisibility(View.VISIBLE);
    				}
                	
                }
                
                // In mode 3 every entry gets a check mark; in mode 2 only files do, since folders
                // there are for navigation.
                if(mState == 3 || (mState == 2 && !item.isDir()))
                {
                	holder.mSelectedButton.setVisibility(View.VISIBLE);
                	holder.mSelectedButton.setSelected(item.selected);
                } else 
            	{
                	holder.mSelectedButton.setVisibility(View.GONE);
           		}
            }
            return convertView;
        }
        
    }
    
	/**
	 * Acts only in mode 1. The upper entry is not consumed, folders are consumed with no action,
	 * and files go to longclick.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		boolean ret = false;
		if (mState == 1){
			final XLFile item = mFileList.get(position);
			ret = true;

	        if(item.mType == XLFileTypeUtil.EFileCategoryType.E_XLFILE_UPPER)
	        	ret=false;
	        else if (item.isDir())
	        	ret = true;
	        else{
	        	ret = true;
	        	longclick(item);
	        }
		}
		return ret;
	}


	/**
	 * Only videos have a long-press action.
	 */
	private void longclick(XLFile item) {
		//如果是视频
		if(item.mType ==EFileCategoryType.E_VIDEO_CATEGORY){
			longclickVideo(item);
		}
	}


	private void longclickVideo(XLFile item) {
		String filePath = item.mPath;
		if(item.mLocation ==1){
			filePath = UDiskConfig.Host+filePath;
		}
		else {
			filePath = "file://"+filePath;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	intent.putExtra("oneshot", 0);
    	intent.putExtra("configchange", 0);
    	Uri uri  = Uri.parse(filePath);
    	intent.setDataAndType(uri, "video/*");
        mContext.startActivity(intent);
	}


	/**
	 * An OnFileItemClickListener that returns true consumes the click; otherwise handling depends
	 * on mState.
	 */
	@Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
	    if (mOnFileItemClickListener != null && mOnFileItemClickListener.onFileClick(position))
	    {
	        return;
	    }
	    else 
	    {
	    	System.out.println("onclick filedir");
	    	final XLFile item = mFileList.get(position);
	    	
			// Mode 3 only toggles selection, for every entry except the upper one, and never
			// navigates.
			if (mState == 3) {
				if(item.mType != XLFileTypeUtil.EFileCategoryType.E_XLFILE_UPPER)
				{
					item.selected = !item.selected;
					refreshFileListView();
				}
			}
			else if(mState == 2){
				if (item.mType == XLFileTypeUtil.EFileCategoryType.E_XLFILE_UPPER) {
					toUpperPath();
				}
				else if (item.isDir()){
					gotoSubPatg(item);
				}
				else {
					item.selected = !item.selected;
					refreshFileListView();
				}
			}
			else {
		        if (item.mType == XLFileTypeUtil.EFileCategoryType.E_XLFILE_UPPER)
		        {
		        	toUpperPath();
		        }
		        else if (item.isDir())
		        {
		        	gotoSubPatg(item);
		        }
		        else
		        {
		            //细分文件类型，进行打开特别的处理
		        	openFile(item);
		        }
			}
		}
    }


    /**
     * Pictures open as a gallery of every picture in the current list. For [dir, a.jpg, b.txt,
     * c.jpg], clicking c.jpg gives the gallery [a.jpg, c.jpg] and index 1. Music goes to
     * openMusic. Any other file is opened directly, and when that returns false it is first
     * downloaded into the cache behind a progress dialog.
     */
    private void openFile(final XLFile item) {
    	if(item.mType == EFileCategoryType.E_PICTURE_CATEGORY){
    		List<XLFile> fileList = new ArrayList<XLFile>();
    		int index = -1;
    		for(int i=0;i<mFileList.size();i++)
    		{
    			XLFile file = mFileList.get(i);
    			if(file.mType == EFileCategoryType.E_PICTURE_CATEGORY){
    				// The index == -1 test keeps the first matching position.
    				if(index == -1  && file.equals(item)) {
    					index = fileList.size();
    				}
    				fileList.add(file);
    			}
    		}
    		FileOperationHelper.openPicture(fileList,index);
    		return;
    	}
    	else if(item.mType == EFileCategoryType.E_MUSIC_CATEGORY)
    	{
    		openMusic(item);
    		return;
    	}
    	boolean b = FileOperationHelper.openFile(item);
    	System.out.println("openfile2 ok:" + b);
    	// The dialog's cancel button sets mCancelCache, which onProgressChange returns to the
    	// download.
    	if(!b) {
    		final ProgressDialog d = new ProgressDialog(mContext);
    		d.setProgress(0);
			d.setMessage(mContext.getString(R.string.fileexplore_loading_file));
    		d.setLeftBtn(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mCancelCache = true;
				}
			});
    		doDownload(item, d);
    		d.show();
    	}
	}
    
    /**
     * Track to play once the music list for its location has loaded.
     */
    private XLFile mPlayFile;
    
    /**
     * When the player's list belongs to another location, a FileByTypeLoader reports to mHandler,
     * and the listener installs the new list and plays mPlayFile again. In either case the music
     * tab is opened and playback starts at once.
     */
    public void openMusic(XLFile selFile) {
    	MusicPlayerProxy proxy = MusicPlayerProxy.getInstance();
    	proxy.init();
    	
    	int playLocation = proxy.getPlayListLocation();
    	
    	if(playLocation != selFile.mLocation){
    		mPlayFile = selFile;
    		FileByTypeLoader loader = new FileByTypeLoader(EFileCategoryType.E_MUSIC_CATEGORY);
    		loader.setLocation(selFile.mLocation);
    		loader.loadItems(mHandler);
    	}
    	
    	Intent intent = new Intent(mContext, MainTabsPager.class);
    	intent.putExtra(MainTabsPager.EXTRA_MESSAGE , MainTabsPager.type2index(selFile.mType));
    	intent.putExtra(MainTabsPager.EXTRA_SEL_NAME, selFile.getName());
    	intent.putExtra(MainTabsPager.EXTRA_LOCATION, selFile.mLocation);
        mContext.startActivity(intent);
		
		proxy.playFile(selFile);
	}

    private boolean mCancelCache;
	/**
	 * Saves into the cache directory under the item's own name, creating that directory with
	 * mkdir, which makes only the last level. Download callbacks are moved onto mHandler before
	 * they touch the dialog.
	 */
	private void doDownload(final XLFile item, final ProgressDialog d) {
		final long total = item.mSize;
		mCancelCache = false;
		System.out.println("dw filename:" + item.getName());
		File path = new File(UDiskConfig.getInstance().getCachePath());
		if(!path.exists()) {
			path.mkdir();
		}
		final File dstFile = new File(UDiskConfig.getInstance().getCachePath(),item.getName());
		FileOperationHelper.getInstance().doDownload(item, dstFile.getPath(), new DownloadListener() {
			
			@Override
			public int onFinished(final int err) {
				// On error code 0 the cached copy is opened with the item's type; any other code
				// shows a long toast.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						d.dismiss();
						if(err == 0) {
							FileOperationHelper.openFile(dstFile.getPath(), item.mType);
						}
						else {
							Toast.makeText(mContext, "缓冲失败", Toast.LENGTH_LONG).show();
						}
					}
				});
				return 0;
			}
			
			@Override
			public boolean onProgressChange(long cur) {
				// cur is a long, so 100 * cur is computed in long before dividing: cur 512 and
				// total 2048 give 25.
				final int progress = (int)(100 * cur / total);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						d.setProgress(progress);
					}
				});
				// Returning true asks the download to stop. The flag is set by the dialog's cancel
				// button and cleared when the next download starts.
				return mCancelCache;
			}
		});
	}
    
	public List<XLFile> getData()
	{
	    return mFileList;
	}
	
	/**
	 * Does nothing at the root record. Otherwise it pops, relists, and scrolls to the position
	 * saved in the record that is now on top.
	 */
	public void toUpperPath() {
		if(mBrowserStackTrace.size() > 1)
		{
			removeLastBrowserRecord();

			fillDataToList();
			System.out.println("upper :" + getLastBrowserRecord().mSelection);
			setSelection(getLastBrowserRecord().mSelection);
		}
	}
	
	public void setLimitPath(String rootPath)
	{
	}
	
	/**
	 * Returns the parent path with a trailing separator.
	 */
	public String getParent(File file)
	{
		String parent = file.getParent();
		if(!parent.endsWith(File.separator)) {
			parent += File.separator;
		}
		return parent;
	}
	

	/**
	 * Changes mode and redraws. Existing selections are kept.
	 */
	public void setCanEditable(int canEdit)
	{
		mState = canEdit;
		refreshFileListView();
	}
	
	/**
	 * Selects through FileManagerUtil without looking at mState, unlike selectAll().
	 */
	public void selectAll(boolean selectState)
	{
	    FileManagerUtil.selectAll(mFileList);
	    refreshFileListView();
	}
	
	public int getState() {
		return mState;
	}

	/**
	 * Pops until index pos is the top record. With four records and pos 1, two are popped. It then
	 * relists and restores that record's saved position.
	 */
	public void toUpperPath(int pos) {
		if(pos < 0 || pos >= mBrowserStackTrace.size()) {
			XLLog.log(TAG, "无效的SD卡浏览历史记录");
		}
		while(mBrowserStackTrace.size()-1 > pos) {
			removeLastBrowserRecord();
		}
		fillDataToList();
		setSelection(getLastBrowserRecord().mSelection);
	}

	/**
	 * Counts steps back from the top: with four records and i = 2, pos is 1, so two records are
	 * popped.
	 */
	public void toUpperPathByStep(int i) {
		toUpperPath(mBrowserStackTrace.size()-i-1);
	}

	/**
	 * Returns the raw top path, without the separator that getLastBrowserRecordPath adds.
	 */
	public String getCurrentPath() {
		return getLastBrowserRecord() != null ? getLastBrowserRecord().mPath : null;
	}

	public interface OnDirViewStateChangeListener {
		public void onChange(int state,String curPath, List<XLFile> list);
	}
	
	public interface OnFileItemClickListener
	{
	    /*
	     * @param index 当前item的索引
	     * @return true:已处理，不需后续处理；false:继续后续处理
	     */
	    boolean onFileClick(int index);
	    /*
	     * @param index 当前item的索引
	     */
	    boolean onFileLongClick(int index);
	}
	
	/**
	 * begin fires when a listing starts. end fires for each message MyMessageListener handles,
	 * including music loader messages.
	 */
	public interface Onload
	{
		void begin();
		void end();
	}
	
	
	/**
	 * Runs on mHandler and handles both music loader completion and directory listing results.
	 */
	private class MyMessageListener implements MessageListener
	{
		
		@Override
		public void handleMessage(Message msg) {
			
			if(mOnLoad != null) {
				mOnLoad.end();
			}
			if(msg.what == IItemLoader.MSG_LOAD_ITEM_COMPLETE)
			{
				// A non-empty music list replaces the playlist and plays the pending track. A null
				// list clears the pending track, and an empty list changes nothing.
				if(msg.obj != null) {
					List<XLFile> musicList = (List<XLFile>)msg.obj;
					if(musicList != null && musicList.size() > 0){
						MusicPlayerProxy.getInstance().setPlayList(musicList);
						if(mPlayFile != null){
							MusicPlayerProxy.getInstance().playFile(mPlayFile);
						}
					}
				} else {
					mPlayFile = null;
				}
			}
			if(msg.what == MSG_LOAD_FILELIST) {
				if(msg.arg1 == 0) {
					LoadResult r = (LoadResult)msg.obj;
					// Stale results are dropped. After opening "/a/" and then quickly "/a/b/", the
					// late "/a/" result no longer matches the top path "/a/b/" and is ignored.
					if(r.location != mLocation || !r.path.equals(mBrowserStackTrace.getLastBrowserRecordPath())) {
						//忽略旧的数据
						
						
					} else {
						mFileList = r.list;
						refreshFileListView();
					}
				} else {
					Toast.makeText(BrothersApplication.sApplication, "获取文件列表失败！", Toast.LENGTH_SHORT).show();
				}
			}
		}
		
	}


    /*
     * @brief 文件分类后进行排序
     */
    private void sortFileList(List<XLFile> list) {
        Collections.sort(list, FileComparator);
    }
    
    /**
     * Null items sort first. When either side is the upper entry the result is 1. Folders come
     * before files, and items of the same kind sort by name ignoring case: folder "b" comes before
     * file "A.txt", and "apple" comes before "Banana".
     */
    Comparator<XLFile> FileComparator = new Comparator<XLFile>(){

	    
		@Override
		public int compare(XLFile left, XLFile right) {
			if (left == null || right == null){
				if(left == null)
					return -1;
				return 1;
			}
			if ((left.mType == EFileCategoryType.E_XLFILE_UPPER || right.mType == EFileCategoryType.E_XLFILE_UPPER)){
				return 1;
			}
			else {
				boolean lDir = left.isDir();
				boolean rDir = right.isDir();
				if (lDir || rDir) {
					if (lDir == rDir){
				    	return left.getName().compareToIgnoreCase(right.getName());
					}
					if (!lDir && rDir)
						return 1;
					else
						return -1;
				}
			    return left.getName().compareToIgnoreCase(right.getName());
			}
		}
	};
	
	/**
	 * For the SD sentinel, it builds one folder entry per non-empty SD root, marked mIsSDCardPath
	 * so the row shows capacity. For a real path, it lists the children, skipping names that start
	 * with "." and keeping only folders when mJustShowDir is set. When listFiles returns null, the
	 * result is an empty list. The result is never null.
	 */
	private List<XLFile> getFileDatabyRootPath(String rootPath) {
		List<XLFile> fileItemList = new ArrayList<XLFile>();
		String lastPath = rootPath;
		if(lastPath != null && lastPath.startsWith("/multisdcard/")) {
			if(!TextUtils.isEmpty(mPrimarySdcard)) {
				XLDir dir = new XLDir();
				dir.mIsSDCardPath = true;
				dir.initByFilePath(mPrimarySdcard);
				fileItemList.add(dir);
			}
			if(!TextUtils.isEmpty(mSavedSdcard)) {
				XLDir dir = new XLDir();
				dir.mIsSDCardPath = true;
				dir.initByFilePath(mSavedSdcard);
				fileItemList.add(dir);
			}
		}
		else {
			final File fileRoot = new File(lastPath);
			FileFilter fileFilter = new FileFilter() {
				public boolean accept(File pathname) {
					boolean ret = !pathname.getName().startsWith(".");
					if(ret && mJustShowDir) {
						ret = pathname.isDirectory();
					}
					return ret;
				}
			};
			File[] files = fileRoot.listFiles(fileFilter);
			if (files != null)
			{
				for (File file : files)
				{
					XLFile pxlFile = null;
					if (file.isDirectory())
					{
						// Folders get the folder category; files get a category derived from their
						// name.
						pxlFile = new XLDir();
						pxlFile.mType = EFileCategoryType.E_XLDIR_CATEGORY;
					} else {
						pxlFile = new XLFile();
						pxlFile.mType = XLFileTypeUtil.getFileCategoryTypeByName(file.getName());
					}
					
					pxlFile.mLastModify = file.lastModified();
					pxlFile.mPath = file.getAbsolutePath();
					pxlFile.mSize = file.length();
					fileItemList.add(pxlFile);
				}
			}
		}
		return fileItemList;
	}
	
	/**
	 * Stores the current first visible position in the current record, then pushes the clicked
	 * folder. The new record starts with the clicked entry's index, which is found by name. That
	 * value is overwritten with the real scroll position if the user goes one level deeper. The
	 * new folder then loads and the list scrolls to its top.
	 */
	private void gotoSubPatg(XLFile item) {
		int pos =0;
		int oldPos = getFirstVisiblePosition();
		//保存当前列表的滚动位置
		saveCurrentRecodeStatu(oldPos);
		
		System.out.println("Upper folder:" + item.getName());
		for(int i=0;i<mFileList.size();i++){
			XLFile f = mFileList.get(i);
			if(item.getName().equals(f.getName())){
				System.out.println("Upper pos:" + i);
				pos = i;
				break;
			}
		}
		System.out.println("Upper pos2:" + pos);
		addBrowserRecord(item.mPath,pos);
		fillDataToList();
		setSelection(0);
	}
	
    /**
     * Builds a path for display. A null path gives an empty string, and the chooser sentinel gives
     * a fixed label. An SD root is replaced by "/" + its localized name + "/", so
     * "/storage/emulated/0/DCIM/" becomes "/N/DCIM/", where N is the primary_sdcard_name string.
     */
    public String changePathToName(String path) {
    	if(path == null ) {
    		return "";
    	}
    	if(path != null && path.startsWith(FileManagerDirView.mMultSDCardChooserFlag)){
    		return getContext().getString(R.string.sdcard_choose);
    	}
    	
		if(FileManagerUtil.isPrimary(path)){
			return path.replace(mPrimarySdcard, "/"+getContext().getString(R.string.primary_sdcard_name)+"/");
		}
		else {
			return path.replace(mSavedSdcard, "/"+getContext().getString(R.string.saved_sdcard_name)+"/");
		}
		
	}

	/**
	 * Caches both SD roots as strings by appending "" to them.
	 */
	private void initSdcardStr() {
		mPrimarySdcard = SDCardUtil.getPrimarySDCard()+"";
		mSavedSdcard = SDCardUtil.getSlaveSDCard()+"";
		Log.d(TAG, mPrimarySdcard+", "+mPrimarySdcard);
	}
	
	/**
	 * These helpers act on whichever stack setLocation last selected, so setLocation must have run
	 * first.
	 */
	private void addBrowserRecord(String path, int selection,int index) {
		mBrowserStackTrace.addBrowserRecord(path,selection,index);
	}
	public void addBrowserRecord(String path, int selection) {
		mBrowserStackTrace.addBrowserRecord(path,selection);
	}
	private BrowserRecord removeLastBrowserRecord() {
		return mBrowserStackTrace.removeLastBrowserRecord();
	}

	private void saveCurrentRecodeStatu(int selection) {
		mBrowserStackTrace.saveCurrentRecodeStatu(selection);
	}

	private BrowserRecord getLastBrowserRecord() {
		return mBrowserStackTrace.getLastBrowserRecord();
	}

	private String getLastBrowserRecordPath() {
		return mBrowserStackTrace.getLastBrowserRecordPath();
	}
	
	public void clearAllBrowserRecord() {
		mBrowserStackTrace.clearAllBrowserRecord();
	}

	/**
	 * Switches to the chosen source's history. An empty history is seeded with the remote mount
	 * path for location 1, or with the SD sentinel for any other location. The method then records
	 * mRootPath and starts a listing.
	 */
	@Override
	public void setLocation(int location) {
		mLocation = location;
		Log.d(TAG,"setLocation() " + location);
		if(location == 0) {
			mBrowserStackTrace = mLocalStackTrace;
		} else {
			mBrowserStackTrace = mUdiskStackTrace;
		}
		String uri = mBrowserStackTrace.getLastBrowserRecordPath();
		if(uri == null) {
			if(location == 1) {
				uri = UDiskConfig.getInstance().getWifiMountPath();
			} else {
				FileManagerUtil.getAllSdcard();
				uri = mMultSDCardFlag;
			}
			mBrowserStackTrace.addBrowserRecord(uri, 0);

		}
		mRootPath = uri;
		fillDataToList();
	}

	/**
	 * Strips the base path from uri. The base is the bottom record, or mRootPath when there is
	 * none, minus its last character: with base "/mnt/usb/", the uri "/mnt/usb/docs/a.pdf" becomes
	 * "/docs/a.pdf".
	 */
	public String getRelativePath(String uri) {
		List<BrowserRecord> list = getBrowserRecords();
		String path = mRootPath;
		if(!list.isEmpty()){
			path = list.get(0).mPath;
		}
		path = path.substring(0, path.length()-1);
		String result = uri.replaceFirst(path, "");
		// When the base belongs to the SD sentinel, strokePath also strips the SD root prefix.
		if(mMultSDCardFlag.contains(path)){
			result = strokePath(result);
		}
		return result;
	}

	/**
	 * For each SD root, tmp2 is the root without its last folder: "/storage/emulated/0/" gives
	 * "/storage/emulated". The first root whose tmp2 occurs in uri has that prefix removed from
	 * uri. Roots are expected to end with a separator.
	 */
	private String strokePath(String uri) {
		List<String> list = FileManagerUtil.getAllSdcard();
		for(int i=0;i<list.size();i++){
			String re = list.get(i);
			String tmp = re.substring(0, re.length()-1);
			String tmp2 = tmp.substring(0,tmp.lastIndexOf("/"));
			if(uri.contains(tmp2)){
				uri = uri.replace(re.substring(0,tmp2.length()), "");
				break;
			}
		}
		return uri;
	}


	public boolean isSdCardPage(){
		List<BrowserRecord> list = getBrowserRecords();
		String rootPath = "";
		if(!list.isEmpty()){
			rootPath = list.get(0).mPath;
		}
		// The bottom record is the multi-SD chooser when browsing started at its root.
		return mMultSDCardFlag.equals(rootPath) || mMultSDCardChooserFlag.equals(rootPath);
	}
	
	/**
	 * Builds a new list of selected entries, leaving out the upper entry.
	 */
	public List<XLFile> getSelectFiles(){
		List<XLFile> selected = new ArrayList<XLFile>();;
		for(XLFile item : mFileList)
		{
			if (item.selected && item.mType != XLFileTypeUtil.EFileCategoryType.E_XLFILE_UPPER)
			{
				selected.add(item);
			}
		}
		return selected;
	}

	/**
	 * Returns the live history list of the current source.
	 */
	public List<BrowserRecord> getBrowserRecords(){
		return mBrowserStackTrace.getTrace();
	}

	/**
	 * Marks entries according to the mode but does not redraw; selectAll() redraws afterwards. In
	 * mode 1 nothing changes.
	 */
	public void selectAllIfNeed() {
		if(mState ==3){
			for(int i=0;i<mFileList.size();i++)
			{
				XLFile file = mFileList.get(i);
				if(file.mType != XLFileTypeUtil.EFileCategoryType.E_XLFILE_UPPER)
				{
					file.selected = true;
				}
			}
		}
		else if(mState == 2){
			for(int i=0;i<mFileList.size();i++)
			{
				XLFile file = mFileList.get(i);
				if(!file.isDir() && file.mType != XLFileTypeUtil.EFileCategoryType.E_XLFILE_UPPER)
				{
					file.selected = true;
				}
			}
		}
		
	}

	public int getLocation() {
		return mLocation;
	}


	/**
	 * Mode 3 requires every non-upper entry to be selected and mode 2 only every file; any other
	 * mode returns false. An empty list counts as all selected in modes 2 and 3.
	 */
	public boolean isAllSelected() {
		boolean ret = true;
		if(mState == 3) {
			for (int i = 0; i < mFileList.size(); i++) {
				XLFile file = mFileList.get(i);
				if (!file.selected
						&& file.mType != XLFileTypeUtil.EFileCategoryType.E_XLFILE_UPPER) {
					ret = false;
					break;
				}
			}
		} else if(mState == 2) {
			for (int i = 0; i < mFileList.size(); i++) {
				XLFile file = mFileList.get(i);
				if (!file.isDir() && !file.selected
						&& file.mType != XLFileTypeUtil.EFileCategoryType.E_XLFILE_UPPER) {
					ret = false;
					break;
				}
			}
		} else {
			ret = false;
		}
		return ret;
	}


	/**
	 * True whenever the user is below the root record of the current history.
	 */
	public boolean isCanToUpper() {
		return mBrowserStackTrace.size() > 1 ? true : false;
	}


	/**
	 * Only MODE_EDIT and MODE_NORMAL change the mode; any other value is ignored.
	 */
	@Override
	public void switchMode(int nMode) {
		if (nMode == MODE_EDIT) {
			setCanEditable(3);
		} else if (nMode == MODE_NORMAL) {
			setCanEditable(1);
		}
		
	}

	@Override
	public void selectAll() {
		selectAllIfNeed();
		refreshFileListView();		
	}


	@Override
	public void unselectAll() {
		// Clears every selection whatever the mode, then redraws.
		FileManagerUtil.unselectAll(mFileList);
		refreshFileListView();
	}


	@Override
	public List<XLFile> getSelectedFiles() {
		return getSelectFiles();
	}


	/**
	 * Relists the current top path of the active history.
	 */
	@Override
	public void reloadItems() {
		fillDataToList();
	}
}
