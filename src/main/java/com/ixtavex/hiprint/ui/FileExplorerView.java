/*
 * Shows the files of one category from a loader as a list, a three-column grid or date-grouped
 * picture rows, and lets the user open, play or select them. initialize must run after
 * construction: it stores the loader, the category and the screen width, sizes rows and icons, and
 * picks the visible adapter view. setLocation or reloadItems start a load whose result arrives on
 * the StaticHandler as MSG_LOAD_ITEM_COMPLETE. MyMessageListener then fills mDatas or mGroupDatas
 * and refreshes the one adapter behind both ListView and GridView. Scanner callbacks add found
 * files to mDatas and trigger reloads; in normal mode a click opens or plays a file, and in edit
 * mode it toggles the file's selection flag.
 */
package com.ixtavex.hiprint.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dm.MusicPlayer.MP_ServiceManager;
import com.ixtavex.downloadprovider.androidutil.DipPixelUtil;
import com.ixtavex.downloadprovider.androidutil.GlobalImageLRUCacher;
import com.ixtavex.downloadprovider.androidutil.HandlerUtil;
import com.ixtavex.downloadprovider.androidutil.HandlerUtil.MessageListener;
import com.ixtavex.downloadprovider.androidutil.HandlerUtil.StaticHandler;
import com.ixtavex.downloadprovider.androidutil.XLLog;
import com.ixtavex.downloadprovider.commonutil.ConvertUtil;
import com.ixtavex.downloadprovider.filemanager.XLFileTypeUtil;
import com.ixtavex.downloadprovider.filemanager.XLFileTypeUtil.EFileCategoryType;
import com.ixtavex.downloadprovider.filemanager.loader.FileByTypeAndParentLoader;
import com.ixtavex.downloadprovider.filemanager.loader.IItemLoader;
import com.ixtavex.downloadprovider.filemanager.model.FileManagerFace;
import com.ixtavex.downloadprovider.filemanager.model.FileManagerFace.ScannerStatusChangeListener;
import com.ixtavex.downloadprovider.filemanager.model.FileManagerUtil;
import com.ixtavex.downloadprovider.filemanager.model.FileTypeGroup;
import com.ixtavex.downloadprovider.filemanager.model.XLFile;
import com.ixtavex.downloadprovider.filemanager.util.SortedTreeSet;
import com.ixtavex.downloadprovider.util.FileIconLoader;
import com.ixtavex.hiprint.FileOperationHelper;
import com.ixtavex.hiprint.MusicPlayerProxy;
import com.ixtavex.hiprint.MusicPlayerProxy.MusicPlayerListener;
import com.ixtavex.hiprint.R;
import com.ixtavex.hiprint.UDiskConfig;
import com.ixtavex.hiprint.ui.dialog.ProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Implements IFileSelectingExplorer so a host can switch modes, change location, reload and read
 * the selection. The constructors only inflate views, so initialize must follow before any load or
 * click.
 */
public class FileExplorerView extends FrameLayout implements IFileSelectingExplorer{

    private static final String TAG = FileExplorerView.class.getSimpleName();
    private Context mContext;
    private GridView mGrid;
    private ListView mList;
    private View mEmptyLayout;
    private View mLoadingView;
    
    /**
     * Message id posted when a thumbnail decode completes; MyMessageListener answers it with
     * notifyDataSetChanged so the new bitmap gets drawn.
     */
    public static final int MSG_NOTIFY_DATA_SET_CHANGED = HandlerUtil.generateId();
    
    private MyMessageListener mMessageListener;
    /**
     * Set by initialize and used by setLocation and reloadItems, which dereference it, so they
     * need initialize to run first. Its results come back through mHandler.
     */
    private IItemLoader mItemLoader;
    
    /**
     * 编辑状态变化监听
     */
    private EditChangedListener mEditChangedListener;
    
    /**
     * 加载完毕后监听
     */
    private LoadItemCompleteListener mLoadItemCompleteListener;
    
    /**
     * 长按事件
     */
    private OnFileLongClickListener mOnFileLongClickListener;
    
    /**
     * 数据
     */
    private SortedTreeSet<XLFile> mDatas = new SortedTreeSet<XLFile>();
    /**
     * Rows for date mode, each inner list being one group drawn by a PictureGroup. In that mode
     * the adapter counts, draws and selects over these instead of mDatas.
     */
    private List<ArrayList<XLFile>> mGroupDatas = new ArrayList<ArrayList<XLFile>>();
    /**
     * One adapter instance is set on both mList and mGrid in init; setUIMode only toggles which
     * view is visible, so both views share the same count and item data.
     */
    private FileExplorerAdapter mAdapter;
    /**
     * 文件类型
     */
    private EFileCategoryType mFileType;
    private LayoutInflater mInflater;
    
    /***
     * 当前模式，如果为浏览模式，则mMode=1,如果为编辑模式，则mMode=0
     */
    private int mMode;
    
    /**
     * Values for mUiMode. List and date both show mList and grid shows mGrid; date mode also
     * switches the adapter and selection methods to mGroupDatas.
     */
    public static final int UI_MODE_LIST = 0;
    public static final int UI_MODE_GRID = 1;
    public static final int UI_MODE_DATE = 2;
    
    /**
     * UI模式
     */
    private int mUiMode = UI_MODE_LIST;

    /**
     * True while either view flings. updateIcons then skips thumbnail loading and draws the type
     * logo, and date rows receive the flag through PictureGroup.setFling.
     */
    private boolean mFling = false;
    
    /**
     * True from the start of a load until a completion arrives while no scan runs for the current
     * location; while true, selFile only stores the name for later.
     */
    private boolean mLoading = false;
    
    /**
     * List row height from type2Height, WRAP_CONTENT unless the category has a fixed height. The
     * icon sizes are set in initialize and handed to the thumbnail loader.
     */
    private int mItemHeight = AbsListView.LayoutParams.WRAP_CONTENT,mIconWidth,mIconHeight;
    
    /**
     * Screen width in pixels given to initialize; this default holds only before that call. Grid
     * cells are a third of it after subtracting 8 dp.
     */
    private int mScreenWidth = 480;
    
    /**
     * Current storage location, -1 until setLocation. isScanningLocal checks for 0 and
     * isScanningUDisk for 1, so -1 reports no scan for either.
     */
    private int mLocation = -1;
    
    /**
     * Name to scroll to once loading finishes; selFile stores it while mLoading is true and
     * MyMessageListener calls selFile with it again.
     */
    private String mSelFileName;
    
    /**
     * Set by the progress dialog's cancel button and returned from onProgressChange so the
     * download helper sees the request; doDownload resets it to false before each download.
     */
    private boolean mCancelCache = false;
    
    /**
     * Holds the same category as mFileType; initialize sets both from the same argument.
     */
    private EFileCategoryType mType;
    
    /**
     * Row view returned in place of a normal list row for the song now playing; created only for
     * the music category.
     */
    private MusicPlayerControler mMusicControler;
    
    /**
     * Cookie from attachListener, used by onActivityDestory to remove the player listener again.
     */
    private long mPlayerListenerCookie;
    
    private View.OnClickListener mPlayerCtrlBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MusicPlayerProxy.getInstance().getMPServiceManager();
        }
    };
    
    /**
     * Whether the current mDatas has been handed to the player as its play list. setLocation
     * resets it on a change, so the next music click sends the new folder's list.
     */
    private boolean mPlayListSet = false;
    
    /**
     * Keeps the view in step with the global file scanner; registered in init and removed in
     * onActivityDestory.
     */
    private ScannerStatusChangeListener mStatusChangeListener = new ScannerStatusChangeListener() {
        
        @Override
        public void onStart(int scanType) {
            
        }
        
        @Override
        public void onScanning(int scanType) {
            
        }
        
        @Override
        public void onFileFound(XLFile file, int scanType) {
            // Only files of this view's category count. Pictures are further limited to the parent
            // folder of a FileByTypeAndParentLoader, so a photo found in another folder stays out;
            // with any other loader no picture is added here.
            if (file.getType() == mFileType) {
                if (mFileType == EFileCategoryType.E_PICTURE_CATEGORY) {
                    if (mItemLoader instanceof FileByTypeAndParentLoader) {
                        FileByTypeAndParentLoader itemLoader = (FileByTypeAndParentLoader)mItemLoader;
                        if (itemLoader.getParent().equals(file.getParent())) {
                            mDatas.add(file);
                            XLLog.log(TAG, "filemanager -- TypedFileExplorerView.onFileFound: size:"+mDatas.size());                        
                        }                        
                    }
                } else {
                    mDatas.add(file);
                    XLLog.log(TAG, "filemanager -- TypedFileExplorerView.onFileFound: size:"+mDatas.size());                        
                }
                // Runs for every file of the matching category, whether or not it was added.
                notifyDataSetChanged();
            }
            
        }
        
        @Override
        public void onStop(List<FileTypeGroup> fileTypes, int scanType) {
            // When a scan ends the loader is queried again, so the list shows the loader's full
            // result rather than only the files added one by one.
            reloadItems();
        }
        
        @Override
        public void onCanceled() {
            
        }
        
        @Override
        public void onCacheToDB(int index, int size, List<XLFile> list) {
            XLLog.log(TAG, "onCacheToDB index:"+index);
            // Only the first cached batch triggers a reload, so results can show before the whole
            // scan is stored; later batches wait for onStop.
            if (index == 1) {
                reloadItems();
            }
        }
    };

    /**
     * Each constructor stores the context and runs init, which inflates the layout; initialize
     * must still be called before use.
     */
    public FileExplorerView(Context context) {
        super(context);
        mContext = context;
        init();
    }
    
    public FileExplorerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    public FileExplorerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }
    
    /**
     * Call once after construction and before setLocation, since it supplies the loader and the
     * category. Videos get a 100x75 dp icon (4:3) and others 40x40 dp. Pictures drop the list
     * dividers, while every other category gets a 1 dp dotted divider. It ends with setUIMode so
     * the right adapter view is visible.
     */
    public void initialize(int uiMode, EFileCategoryType fileType, IItemLoader itemLoader, int screenWidth) {
        mItemLoader = itemLoader;
        mFileType = fileType;
        mScreenWidth = screenWidth;
        mItemHeight = type2Height(fileType);
        mType = fileType;
        if (fileType == EFileCategoryType.E_VIDEO_CATEGORY) {
           mIconWidth = DipPixelUtil.dip2px(mContext, 100);
           mIconHeight = DipPixelUtil.dip2px(mContext, 75);  //4:3
        } else {
            mIconWidth = DipPixelUtil.dip2px(mContext, 40);
            mIconHeight = DipPixelUtil.dip2px(mContext, 40);
        }
        if(mType == EFileCategoryType.E_PICTURE_CATEGORY) {
            mList.setDivider(null);
            mList.setDividerHeight(0);
        } else {
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.div_dot_line_hor);
            mList.setDivider(drawable);
            mList.setDividerHeight(DipPixelUtil.dip2px(mContext, 1));
            
        }
        
        // For music, builds the playing-row controller at the row height and attaches a player
        // listener that redraws rows when the playing file changes; onActivityDestory removes it
        // by cookie.
        if (mType == EFileCategoryType.E_MUSIC_CATEGORY) {
            mMusicControler = new MusicPlayerControler(mContext);
            mMusicControler.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, mItemHeight));
            mPlayerListenerCookie = MusicPlayerProxy.getInstance().attachListener(new MusicPlayerListener() {
                
                @Override
                public void onProgressChanged(String filePath, int duration, int position) {
                    
                }
                
                @Override
                public void onPlayFileChanged(String filePath) {
                    // Redrawing moves the controller row onto the newly playing song.
                    notifyDataSetChanged();
                }
                
                @Override
                public void onPlayStateChanged(int state) {
                    
                }
            }); 
        }
        Log.d(TAG, "mItemHeight: "+mItemHeight+", mIconWidth: "+mIconWidth+", mIconHeight: "+mIconHeight);
        setUIMode(uiMode);
    }
    
    /**
     * Maps a category to a row height in dp: video 95, and music, book and zip 60 (those cases end
     * at the default break). Any other category keeps -1 and gets WRAP_CONTENT. Example: music
     * gives dip2px(60), which is 120 px at density 2.
     */
    private int type2Height(EFileCategoryType type) {
        int height = -1;
        switch (type) {
        case E_VIDEO_CATEGORY:
            height = 95;
            break;
        case E_MUSIC_CATEGORY:
        case E_BOOK_CATEGORY:
        case E_ZIP_CATEGORY:
            height = 60;
        default:
            break;
        }
        return height > 0 ? DipPixelUtil.dip2px(mContext, height) : AbsListView.LayoutParams.WRAP_CONTENT;
    }
    
    /**
     * A new location forgets the play list and, if a scan of that location is running, marks
     * loading. The loader is updated and a reload starts every time, even for the same location.
     */
    @Override
    public void setLocation(int location) {
        XLLog.d(TAG, "fileex location = "+location);
        if (location != mLocation) {
            mLocation = location;
            mPlayListSet = false;
            if (isScanningLocal() || isScanningUDisk())
                mLoading = true;
            
        }
        mItemLoader.setLocation(location);
        reloadItems();
    }

    /**
     * Starts an asynchronous load whose result arrives on mHandler as MSG_LOAD_ITEM_COMPLETE. The
     * loading view stays visible until a completion arrives with no scan running.
     */
    @Override
    public void reloadItems() {
        mLoading = true;
        mItemLoader.loadItems(mHandler);
        mLoadingView.setVisibility(View.VISIBLE);
        XLLog.log(TAG, "loader:"+mItemLoader.toString());
    }
    
    /**
     * Unknown mode values leave mMode as it was, but rows are redrawn either way so selection
     * buttons appear or vanish.
     */
    @Override
    public void switchMode(int mode) {
        if (mode == MODE_NORMAL) { 
            mMode = MODE_NORMAL;
        } else if (mode == MODE_EDIT) {
            mMode = MODE_EDIT;
        }
        notifyDataSetChanged();
    }
    
    @Override
    public void selectAll() {
        // In date mode the selection flags live in the group lists, otherwise in mDatas; only the
        // set for the active mode is changed.
        if (mUiMode != UI_MODE_DATE)
            FileManagerUtil.selectAll(mDatas);;
        if (mUiMode == UI_MODE_DATE)
        for(Iterator<ArrayList<XLFile>> iter = mGroupDatas.iterator(); iter.hasNext();) {
            ArrayList<XLFile> list = iter.next();
            FileManagerUtil.selectAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public void unselectAll() {
        if (mUiMode != UI_MODE_DATE)
            FileManagerUtil.unselectAll(mDatas);
        if (mUiMode == UI_MODE_DATE)
        for(Iterator<ArrayList<XLFile>> iter = mGroupDatas.iterator(); iter.hasNext();) {
            ArrayList<XLFile> list = iter.next();
            FileManagerUtil.unselectAll(list);
        }
        notifyDataSetChanged();
    }
    
    /**
     * Scrolls mList to the first file in mDatas whose name matches exactly. While loading, the
     * name is kept and retried when a load completes; a null name does nothing and no match leaves
     * the scroll as it was.
     */
    @Override
    public void selFile(String fileName) {
        if (fileName != null) {
            System.out.println("fileName:"+fileName);
            if (!mLoading) {
                for (int i=0; i<mDatas.size(); i++) {
                    XLFile f = mDatas.get(i);
                    if (fileName.equals(f.getName())) {
                        mList.setSelection(i);
                        break;
                    }
                }
            } else {
                mSelFileName = fileName;
            }
        }
    }

    /**
     * Collects files whose selected flag is set, from mDatas in list and grid modes or from every
     * group in date mode, in stored order. Returns a new list, empty when nothing is selected.
     */
    @Override
    public List<XLFile> getSelectedFiles() {
        List<XLFile> list = new ArrayList<XLFile>();
        if (mUiMode != UI_MODE_DATE) {
            for (int i=0; i<mDatas.size(); i++) {
                XLFile file = mDatas.get(i);
                if (file.selected) {
                    list.add(file);
                }
            }
        } else {
            for (int i=0; i<mGroupDatas.size(); i++) {
                List<XLFile> group = mGroupDatas.get(i);
                for (int j=0; j<group.size(); j++) {
                    XLFile file = group.get(j);
                    if (file.selected) {
                        list.add(file);
                    }
                }
            }
        }
        
        return list;
    }
    
    /**
     * Returns the live set, not a copy; the caller's changes show in the view after
     * notifyDataSetChanged.
     */
    public SortedTreeSet<XLFile> getData() {
        return mDatas;
    }
    
    /**
     * Redraws rows, then shows the empty layout when the set for the active mode has no items;
     * otherwise it re-applies the mode so the right view is visible again after an empty state.
     */
    public void notifyDataSetChanged() {
        mAdapter.notifyDataSetChanged();
        if ((mDatas.size() == 0 && mUiMode != UI_MODE_DATE)
                || (mGroupDatas.size() == 0 && mUiMode == UI_MODE_DATE)) {
            mList.setVisibility(View.GONE);
            mGrid.setVisibility(View.GONE);
            mEmptyLayout.setVisibility(View.VISIBLE);
        } else {     
            mEmptyLayout.setVisibility(View.GONE);
            setUIMode(mUiMode);
        }
    }
    
    /**
     * Hides the empty layout and shows the current mode's view without checking whether there is
     * data.
     */
    public void showAdapterView() {
        mEmptyLayout.setVisibility(View.GONE);
        setUIMode(mUiMode);
    }
    
    /**
     * Only records the mode and toggles visibility; it neither reloads nor redraws rows.
     */
    private void setUIMode(int uiMode) {
        mUiMode = uiMode;
        if(mUiMode == UI_MODE_LIST || mUiMode == UI_MODE_DATE) {
            mList.setVisibility(View.VISIBLE);
            mGrid.setVisibility(View.GONE);
        } else if (mUiMode == UI_MODE_GRID) {
            mList.setVisibility(View.GONE);
            mGrid.setVisibility(View.VISIBLE);
        }
        
    }
    
    /**
     * Inflates the layout and wires both adapter views to one adapter, to click and long-click
     * handlers and to a shared scroll listener. The handler is created here, before any load or
     * thumbnail callback can post to it. The scanner registration made here must be undone by
     * onActivityDestory.
     */
    private void init() {
        mMode = MODE_NORMAL;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.filemanager_typer_explorer_view, null);        
        mList = (ListView) view.findViewById(R.id.list);
        mGrid = (GridView) view.findViewById(R.id.grid);
        mEmptyLayout = view.findViewById(R.id.emptyRl);
        mLoadingView = view.findViewById(R.id.loading);
        mAdapter = new FileExplorerAdapter();
        mList.setAdapter(mAdapter);
        mGrid.setAdapter(mAdapter);
        mList.setOnItemClickListener(new ItemClickListener());
        mGrid.setOnItemClickListener(new ItemClickListener());
        mList.setOnItemLongClickListener(new ItemLongClickListener());
        mGrid.setOnItemLongClickListener(new ItemLongClickListener());
        mMessageListener = new MyMessageListener();
        mHandler = new StaticHandler(mMessageListener);
        FileManagerFace.getInstance().registerStatusListener(mStatusChangeListener);
        addView(view);
        AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView listView, int scrollState) {
                // Only a fling sets mFling; touch scrolling and idle both clear it, so thumbnails
                // load again on the next redraw after the fling ends.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    mFling = true;
                } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    mFling = false;
                }  
                else {
                    mFling = false;
                }
            }
            
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
            }
        };
        mGrid.setOnScrollListener(scrollListener);
        mList.setOnScrollListener(scrollListener);
    }
    
    /**
     * Must be called when the host activity ends, to drop the scanner and player registrations
     * made in init and initialize.
     */
    public void onActivityDestory() {
        FileManagerFace.getInstance().unregisterStatusListener(mStatusChangeListener);        
        MusicPlayerProxy.getInstance().removeListener(mPlayerListenerCookie);
    }
    /**
     * 设置编辑状态变化监听
     * @param l
     */
    public void setEditChangedListener(EditChangedListener l) {
        mEditChangedListener = l;
    }
    
    /**
     * 设置加载完监听
     * @param l
     */
    public void setLoadItemCompleteListener(LoadItemCompleteListener l) {
        mLoadItemCompleteListener = l;
    }
    
    /**
     * 设置长按事件监听
     * @param l
     */
    public void setOnFileLongClickListener(OnFileLongClickListener l) {
        mOnFileLongClickListener = l;
    }
    
    /**
     * Serves both adapter views; getCount and getItem follow mGroupDatas in date mode and mDatas
     * otherwise.
     */
    private class FileExplorerAdapter extends BaseAdapter {

        /**
         * Thumbnail loader used by updateIcons, kept for the adapter's lifetime.
         */
        private FileIconLoader iconloader = new FileIconLoader();
        /**
         * Grid cell side in pixels, worked out on the first grid row and then kept. Example: width
         * 480 and 8 dp at density 1.5 gives (480 - 12) / 3 = 156.
         */
        private int gridWidth;
        @Override
        public int getCount() {
            return mDatas == null ? 0 : mUiMode == UI_MODE_DATE ? mGroupDatas.size() : mDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return mDatas == null ? null : mUiMode == UI_MODE_DATE ? mGroupDatas.get(position) : mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Path the player is on, or null when there is no service manager; each music row compares
         * its UNC path against it.
         */
        private String getCurrentPlayPath() {
            MP_ServiceManager manager = MusicPlayerProxy.getInstance().getMPServiceManager();
            return manager == null ? null : manager.getCurPlayPath();
        }
        

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The position is always read from mDatas, even in date mode. There, getCount comes
            // from mGroupDatas and mDatas.get gives null past its end; date rows use only the group.
            XLFile file = mDatas.get(position);
            // In list mode, the music row whose path matches the playing path returns the shared
            // controller view instead of a file row, but only in normal mode.
            if (mUiMode == UI_MODE_LIST) { 
                boolean isPlaying = mType == EFileCategoryType.E_MUSIC_CATEGORY
                        && mMode == MODE_NORMAL && mDatas.get(position).getUNCPath().equals(getCurrentPlayPath());
                // Recycled views are dropped for every non-playing row, so each row is inflated
                // fresh; the controller view, which carries no ViewHolder tag, is thus never cast
                // as a holder.
                if (convertView != null && !isPlaying) {
                    convertView = null;
                } else if (isPlaying) {
                    return mMusicControler;
                }
                ViewHolderBase baseViewHolder;
                if (convertView == null) {
                    ViewHolderList viewHolder;
                    if (mType == EFileCategoryType.E_VIDEO_CATEGORY) {
                        convertView = mInflater.inflate(R.layout.fileexplorer_video_list_item, null);
                        viewHolder = new ViewHolderVideoList();
                        ((ViewHolderVideoList)viewHolder).mPlayProgress  = (TextView) convertView.findViewById(R.id.fileexplorer_list_item_play_progress);
                    } else {
                        convertView = mInflater.inflate(R.layout.fileexplorer_type_list_item, null);
                        viewHolder = new ViewHolderList();
                    }
                    viewHolder.mFileIcon = (ImageView) convertView.findViewById(R.id.fileexplorer_list_item_icon);
                    viewHolder.mFileName = (TextView) convertView.findViewById(R.id.fileexplorer_list_item_name);
                    viewHolder.mFileSize = (TextView) convertView.findViewById(R.id.fileexplorer_list_item_size);
                    viewHolder.mFileDate = (TextView) convertView.findViewById(R.id.fileexplorer_list_item_date);
                    viewHolder.mOperationView = convertView.findViewById(R.id.fileexplorer_list_item_operatinobtn);
                    convertView.setTag(viewHolder);
                    baseViewHolder = viewHolder;
                    // Row height comes from mItemHeight, so video, music, book and zip rows get
                    // fixed heights and other rows wrap.
                    AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                            LayoutParams.MATCH_PARENT, mItemHeight);
                    convertView.setLayoutParams(layoutParams);
                } else {
                    baseViewHolder = (ViewHolderBase) convertView.getTag();
                }
                updateView(baseViewHolder, file);
                
            } else if (mUiMode == UI_MODE_GRID) {
                ViewHolderGrid viewHolder;
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.fileexplorer_type_grid_item, null);
                    viewHolder = new ViewHolderGrid();
                    viewHolder.mFileIcon = (ImageView)convertView.findViewById(R.id.fileexplorer_grid_item_icon);
                    viewHolder.mOperationView = convertView.findViewById(R.id.fileexplorer_grid_item_operatinobtn);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolderGrid) convertView.getTag();
                }
                if (gridWidth == 0)
                    gridWidth = (mScreenWidth - DipPixelUtil.dip2px(getContext(), 8)) / 3;      
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(gridWidth, gridWidth);
                convertView.setLayoutParams(params);
                updateView(viewHolder, file);
            } else if (mUiMode == UI_MODE_DATE) {
                // A PictureGroup is reused when one is passed back; each date row receives the
                // current mode, the fling flag and its group of pictures.
                PictureGroup groupView = null;
                if (convertView == null) {
                    groupView = new PictureGroup(mContext);
                    convertView = groupView;
                }
                groupView = (PictureGroup) convertView;
                groupView.initScreenWidth(mScreenWidth);
                groupView.setMode(mMode);
                groupView.setFling(mFling);
                groupView.setPictures(mGroupDatas.get(position));
            }
            return convertView;
        }
        
        /**
         * Applications get no name or date text, while the size is always set. The date shows only
         * for books and is hidden for others. In edit mode the operation view shows the file's
         * selection state; otherwise it is hidden and cleared.
         */
        private void updateView(ViewHolderBase holder, XLFile file) {
            String name = null;
            String date = null;
            if (file.getType() != EFileCategoryType.E_APPLICATION_CATEGORY) {
                name = file.getName();
                date = file.getLastModified("yyyy-MM-dd");
            }
            String size = ConvertUtil.byteConvert(file.mSize, false);
            if (holder instanceof ViewHolderList) {
                ViewHolderList viewHolder = (ViewHolderList) holder;
                viewHolder.mFileName.setText(name);
                updateIcons(viewHolder.mFileIcon, file);
                if (viewHolder.mFileSize != null) {
                    viewHolder.mFileSize.setText(size);
                }
                if (viewHolder.mFileDate != null) {
                    if (file.getType() == EFileCategoryType.E_BOOK_CATEGORY) {
                        viewHolder.mFileDate.setText(date); 
                    } else {
                        viewHolder.mFileDate.setVisibility(View.GONE);
                    }
                }
                if (mMode == MODE_EDIT) {
                    viewHolder.mOperationView.setVisibility(View.VISIBLE);
                    viewHolder.mOperationView.setSelected(file.selected);
                } else {
                    viewHolder.mOperationView.setVisibility(View.GONE);
                    viewHolder.mOperationView.setSelected(false);
                }
                if (holder instanceof ViewHolderVideoList) {
                    file.getUNCPath();
                    ViewHolderVideoList videoHolder = (ViewHolderVideoList) holder;
                    // Video rows show the part of the modified-time text before its first space.
                    videoHolder.mPlayProgress.setText(file.getLastModified().substring(0, file.getLastModified().indexOf(" ")));
                }
            } else if (holder instanceof ViewHolderGrid) {
            }
        }
        
        /**
         * The icon's tag holds the file whose thumbnail it shows, so an unchanged row is not
         * reloaded. If the loader returns a bitmap at once it is shown and tagged; otherwise the
         * type logo is set without a tag, so a later redraw tries again. A decode that finishes
         * later posts MSG_NOTIFY_DATA_SET_CHANGED to trigger that redraw.
         */
        private void updateIcons(ImageView iconview, final XLFile item) {
            if (iconview != null) {
                if (!item.equals(iconview.getTag())) {
                    Bitmap thumbnail = null;
                    if (!mFling) {
                        thumbnail = iconloader.loadThumbnail(mContext, item, 
                                new GlobalImageLRUCacher.DecodeBitmapCallBack() {
                                @Override
                                public void callback(Bitmap bmp, Object flag) {
                                    if (bmp != null) {
                                        mHandler.obtainMessage(MSG_NOTIFY_DATA_SET_CHANGED).sendToTarget();
                                    }
                                }
                            }, iconview, mIconWidth, mIconHeight);                  
                    }
                    if (thumbnail != null) {
                        iconview.setImageBitmap(thumbnail);
                        iconview.setTag(item);
                    } else {
                        int id;
                        // Video views ask for logo variant 2; grid pictures always use the default
                        // photo placeholder instead.
                        if (mType == EFileCategoryType.E_VIDEO_CATEGORY)
                            id = XLFileTypeUtil.getFileLogo(item, 2);
                        else
                            id = XLFileTypeUtil.getFileLogo(item);
                        if (mUiMode == UI_MODE_GRID && item.getType() == EFileCategoryType.E_PICTURE_CATEGORY) {
                            id = R.drawable.filemanager_photo_default;
                        }
                        iconview.setImageResource(id);
                    }
                }
            }
        }
    }
    
    /**
     * The position indexes mDatas, which matches the rows in list and grid modes.
     */
    private class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position,
                long id) {
            System.out.println("onclick fileexplo");
            if (mMode == MODE_NORMAL) {
                XLFile fileInfo = mDatas.get(position);
                // Music plays inside the app: the first click after a location change hands a copy
                // of all of mDatas to the player as the play list, then the clicked file plays.
                // Other categories go to openFile.
                if (mFileType == EFileCategoryType.E_MUSIC_CATEGORY) {
                    MusicPlayerProxy.getInstance().init();
                    if (!mPlayListSet) {
                        List<XLFile> playList = new ArrayList<XLFile>();
                        playList.addAll(mDatas);
                        MusicPlayerProxy.getInstance().setPlayList(playList);
                        mPlayListSet = true;
                    }
                    MusicPlayerProxy.getInstance().playFile(fileInfo);
                }
                else
                    openFile(position);
            } else {
                // In edit mode a click flips the file's selection flag and redraws.
                XLFile fileItem = mDatas.get(position);
                FileManagerUtil.changeSelectState(fileItem);
                notifyDataSetChanged();
            }
        }
    }
    
    /**
     * Tries to open the file directly. If that fails, it shows a progress dialog and copies the
     * file into the cache folder with doDownload, which opens the copy when done; the dialog's
     * cancel button sets mCancelCache.
     */
    private void openFile(int position) {
        XLFile fileInfo = mDatas.get(position);
        boolean openOK = FileOperationHelper.openFile(fileInfo);
        System.out.println("openfile ok:"+openOK);
        if (!openOK) {
            final ProgressDialog dialog = new ProgressDialog(mContext);
            dialog.setProgress(0);
            dialog.setMessage(mContext.getString(R.string.fileexplore_loading_file));
            dialog.setLeftBtn(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mCancelCache = true;
                }
            });
            doDownload(fileInfo, dialog);
            dialog.show();
        }
    }
    
    /**
     * Directories are skipped; returning true consumes the event for every row, so no click
     * follows a long press.
     */
    private class ItemLongClickListener implements AdapterView.OnItemLongClickListener {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                long id) {
            if (!mDatas.get(position).isDir())
                longclick(mDatas.get(position));
            return true;
        }
        
    };
    
    /**
     * Creates the cache folder if missing and targets a file with the same name inside it, so
     * files with equal names from different folders share one cache path. Dialog updates and the
     * final open are posted through mHandler instead of being made in the callbacks.
     */
    private void doDownload(XLFile file, final ProgressDialog dialog) {
        final long fileSize = file.mSize;
        final XLFile fileInfo = file;
        mCancelCache = false;
        System.out.println("dw filename:"+fileInfo.getName());
        
        // 创建缓存目录
        File dstFile = null;
        File checkFile = new File(UDiskConfig.getInstance().getCachePath());
        if (!checkFile.exists()) {
            checkFile.mkdir();
        }

        dstFile = new File(UDiskConfig.getInstance().getCachePath(), fileInfo.getName());
        final File finalDownloadFile = dstFile;
        FileOperationHelper.getInstance().doDownload(fileInfo, finalDownloadFile.getPath(), new FileOperationHelper.DownloadListener() {            
            @Override
            public boolean onProgressChange(long downBytes) {
                // Whole percent, e.g. 3,000,000 of 12,000,000 bytes gives 25; the multiplication
                // is done in long before narrowing to int.
                final int progress = (int)(downBytes * 100 / fileSize);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dialog.setProgress(progress);                        
                    }
                });
                // Returning mCancelCache lets the helper see a cancel request on the next progress
                // report.
                return mCancelCache;
            }            
            @Override
            public int onFinished(final int err) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        // An err of 0 opens the cached copy with the file's type; any other code
                        // shows a failure toast.
                        if (err == 0) {
                            FileOperationHelper.openFile(finalDownloadFile.getPath(), fileInfo.mType);
                        } else {
                            Toast.makeText(mContext, "缓冲失败", Toast.LENGTH_LONG).show();
                        }
                    }
                });
                return 0;
            }
        });
    }
    
    /**
     * Long press acts only on videos; other types do nothing.
     */
    private void longclick(XLFile file) {
        if (file.mType == EFileCategoryType.E_VIDEO_CATEGORY)
            longclickVideo(file);
    }
    
    private void longclickVideo(XLFile fileInfo) {
        String path = fileInfo.mPath;
        if (fileInfo.mLocation == 1) {
            path = UDiskConfig.Host + path; 
        } else {
            path = "file://"+path;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        
        intent.putExtra("oneshot", 0);
        intent.putExtra("configchange", 0);
        Uri uri = Uri.parse(path);
        intent.setDataAndType(uri, "video/*");
        mContext.startActivity(intent);
    }
    
    public void setIcon(XLFile file, ImageView view) {

        
    }
    
    /***
     * 列表项视图缓存
     * 
     */
    private class ViewHolderBase {

        /**
         * Set by updateIcons and tagged with the file it currently shows.
         */
        public ImageView mFileIcon;
        /***
         * 编辑模式下的选择按钮
         */
        public View mOperationView; 
    }
    
    /**
     * Grid rows use only the icon and operation view from the base holder.
     */
    private final class ViewHolderGrid extends ViewHolderBase{
    }

    /**
     * List row fields; updateView null-checks size and date before use.
     */
    private class ViewHolderList extends ViewHolderBase{

        public TextView mFileName;
        
        public TextView mFileSize;
        
        public TextView mFileDate;  
    }
    
    /**
     * Filled by updateView from the modified time.
     */
    private class ViewHolderVideoList extends ViewHolderList {
        public TextView mPlayProgress;
    }
    
    /**
     * Handles load completions and redraw requests on mHandler. The payload type follows the mode
     * at the time the message arrives: a flat list in list and grid modes, a list of groups in
     * date mode.
     */
    private class MyMessageListener implements MessageListener {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == IItemLoader.MSG_LOAD_ITEM_COMPLETE) {
                boolean bEmpty = false;
                if (mUiMode != UI_MODE_DATE) {
                    List<XLFile> items = (List<XLFile>) msg.obj;
                    // A non-empty result replaces mDatas, while an empty one leaves it for the
                    // clearing below; the completion listener gets the live mDatas either way.
                    if (items != null && items.size() > 0){
                        mDatas.clear();
                        mDatas.addAll(items);
                    } else {
                        bEmpty = true;
                    }
                    if (mLoadItemCompleteListener != null)
                        mLoadItemCompleteListener.onLoadItemComplete(mDatas);
                } else {
                    List<ArrayList<XLFile>> groupDatas = (List<ArrayList<XLFile>>) msg.obj;
                    if (groupDatas != null && groupDatas.size() > 0){
                        mGroupDatas.clear();
                        mGroupDatas.addAll(groupDatas);
                    } else {
                        bEmpty = true;
                    }
                }
                XLLog.log(TAG, "bEmpty = "+bEmpty);
                // An empty result clears both collections, which makes notifyDataSetChanged keep
                // the empty layout shown.
                if (bEmpty) {
                    mEmptyLayout.setVisibility(View.VISIBLE);
                    mGrid.setVisibility(View.GONE);
                    mList.setVisibility(View.GONE);  
                    mDatas.clear();
                    mGroupDatas.clear();
                    notifyDataSetChanged();
                    XLLog.log(TAG, "filemanager -- load data complete. size:"+0);                        
                } else {
                    setUIMode(mUiMode);
                    notifyDataSetChanged();
                    XLLog.log(TAG, "filemanager -- load data complete.");                    
                }
                // Loading ends only when no scan runs for the current location; otherwise the
                // loading view stays until a later reload from the scanner. The deferred selFile
                // runs here.
                if (!isScanningLocal() && !isScanningUDisk()){  
                    mLoading = false;
                    selFile(mSelFileName);
                    mLoadingView.setVisibility(View.GONE);
                }
            } else if (msg.what == MSG_NOTIFY_DATA_SET_CHANGED) {
                notifyDataSetChanged();
            }

        }

    }
    
    /**
     * Created in init; carries loader results, thumbnail redraws and download callbacks.
     */
    private StaticHandler mHandler;

    /**
     * 长按加载的监听类
     */
    public interface OnFileLongClickListener{
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                int position, long id);
        public boolean onItemClick(AdapterView<?> parent, View view,
                int position, long id);
    }
    
    /**
     * 加载完成的监听类
     */
    public interface LoadItemCompleteListener {
        /**
         * Receives the live mDatas after each list or grid load, even when the result was empty.
         */
        public void onLoadItemComplete(SortedTreeSet<XLFile> datas);
    }
    
    /**
     * 编辑状态变化的监听类
     */
    public interface EditChangedListener {
        public void editChanged(SortedTreeSet<XLFile> datas);
    }
    
    /**
     * While attached, the music controller listens to the player; onDetachedFromWindow removes
     * that listener again.
     */
    @Override
    protected void onAttachedToWindow() {
        Log.d(TAG, "onAttachedToWindow()");
        if (mMusicControler != null && mType == EFileCategoryType.E_MUSIC_CATEGORY) {
            mMusicControler.attachPlayerListener();
        }
        super.onAttachedToWindow();
    }
    
    @Override
    protected void onDetachedFromWindow() {
        Log.d(TAG, "onDetachedFromWindow()");
        if (mMusicControler != null && mType == EFileCategoryType.E_MUSIC_CATEGORY) {
            mMusicControler.removePlayerListener();
        }
        super.onDetachedFromWindow();
    }
    
    private boolean isScanning() {
        return isScanningLocal() && isScanningUDisk();
    }
    
    /**
     * True only while showing local storage (location 0) with the local scan running;
     * isScanningUDisk does the same for location 1.
     */
    private boolean isScanningLocal() {
        return mLocation == 0 && FileManagerFace.getInstance().isLocalScanRunning();
    }
    
    private boolean isScanningUDisk() {
        return mLocation == 1 && FileManagerFace.getInstance().isUDiskScanRunning();
    }
}
