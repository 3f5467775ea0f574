/*
 * Shows the phone's or the U-disk's files in five swipeable tabs (video, pictures, documents,
 * music, all files) and runs copy, move and delete on the selected files through a bound
 * FileOperationService. onCreate builds the title bar, bottom bars and no-disk panel, picks phone
 * or U-disk from the mount mode, adds the pages to TabsAdapter and binds the service. A bottom-bar
 * button calls doFileOperation, which takes the selection from the current page's IFileExplorer,
 * may ask for confirmation or a target storage, and starts the service with a Bundle. The service
 * answers through mHandler to FileOperationListener, which drives the progress dialog, same-name
 * prompts, error and success dialogs, reloads the list and leaves edit mode. mLocation, mCurView,
 * mEditMode and the cached mCurrentFileView are shared by all of these paths, and mount changes
 * arrive from UDiskMonitor and the MountReciver broadcast.
 */
package com.ixtavex.hiprint.ui;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dm.xunlei.udisk.wificonnect.WiFiConnectActivity;
import com.ixtavex.downloadprovider.androidutil.AndroidConfig;
import com.ixtavex.downloadprovider.androidutil.HandlerUtil;
import com.ixtavex.downloadprovider.filemanager.XLFileTypeUtil;
import com.ixtavex.downloadprovider.filemanager.model.FileDB;
import com.ixtavex.downloadprovider.filemanager.model.FileManagerFace;
import com.ixtavex.downloadprovider.filemanager.model.XLFile;
import com.ixtavex.hiprint.BrothersApplication;
import com.ixtavex.hiprint.FileOperationHelper;
import com.ixtavex.hiprint.FileOperationService;
import com.ixtavex.hiprint.MountCheckService;
import com.ixtavex.hiprint.MusicPlayerProxy;
import com.ixtavex.hiprint.R;
import com.ixtavex.hiprint.UDiskConfig;
import com.ixtavex.hiprint.UDiskMonitor;
import com.ixtavex.hiprint.Util;
import com.ixtavex.hiprint.ui.dialog.MessageDialog;
import com.ixtavex.hiprint.ui.dialog.MsgWidthCheckBoxDialog;
import com.ixtavex.hiprint.ui.dialog.ProgressDialog;
import com.ixtavex.hiprint.ui.dialog.SelectItemDialog;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MainTabsPager extends ActionBarActivity implements View.OnTouchListener
{
    private static final String TAG = MainTabsPager.class.getSimpleName();
    /**
     * Values kept in mCurView for the bottom guide bar; they are not the location codes (0 phone,
     * 1 U-disk) that switchLocation, XLFile.mLocation and the page bundles use.
     */
    private static final int VIEW_PHONE = 1;
    private static final int VIEW_UDISK = VIEW_PHONE + 1;
    /**
     * Tab positions 0 to 4; they must follow the order in which addPagers adds pages and
     * initDataArray fills mTitleArray, because both the pager index and the title lookup use them.
     */
    private static final int VIDEO_FILE_INDEX = 0;
    private static final int PICTURE_FILE_INDEX = VIDEO_FILE_INDEX + 1;
    private static final int EBOOK_FILE_INDEX = PICTURE_FILE_INDEX + 1;
    private static final int MUSIC_FILE_INDEX = EBOOK_FILE_INDEX + 1;
    private static final int ALL_FILE_INDEX = MUSIC_FILE_INDEX + 1;
    /* UI表现相关3大组件：文件列表，动操作按钮，导航按钮*/
    private FileActionView mActionView;
    private ViewPager mViewPager;
    private TabsAdapter mTabsAdapter;
    private TabPageIndicator mTabIndicator;
    /**
     * Titles indexed by tab position; filled by initDataArray and read by onNewIntent and
     * OnCurrentPageChanged.
     */
    private static String[] mTitleArray;

    /* 当前UI状态相关，当前是编辑状态吗？，在U盘还是手机 */
    private boolean mEditMode = false;
    /**
     * Which side the bottom guide bar shows as selected; switchMode reads it to label the copy and
     * move buttons.
     */
    private int mCurView = VIEW_PHONE;
    /**
     * Current location, 0 for phone and 1 for U-disk; copied into each page's arguments when pages
     * are added and pushed to the file view on every page change.
     */
    private int mLocation;

    /**
     * Swipe tracking for onTouch; zero means no gesture is being tracked, and mLastMotionX stays
     * zero until a move event arrives.
     */
    private float mActionDownX = 0;
    private float mActionDownY = 0;
    private float mLastMotionX = 0;
    /**
     * File view of the page last selected; refreshed in OnCurrentPageChanged and returned by
     * getCurrentView(true) before any pager lookup.
     */
    private IFileExplorer mCurrentFileView;
    /**
     * Hash codes of the argument bundles given to each page, appended once per tab in addPagers.
     */
    private List<Integer> mFragCookieList = new ArrayList<Integer>();

    private Fragment fg;
    /**
     * Intent extras read by onNewIntent: the tab index to open, a file name to select on that tab,
     * and the location (0 phone, 1 U-disk).
     */
    public final static String EXTRA_MESSAGE = "com.ixtavex.adlite.ui.MainTabsPager.MESSAGE";
    public final static String EXTRA_SEL_NAME = "com.ixtavex.adlite.ui.MainTabsPager.SEL_NAME";
    public final static String EXTRA_LOCATION = "com.ixtavex.adlite.ui.MainTabsPager.SEL_LOCATION";
    private MountReciver receiver;
    private FileOperationService mOpService;
    /**
     * Handler handed to the service in onServiceConnected; it forwards each message to
     * mOpListener, and doFileOperation also posts local errors to it so they reach the same path.
     */
    private HandlerUtil.StaticHandler mHandler;
    private FileOperationListener mOpListener;
    /**
     * Progress dialog of the running copy or move; it is null when none runs, progress messages
     * update it and any finish message closes it and clears the field.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Cookie returned by UDiskMonitor.attachListener; onDestroy passes it back to remove the
     * listener.
     */
    private long mCookie;

    /**
     * Maps a file category to its tab position; for example E_MUSIC_CATEGORY gives
     * MUSIC_FILE_INDEX, which is 3, and any category without a case gives 0, the video tab.
     */
    public static int type2index(XLFileTypeUtil.EFileCategoryType type)
    {
        int index = 0;

        switch (type)
        {
            case E_VIDEO_CATEGORY:
                index = VIDEO_FILE_INDEX;
                break;
            case E_MUSIC_CATEGORY:
                index = MUSIC_FILE_INDEX;
                break;
            case E_PICTURE_CATEGORY:
                index = PICTURE_FILE_INDEX;
                break;
            case E_BOOK_CATEGORY:
                index = EBOOK_FILE_INDEX;
                break;
            default :
                break;
        }
        
        return index;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The support action bar is hidden because the FileActionView title bar in the layout
        // takes its place.
        Log.d(TAG, "MainTabsPager onCreate()");
        super.onCreate(savedInstanceState);
        android.support.v7.app.ActionBar bar = getSupportActionBar();
        bar.hide();

        /******************** help function begin **************************/
        mOpListener = new FileOperationListener();
        // The handler is made before anything else so it exists by the time the service connection
        // hands it to the service.
        mHandler = new HandlerUtil.StaticHandler(mOpListener);
        /********************help function end **************************/

        setContentView(R.layout.activity_main_tab);
        mViewPager = (ViewPager)findViewById(R.id.tab_pager);
        View touchView = findViewById(R.id.touch_layout);
        // The overlay view receives every touch first; onTouch looks for wide swipes and then
        // passes the event on to the tab layout.
        touchView.setOnTouchListener(this);

        // Order matters: titles must exist before onNewIntent reads them, and the title bar and
        // bottom bars must be found before switchView uses them. switchView runs before
        // mTabsAdapter exists, so at this point it only sets mLocation, which addPagers then
        // writes into each page's arguments.
        initDataArray();
        initActionBar();
        initBottomBar();
        initNoDiskView();
        initBroadcastReceiver();
        // Any mount mode other than MOUNT_NONE opens on the U-disk side; switchView still shows
        // the no-disk panel unless the mode is MOUNT_WIFI.
        int mountMode = UDiskConfig.getInstance().getMountMode();
        if (mountMode != UDiskConfig.MOUNT_NONE)
        {
            switchView(VIEW_UDISK);
        }
        else
        {
            switchView(VIEW_PHONE);
        }

        // The adapter's constructor installs itself on the pager, so pages can be added right
        // after.
        mTabsAdapter = new TabsAdapter(this, mViewPager);
        addPagers();

        mTabIndicator = (TabPageIndicator)findViewById(R.id.indicator);
        mTabIndicator.setViewPager(mViewPager);
        // The launching intent is passed through onNewIntent by hand so its tab, location and
        // selection extras are applied the same way as for later intents; with no extras tab 0
        // opens.
        Intent intent = getIntent();
        if (intent != null)
        {
            onNewIntent(intent);
        }        

        // Page changes are taken from the indicator because it is bound to the pager with
        // setViewPager; only page selection is acted on.
        mTabIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrollStateChanged(int state)
            {
            }

             @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }

            @Override
            public void onPageSelected(int index)
            {
                OnCurrentPageChanged();
            }
        });
        
        // Mount changes from UDiskMonitor: MOUNT_NONE shows the no-disk panel only when the U-disk
        // side is showing, MOUNT_WIFI switches to the U-disk side, and any other mode is ignored.
        mCookie = UDiskMonitor.getInstance().attachListener(new UDiskMonitor.UDiskStateListener()
        {
            @Override
            public void onMountModeChanged(int newMode)
            {
                switch (newMode)
                {
                case UDiskConfig.MOUNT_NONE:
                    {
                        if (mCurView == VIEW_UDISK)
                        {
                            showNoDiskView(true);
                        }
                    }
                    break;
                case UDiskConfig.MOUNT_WIFI:
                    {
                        switchView(VIEW_UDISK);
                    }
                    break;
                }
            }
        });

        // Marks the play button when the starting tab is the music tab; OnCurrentPageChanged keeps
        // it up to date afterwards.
        playModeBtn.setInMusicPage(MUSIC_FILE_INDEX == mViewPager.getCurrentItem());
        
       
        // The service object arrives later in mConnection.onServiceConnected, so mOpService is
        // null until then.
        Intent startIntent = new Intent(this, FileOperationService.class);
        boolean ret = bindService(startIntent, mConnection, Context.BIND_AUTO_CREATE);
        Log.d(TAG, "bind service ret " + ret);
    }

    /**
     * Registers for MountCheckService.ACTION_MOUNT; the receiver is unregistered in onDestroy.
     */
    private void initBroadcastReceiver()
    {
        receiver = new MountReciver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(MountCheckService.ACTION_MOUNT);
        registerReceiver(receiver, filter);
    }

    /**
     * The order here must match the tab index constants, because the array is indexed by pager
     * position.
     */
    private void initDataArray()
    {
        mTitleArray = new String[]
        { getString(R.string.fileexplorer_video), getString(R.string.fileexplorer_photo),
                getString(R.string.fileexplorer_files), getString(R.string.fileexplorer_music),
                getString(R.string.all_files)};
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        Log.d(TAG, "onNewIntent()");
        // Missing extra gives tab 0; the value indexes mTitleArray, so it must lie in 0 to 4.
        int index = intent.getIntExtra(EXTRA_MESSAGE, 0);
        mTabIndicator.setCurrentItem(index);
        mActionView.setTitle(mTitleArray[index]);
        
        String selName = intent.getStringExtra(EXTRA_SEL_NAME);
        // -1 when absent, which leaves the current side unchanged; 0 selects the phone and 1 the
        // U-disk.
        int location = intent.getIntExtra(EXTRA_LOCATION, -1);
        if (location == 0)
        {
            switchView(VIEW_PHONE);
        }
        else
        if (location == 1)
        {
            switchView(VIEW_UDISK);
        }
        System.out.println("tabb selname:"+selName);
        // The file is selected on the current page's view; during onCreate no view is cached yet,
        // so getCurrentView falls back to the pager lookup and the call is skipped if that page is
        // not created.
        if (selName != null && !selName.equals(""))
        {
            IFileExplorer fileView = getCurrentView(true);
            if (fileView instanceof IFileSelectingExplorer)
            {
                ((IFileSelectingExplorer) fileView).selFile(selName);
            }
        }

        super.onNewIntent(intent);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Analytics session calls, paired between onResume and onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy()
    {
        Log.d(TAG, "onDestroy()");
        super.onDestroy();
        
        // Undoes the three registrations made in onCreate: the mount receiver, the UDiskMonitor
        // listener and the service binding.
        unregisterReceiver(receiver);
        UDiskMonitor.getInstance().removeListener(mCookie);
        unbindService(mConnection);
    }

     @Override
    public boolean onKeyUp(int keyCode,KeyEvent event)
    {
        boolean ret=true;
        // Back is handled in steps: leaving edit mode takes precedence, then the all-files tab may
        // consume it for its own navigation, and only otherwise does the default handling run.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (mEditMode)
            {
                switchMode(false);
                return ret;
            }

            // Before the adapter exists there are no pages to ask, so the default handling runs at
            // once.
            if ( mTabsAdapter == null)
            {
                ret = super.onKeyUp(keyCode, event);
                return ret;
            }

            final int index = mViewPager.getCurrentItem();
            System.out.println("getCurrentPager() index = "+index);

            boolean handled = false;
            // Only the all-files tab gets the key, through the static AllFilesPager.onKeyDown; if
            // it returns false the default handling follows.
            if (index == ALL_FILE_INDEX)
            {
               Fragment fg = mTabsAdapter.getAt(index);
               if (fg instanceof AllFilesPager)
               {
                    System.out.println("getCurrentPager yes ");
                    handled = AllFilesPager.onKeyDown(keyCode, event);
               }
            }

            if ( handled )
            {
                return ret;
            }
        }
        
        ret = super.onKeyUp(keyCode, event);
        return ret;
    }

    /**
     * Wires the title bar: action ids go to setPagerState, the icon closes the activity, and the
     * play button jumps to the music tab on the side that holds the song being played and selects
     * it there.
     */
    private void initActionBar()
    {
        mActionView = (FileActionView)findViewById(R.id.title_bar);
        mActionView.attachClickListener(new FileActionView.OnClickListener()
        {
            @Override
            public void OnClick(int actionId)
            {
                setPagerState(actionId);
            }
        });
        mActionView.setOnIconClickListener(new FileActionView.OnIconClickListener()
        {
            @Override
            public void onClick()
            {
                MainTabsPager.this.finish();
            }
        });
        playModeBtn = (PlayerModeBtn) mActionView
                .findViewById(R.id.action_music_player);
        playModeBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Does nothing when the music tab is already showing.
                if (MUSIC_FILE_INDEX != mViewPager.getCurrentItem())
                {
                    switchFileType(MUSIC_FILE_INDEX);
                    String filePath = MusicPlayerProxy.getInstance().getMPServiceManager().getCurPlayPath();
                    
                    // The selected name is the last path segment, so for "/sdcard/Music/song.mp3"
                    // the music list is asked to select "song.mp3".
                    Uri uri = Uri.parse(filePath);
                    String name = uri.getLastPathSegment();
                    
                    // Util.UNCPath2Location turns the play path into a location code, which
                    // switchViewByLocation turns into a side.
                    int location = Util.UNCPath2Location(filePath);
                    switchViewByLocation(location);
                    
                    IFileExplorer fileView = getCurrentView(true);
                    if (fileView == null)
                    {
                        fileView = getCurrentView(false);
                    }
                    if (fileView instanceof IFileSelectingExplorer)
                    {
                        ((IFileSelectingExplorer) fileView).selFile(name);
                    }
                    
                }
            }
        });
    }
    /**
     * Location 0 opens the phone side; every other value opens the U-disk side.
     */
    public void switchViewByLocation(int location)
    {
        if (location==0)
            switchView(VIEW_PHONE);
        else
            switchView(VIEW_UDISK);
    }

    /**
     * Set in initActionBar, which runs before onCreate reads it.
     */
    private PlayerModeBtn playModeBtn;

    private void initNoDiskView()
    {
        TextView btnConnectWiFi = (TextView) MainTabsPager.this.findViewById(R.id.btn_connect_wifi);
        btnConnectWiFi.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The no-disk panel's button opens the Wi-Fi connect screen so the user can reach
                // the U-disk.
                Context ctx = BrothersApplication.sApplication;
                startActivity(new Intent(ctx, WiFiConnectActivity.class));
            }
        });
    }

    /**
     * ACTION_EDIT puts the page's list in edit mode with an empty selection and shows the bottom
     * action bar; ACTION_SEL_ALL selects every item; any other id clears the selection. The cached
     * view is used first and a fresh pager lookup only when no view is cached.
     */
    private void setPagerState(int actionId)
    {
        Log.d(TAG, "setPagerState() " + actionId);

        IFileExplorer fileView = getCurrentView(true);
        if (fileView == null)
        {
            fileView = getCurrentView(false);
        }
        if (actionId == FileActionView.ACTION_EDIT)
        {
            // enter edit mode
            fileView.switchMode(IFileExplorer.MODE_EDIT);
            fileView.unselectAll();
            switchMode(true);
        }
        else if (actionId == FileActionView.ACTION_SEL_ALL)
        {
            fileView.selectAll();
        }
        else
        {
            fileView.unselectAll();
        }
    }

    /**
     * With bAllowCache true the cached view wins; otherwise the view comes from the current page,
     * and the result is null while the adapter is missing or that page's fragment has not been
     * created yet.
     */
    private IFileExplorer getCurrentView(boolean bAllowCache)
    {
        IFileExplorer fileView = null;
        if (bAllowCache && mCurrentFileView != null)
        {
            fileView = mCurrentFileView;
        }
        else
        {
            IPager pager = getCurrentPager();
            if (pager != null)
            {
                fileView = pager.getFileView();
            }
        }

        return fileView;
    }

    private IPager getCurrentPager()
    {
        IPager currentPager = null;
        if (mTabsAdapter != null)
        {
            int index = mViewPager.getCurrentItem();
            // Each page added by addPagers must implement IPager for this cast; a null from getAt
            // passes through as null.
            currentPager = (IPager)(mTabsAdapter.getAt(index));
        }

        return currentPager;
    }

    /**
     * Entering edit mode swaps the bottom guide bar for the action bar and labels copy and move by
     * direction; leaving it swaps back, resets the title bar and returns the cached list to normal
     * mode.
     */
    private void switchMode(boolean bEdit)
    {
        View bottomActionBar = findViewById(R.id.bottom_action_bar);
        View bottomGuideBar = findViewById(R.id.bottom_guide_bar);
        PlayerModeBtn btn = (PlayerModeBtn) mActionView.findViewById(R.id.action_music_player);

        mEditMode = bEdit;
        if (bEdit)
        {
            bottomGuideBar.setVisibility(View.GONE);
            bottomActionBar.setVisibility(View.VISIBLE);

            TextView viewCopy = (TextView)bottomActionBar.findViewById(R.id.op_copy);
            TextView viewMove = (TextView)bottomActionBar.findViewById(R.id.op_move);
            Resources resource = getResources();
            // On the phone side the buttons read copy or move to the U-disk, on the U-disk side
            // copy or move to the phone, matching the direction doFileOperation uses.
            if (mCurView == VIEW_PHONE)
            {
                viewCopy.setText(resource.getString(R.string.copy_to_udisk));
                viewMove.setText(resource.getString(R.string.move_to_udisk));
            }
            else
            if (mCurView == VIEW_UDISK)
            {
                viewCopy.setText(resource.getString(R.string.copy_to_phone));
                viewMove.setText(resource.getString(R.string.move_to_phone));
            }
        }
        else
        {
            bottomGuideBar.setVisibility(View.VISIBLE);
            bottomActionBar.setVisibility(View.GONE);

            mActionView.reset();

            IFileExplorer fileView = getCurrentView(true);
            if (fileView != null)
            {
                fileView.switchMode(IFileExplorer.MODE_NORMAL);
            }
        }
    }

    /********************** 以下是文件操作逻辑 **************************/

    private ServiceConnection mConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service)
        {
            Log.d(TAG, "file operation service connected!");
            // The binder is cast to the service's own binder class to reach the service object,
            // and the handler is set so the service's messages reach FileOperationListener.
            mOpService = ((FileOperationService.OperationBinder)service).getService();
            mOpService.setHandler(mHandler);
        }

        @Override
        public void onServiceDisconnected(ComponentName className)
        {
            Log.d(TAG, "file operation service disconnected!");
            // After a disconnect the cancel button of a progress dialog would reach a null
            // mOpService.
            mOpService = null;
        }
    };

    /**
     * Takes the current selection and routes it: delete goes through a confirmation, phone files
     * go to a U-disk storage chosen here, and U-disk files go to the phone. The actual work is
     * done by the two overloads below, which start the service.
     */
    private void doFileOperation(final int op)
    {
        IFileExplorer fileView = getCurrentView(true);
        if (fileView == null)
        {
            fileView = getCurrentView(false);
        }
        if (fileView == null)
        {
            Log.d(TAG, "curView is null");
            return;
        }

        final List<XLFile> list = fileView.getSelectedFiles();
        // An empty selection only shows a toast; edit mode stays on so the user can pick files.
        if (list.size() == 0)
        {
            Log.d(TAG, "selection is none");
            Toast.makeText(this, R.string.warn_select_file, Toast.LENGTH_SHORT).show();
            return;
        }

        // OK starts the delete with the captured list; cancel leaves edit mode without doing
        // anything.
        if (op == FileOperationService.FILE_OP_DELETE)
        {
            MessageDialog builder = new MessageDialog(this);
            builder.setTitle(R.string.delete);
            builder.setMessage(getString(R.string.ask_delete));

            DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    doFileOperation(op, list);
                }
            };
            builder.setLeftBtn(getString(R.string.vod_dialog_logout_ok), ok);

            DialogInterface.OnClickListener cancel = new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    switchMode(false);
                }
            };
            builder.setRightBtn(getString(R.string.cancel), cancel);
            builder.show();
        }
        else
        if (list.get(0).mLocation == 0)
        {
            // files on the phone go to a udisk storage, ask which one if there are several
            int mountMode = UDiskConfig.getInstance().getMountMode();
            final UDiskConfig config = UDiskConfig.getInstance();
            // A target storage is looked for only in MOUNT_WIFI mode; any other mode posts
            // ERROR_NOT_CONNECTED, which onError shows as a dialog before the handler leaves edit
            // mode.
            if (mountMode == UDiskConfig.MOUNT_WIFI)
            {
                
                List<UDiskConfig.UdiskStorageInfo> storageList = config.getUdiskStorageList();
                if (storageList != null)
                {
                    System.out.println("storageList 33:"+storageList.size());
                    // Several storages open a picker; exactly one is used without asking; none
                    // posts ERROR_NOT_FOUND_STORAGE. A null list posts nothing and edit mode stays
                    // on.
                    if (storageList.size() > 1)
                    {
                        final SelectItemDialog builder = new SelectItemDialog(this, storageList);
                        builder.setTitle(R.string.delete);
                        SelectItemDialog.OnItemSelected listener = new SelectItemDialog.OnItemSelected()
                        {
                            @Override
                            public void onSelect(String name)
                            {
                                builder.dismiss();
                                System.out.println("select name:"+name);
                                // The picked storage name reaches the service as EXTRA_STORAGE
                                // together with the operation and files.
                                doFileOperation(op, name, list);
                            }
                        };
                        builder.setOnSelectListener(listener);
                        
                        

                        DialogInterface.OnClickListener cancel = new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                builder.dismiss();
                            }
                        };
                        builder.setLeftBtn(getString(R.string.cancel), cancel);
                        builder.show();
                    }
                    else
                    if (storageList.size() == 1)
                    {
                        doFileOperation(op, storageList.get(0).name, list);
                    }
                    else
                    {
                        // Errors found here are posted to the activity's own handler so they take
                        // the same path as errors sent by the service.
                        mHandler.obtainMessage(FileOperationService.MSG_ERROR, Integer.valueOf(FileOperationHelper.ERROR_NOT_FOUND_STORAGE)).sendToTarget();
                    }
                }
            }
            else
            {
                mHandler.obtainMessage(FileOperationService.MSG_ERROR, Integer.valueOf(FileOperationHelper.ERROR_NOT_CONNECTED)).sendToTarget();
            }
        }
        else
        {
            // Files on the U-disk go to the phone, so no storage name is sent.
            doFileOperation(op, list);
        }
    }

    /**
     * Returns true for every operation and location.
     */
    private boolean checkUdisk(int op, int fileLocation)
    {
        return true;
    }

    /**
     * Starts the operation without a target storage. The list is copied into an ArrayList because
     * putParcelableArrayList takes that type; results come back later as handler messages.
     */
    private void doFileOperation(final int op, final List<XLFile> list)
    {
        ArrayList<XLFile> fileArray = new ArrayList<XLFile>();
        fileArray.addAll(list);
        Resources resource = getResources();

        Intent startIntent = new Intent(MainTabsPager.this, FileOperationService.class);
        Bundle bundle = new Bundle();
        bundle.putInt(FileOperationService.EXTRA_OP, op);
        bundle.putParcelableArrayList(FileOperationService.EXTRA_LIST, fileArray);

        startIntent.putExtra(FileOperationService.EXTRA_BUNDLE, bundle);

        startService(startIntent);

        // Delete shows no progress dialog; copy and move get one whose text is chosen by comparing
        // the localized operation name.
        if (op != FileOperationService.FILE_OP_DELETE)
        {
            String message = "";
            String opName = opCode2String(op);
            mProgressDialog = new ProgressDialog(this);
            if (opName.equals(getString(R.string.fileexplore_operation_copy)))
            {
                message = getString(R.string.fileexplore_operation_copy_file);
            }
            else
            if (opName.equals(getString(R.string.fileexplore_operation_move)))
            {
                message = getString(R.string.fileexplore_operation_move_file);
            }
            mProgressDialog.setMessage(message);
            // Cancel asks the service to stop the running operation and stops FileOperationHelper;
            // the finish message with OP_CANCELED then shows the stop toast and closes the dialog.
            mProgressDialog.setLeftBtn(resource.getString(R.string.cancel), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    mOpService.cancelCurOperation();
                    FileOperationHelper.stop();
                }
            });
            mProgressDialog.show();
        }
    }

    /**
     * Same as the two-argument form, but also sends uDiskName as EXTRA_STORAGE so the service
     * knows which U-disk storage is the target.
     */
    private void doFileOperation(final int op, final String uDiskName, final List<XLFile> list)
    {
        ArrayList<XLFile> fileArray = new ArrayList<XLFile>();
        fileArray.addAll(list);
        
        Intent startIntent = new Intent(MainTabsPager.this, FileOperationService.class);
        Bundle bundle = new Bundle();
        bundle.putInt(FileOperationService.EXTRA_OP, op);
        bundle.putString(FileOperationService.EXTRA_STORAGE, uDiskName);
        bundle.putParcelableArrayList(FileOperationService.EXTRA_LIST, fileArray);                
        
        startIntent.putExtra(FileOperationService.EXTRA_BUNDLE, bundle);

        startService(startIntent);

        if (op != FileOperationService.FILE_OP_DELETE)
        {
            String message = "";
            String opName = opCode2String(op);
            mProgressDialog = new ProgressDialog(this);
            if (opName.equals(getString(R.string.fileexplore_operation_copy)))
            {
                message = getString(R.string.fileexplore_operation_copy_file);
            }
            else
            if (opName.equals(getString(R.string.fileexplore_operation_move)))
            {
                message = getString(R.string.fileexplore_operation_move_file);
            }
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(message);
            mProgressDialog.setLeftBtn(getString(R.string.cancel), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    mOpService.cancelCurOperation();
                    FileOperationHelper.stop();
                }
            });
            mProgressDialog.show();
        }
    }

    /**
     * Asks what to do with a file whose name already exists at the target. Each button stores its
     * choice in info.ret and only then releases info.semp, so the side blocked on that semaphore
     * reads the answer; a ticked check box turns the code negative, for example rename with the
     * box ticked gives -OP_RENAME.
     */
    private void onSameFile(final FileOperationService.SameNameInfo info)
    {
        final MsgWidthCheckBoxDialog dialog = new MsgWidthCheckBoxDialog(this);
        dialog.setCheckText(getString(R.string.dialog_same_name));
        String msg = getString(R.string.dialog_same_name_files)
                + info.name;
        dialog.setMessage(msg);

        DialogInterface.OnClickListener click = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dlg, int which)
            {
                if (dialog.getChecked())
                {
                    info.ret = -FileOperationHelper.OP_RENAME;
                }
                else
                {
                    info.ret = FileOperationHelper.OP_RENAME;
                }
                info.semp.release();
            }
        };
        String rename = getString(R.string.dialog_same_name_rename);
        dialog.setLeftBtn(rename, click);

        click = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dlg, int which)
            {
                if (dialog.getChecked())
                {
                    info.ret = -FileOperationHelper.OP_SKIP;
                }
                else
                {
                    info.ret = FileOperationHelper.OP_SKIP;
                }
                info.semp.release();
            }
        };
        String skip = getString(R.string.dialog_same_name_skip);
        dialog.setRightBtn(skip, click);
        dialog.show();
    }

    /**
     * FileOperationHelper.strerr turns the error code into the text shown in a warning dialog.
     */
    private void onError(int err)
    {
        String errMsg = FileOperationHelper.strerr(this, err);
        MessageDialog builder = new MessageDialog(this);
        builder.setTitle(getString(R.string.fileexplore_operation_warn_error));
        builder.setMessage(errMsg);
        builder.show();
    }

    /**
     * Shows where copied or moved files went. Deletes, empty lists and a stored
     * ShowFileOperationSucceed of 0 show nothing; the target path follows the first file: a phone
     * file (location 0) gives that file type's path on the named U-disk storage, otherwise the
     * local path for the type.
     */
    private void onSuccess(final String strOp, final String uDiskName, final List<XLFile> list, final int size)
    {
        if (list == null || list.size() == 0 || strOp.equals(getString(R.string.fileexplore_operation_delete)))
        {
            return;
        }
        int show = UDiskConfig.getInstance().getInt("ShowFileOperationSucceed", 1);
        if (show == 0)
        {
            return;
        }

        String dstPath;
        int location = list.get(0).mLocation;
        XLFileTypeUtil.EFileCategoryType type = list.get(0).getType();
        if (location == 0)
        {
            dstPath = UDiskConfig.getInstance().getUdiskPath(type, uDiskName);
        }
        else
        {
           dstPath = UDiskConfig.getInstance().getLocalPath(type);
        }

        final MsgWidthCheckBoxDialog dialog = new MsgWidthCheckBoxDialog(this, 1);

        String message = "";
        // The message is the done text for copy or move, then the target path, a blank line, the
        // count label and size, for example a copy of 3 files ends with the count label followed
        // by "3".
        if (strOp.equals(getString(R.string.fileexplore_operation_copy)))
        {
            message = getString(R.string.fileexplore_operation_copy_file_done);
        }
        else
        if (strOp.equals(getString(R.string.fileexplore_operation_move)))
        {
            message = getString(R.string.fileexplore_operation_move_file_done);
        }

        message += dstPath;
        message += "\r\n\r\n";
        message += getString(R.string.fileexplore_Remind_Operate_File_Count);
        message += size;

        dialog.setMessage(message);
        dialog.setCheckText(getString(R.string.fileexplore_operation_no_more_tips));
        DialogInterface.OnClickListener click = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dlg, int which)
            {
                if (dialog.getChecked())
                {
                    // Storing 0 makes every later call return early at the show check.
                    UDiskConfig.getInstance().setInt("ShowFileOperationSucceed", 0);
                }
            }
        };
        String ok = getString(R.string.vod_dialog_logout_ok);
        dialog.setLeftBtn(ok, click);

        dialog.show();
    }

    /**
     * Turns an operation code into its localized name; codes other than copy, move and delete give
     * null.
     */
    private String opCode2String(int op)
    {
        String opName = null;
        switch (op)
        {
            case FileOperationService.FILE_OP_COPY:
                opName = getString(R.string.fileexplore_operation_copy);
                break;
            case FileOperationService.FILE_OP_MOVE:
                opName = getString(R.string.fileexplore_operation_move);
                break;
            case FileOperationService.FILE_OP_DELETE:
                opName = getString(R.string.fileexplore_operation_delete);
                break;
            default:
                break;
        }

        return opName;
    }

    /**
     * Receives every message the service sends through mHandler. Finish messages set strOp and are
     * handled by result code; progress, same-name and error messages are handled in their branch,
     * and any other message returns at once without leaving edit mode.
     */
    private class FileOperationListener implements HandlerUtil.MessageListener
    {
        @Override
        public void handleMessage(Message msg)
        {
            String strOp = null;
            int msgWhat = msg.what;

            if (msgWhat == FileOperationService.MSG_DELETE_FINISHED)
            {
                strOp = getString(R.string.fileexplore_operation_delete);
            }
            else
            if (msgWhat == FileOperationService.MSG_COPY_FINISHED)
            {
                strOp = getString(R.string.fileexplore_operation_copy);
            }
            else
            if (msgWhat == FileOperationService.MSG_MOVE_FINISHED)
            {
                strOp = getString(R.string.fileexplore_operation_move);
            }
            else
            if (msgWhat == FileOperationService.MSG_PROGRESS_CHANGED)
            {
                // The progress value arrives as a Double and is truncated, so 42.7 becomes 42.
                double progress = (Double)msg.obj;
                if (mProgressDialog != null)
                {
                    mProgressDialog.setProgress((int)progress);
                }
            }
            else
            if (msgWhat == FileOperationService.MSG_SAME_FILE)
            {
                onSameFile((FileOperationService.SameNameInfo)msg.obj);
            }
            else
            if (msgWhat == FileOperationService.MSG_ERROR)
            {
                int err = (Integer)msg.obj;
                onError(err);
            }
            else
            {
                return;
            }

            if (strOp != null)
            {
                // arg1 carries the result code and arg2 the count of files handled; copy and move
                // show a success toast only when that count is nonzero.
                if (msg.arg1 == FileOperationService.OP_SUCCEEDED)
                {
                    
                    
                    if (strOp.equals(getString(R.string.fileexplore_operation_copy)))
                    {
                        if (msg.arg2 != 0)
                        {
                            Toast.makeText(MainTabsPager.this, R.string.fileexplore_operation_copy_success, Toast.LENGTH_SHORT).show();
                        }
                    }
                    else
                    if (strOp.equals(getString(R.string.fileexplore_operation_move)))
                    {
                        if (msg.arg2 != 0)
                        {
                            Toast.makeText(MainTabsPager.this, R.string.fileexplore_operation_move_success, Toast.LENGTH_SHORT).show();
                        }
                    }
                    else
                    if (strOp.equals(getString(R.string.fileexplore_operation_delete)))
                    {
                        Toast.makeText(MainTabsPager.this, R.string.fileexplore_operation_delete_success, Toast.LENGTH_SHORT).show();
                    }

                    // On success obj is a map from storage name to the files sent there, and
                    // onSuccess runs once per storage with arg2 as the count; onSuccess returns at
                    // once for delete.
                    HashMap<String, List> map = (HashMap<String, List>)msg.obj;
                    Set<String> set = map.keySet();
                    for (Iterator<String> i = set.iterator();i.hasNext();)
                    {
                        String key = i.next();
                        String uDiskName = key;
                        List<XLFile> files = (List)map.get(key);
                        onSuccess(strOp, uDiskName, files, msg.arg2);
                    }
                }
                else
                if (msg.arg1 == FileOperationService.OP_FAILED)
                {
                    if (strOp.equals(getString(R.string.fileexplore_operation_copy)))
                    {
                        Toast.makeText(MainTabsPager.this, R.string.fileexplore_operation_copy_fail, Toast.LENGTH_SHORT).show();
                    }
                    else
                    if (strOp.equals(getString(R.string.fileexplore_operation_move)))
                    {
                        Toast.makeText(MainTabsPager.this, R.string.fileexplore_operation_move_fail, Toast.LENGTH_SHORT).show();
                    }
                    else
                    if (strOp.equals(getString(R.string.fileexplore_operation_delete)))
                    {
                        Toast.makeText(MainTabsPager.this, R.string.fileexplore_operation_delete_fail, Toast.LENGTH_SHORT).show();
                    }
                }
                else
                if (msg.arg1 == FileOperationService.OP_CANCELED)
                {
                    if (strOp.equals(getString(R.string.fileexplore_operation_copy)))
                    {
                        Toast.makeText(MainTabsPager.this, R.string.fileexplore_operation_copy_file_stop, Toast.LENGTH_SHORT).show();
                    }
                    else
                    if (strOp.equals(getString(R.string.fileexplore_operation_move)))
                    {
                        Toast.makeText(MainTabsPager.this, R.string.fileexplore_operation_move_file_stop, Toast.LENGTH_SHORT).show();
                    }
                    else
                    if (strOp.equals(getString(R.string.fileexplore_operation_delete)))
                    {
                        Toast.makeText(MainTabsPager.this, R.string.fileexplore_operation_delete_file_stop, Toast.LENGTH_SHORT).show();
                    }
                }

                // The progress dialog is closed for every result, success, failure or cancel, and
                // the field is cleared so later progress messages skip it.
                if (mProgressDialog != null)
                {
                    mProgressDialog.cancel();
                    mProgressDialog = null;
                }

                // The current list is reloaded after each finished operation so moved or deleted
                // files disappear.
                IFileExplorer fileView = getCurrentView(true);
                if (fileView != null)
                {
                    fileView.reloadItems();
                }
            }
            // Reached by every message handled above, including each progress update, so edit mode
            // is left after any of them.
            switchMode(false);
        }
    }

    /********************** 以上是文件操作逻辑 **************************/

    public static interface IPager
    {
        /**
         * Pages implement this so the activity can reach a page's file view without knowing the
         * page class.
         */
        IFileExplorer getFileView();
    }

    /**
     * Holds one TabInfo per tab and builds each page from its class name and argument bundle;
     * every fragment the pager shows is also recorded by position in mFragmentMap so getAt can
     * find it.
     */
    public static class TabsAdapter extends FragmentPagerAdapter
    {
        private Map<Integer, Fragment> mFragmentMap = new HashMap<Integer, Fragment>();
        private final Context mContext;
        private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
        private final ViewPager mViewPager;

        /**
         * Class, arguments and title of one tab, in the order tabs were added.
         */
        static final class TabInfo
        {
            private final Class<?> clss;
            private final Bundle args;
            private final String  title;

            TabInfo(String _title, Class<?> _class, Bundle _args)
            {
                clss = _class;
                args = _args;
                title = _title;
            }
        }

        public TabsAdapter(MainTabsPager activity, ViewPager pager)
        {
            // Uses the activity's support fragment manager, which keeps pages across configuration
            // changes.
            super(activity.getSupportFragmentManager());
            mContext = activity;
            mViewPager = pager;
            mViewPager.setAdapter(this);
        }

        public void addTab(String title, Class<?> clss, Bundle args)
        {
            TabInfo info = new TabInfo(title, clss, args);
            mTabs.add(info);
            // Tells the pager the tab count changed so it picks up the new page.
            notifyDataSetChanged();
        }

        /**
         * Returns null while the map is empty; otherwise the loop runs once and returns the map's
         * fragment for index, which is null if that position has not been created yet.
         */
        public Fragment getAt(int index)
        {
            Fragment fg=null;
            Iterator<Map.Entry<Integer, Fragment>> iterator = mFragmentMap.entrySet().iterator();
            while (iterator.hasNext())
            {
                final Map.Entry<Integer, Fragment> entry = iterator.next();
                fg = mFragmentMap.get(index);
                break;
            }
            return fg;
        }

        @Override
        public Fragment getItem(int position)
        {
            TabInfo info = mTabs.get(position);
            // Fragment.instantiate creates the page by class name and sets the bundle as its
            // arguments.
            Fragment fragment = Fragment.instantiate(mContext, info.clss.getName(), info.args);
            mFragmentMap.put(position, fragment);
            return fragment;
        }

        // A page the fragment manager restores (after the screen turns) is not made by getItem.
        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            // Recording the fragment here as well keeps getAt correct whether the page was just
            // built or handed back by the fragment manager.
            Fragment fragment = (Fragment)super.instantiateItem(container, position);
            mFragmentMap.put(position, fragment);
            return fragment;
        }

        @Override
        public int getCount()
        {
            return mTabs.size();
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            TabInfo info = mTabs.get(position);
            return info.title;
        }
    }

    /**
     * Returns the current location code, 0 for phone and 1 for U-disk.
     */
    private int getLocation()
    {
        return mLocation;
    }

    /**
     * Selecting the tab through the indicator moves the pager, and the resulting page change runs
     * OnCurrentPageChanged.
     */
    private void switchFileType(int typeIndex)
    {
        TabPageIndicator indicator = (TabPageIndicator)findViewById(R.id.indicator);
        indicator.setCurrentItem(typeIndex);
    }

    /**
     * Brings the screen in line with the newly selected page: the old cached list returns to
     * normal mode, the title bar's mode, play button and title are updated, the new page's view is
     * cached and told the current location.
     */
    private void OnCurrentPageChanged()
    {
        if (mCurrentFileView != null)
        {
            mCurrentFileView.switchMode(IFileExplorer.MODE_NORMAL);
        }
        int index = mViewPager.getCurrentItem();

        // 所有文件目录无编辑功能
        if (index == ALL_FILE_INDEX)
        {
            mActionView.setMode(FileActionView.MODE_SEL_ALL);
        }
        else
        {
            mActionView.setMode(FileActionView.MODE_SEL_ALL);
            mActionView.showEditBtn(true);
        }

        PlayerModeBtn playModeBtn = (PlayerModeBtn) mActionView
                .findViewById(R.id.action_music_player);
        // The play button is marked only on the music tab.
        playModeBtn.setInMusicPage(MUSIC_FILE_INDEX == index ? true : false);

        mActionView.setTitle(mTitleArray[index]);

        // The cache is refreshed before switchMode(false), which works on the cached view.
        mCurrentFileView = getCurrentView(false);
        switchMode(false);

        if (mCurrentFileView != null)
        {
            mCurrentFileView.setLocation(mLocation);
        }
    }

    /**
     * Adds one category tab; its bundle carries the list style, the category as its enum ordinal
     * and the location current at this moment.
     */
    private void addPager(String title, Class<?> pagerClass, int style, XLFileTypeUtil.EFileCategoryType type)
    {
        Bundle bundle = new Bundle();
        bundle.putInt(FilePager.PAGER_MODE, style);
        bundle.putInt(FilePager.PAGER_TYPE, type.ordinal());
        bundle.putInt(FilePager.PAGER_LOCATION, mLocation);
        mTabsAdapter.addTab(title, pagerClass, bundle);
        mFragCookieList.add(bundle.hashCode());
    }

    /**
     * Pages are added in the order of the tab index constants, so tab 0 is video and tab 4 is all
     * files.
     */
    private void addPagers()
    {
        addPager(getString(R.string.fileexplorer_video), FilePager.class, FileExplorerView.UI_MODE_LIST, XLFileTypeUtil.EFileCategoryType.E_VIDEO_CATEGORY);
        addPager(getString(R.string.fileexplorer_photo), FilePager.class, FileExplorerView.UI_MODE_DATE, XLFileTypeUtil.EFileCategoryType.E_PICTURE_CATEGORY);
        addPager(getString(R.string.fileexplorer_files), FilePager.class, FileExplorerView.UI_MODE_LIST, XLFileTypeUtil.EFileCategoryType.E_BOOK_CATEGORY);
        addPager(getString(R.string.fileexplorer_music), FilePager.class, FileExplorerView.UI_MODE_LIST, XLFileTypeUtil.EFileCategoryType.E_MUSIC_CATEGORY);

        // The all-files page gets only the location in its arguments.
        Bundle bundle = new Bundle();
        bundle.putInt(FilePager.PAGER_LOCATION, mLocation);
        mTabsAdapter.addTab(getString(R.string.all_files), AllFilesPager.class, bundle);
        mFragCookieList.add(bundle.hashCode());
    }

    /**
     * Showing the panel hides the pager, indicator and the edit and play buttons; hiding it brings
     * them back.
     */
    private void showNoDiskView(boolean show)
    {
        NoUDiskView noDiskView = (NoUDiskView) this.findViewById(R.id.no_udsik_view);
        TabPageIndicator indicator = (TabPageIndicator) this.findViewById(R.id.indicator);
        if (show)
        {
            noDiskView.setVisibility(View.VISIBLE);
            mViewPager.setVisibility(View.GONE);
            indicator.setVisibility(View.GONE);
            mActionView.showEditBtn(false);
            mActionView.showPlayModeBtn(false);
        }
        else
        {
            noDiskView.setVisibility(View.GONE);
            mViewPager.setVisibility(View.VISIBLE);
            indicator.setVisibility(View.VISIBLE);
            mActionView.showPlayModeBtn(true);
            // The edit button returns except when the all-files tab is showing while in edit mode.
            if (mViewPager.getCurrentItem() != ALL_FILE_INDEX || !mEditMode)
            {
                mActionView.showEditBtn(true);
            }
        }
    }
    
    /**
     * One listener serves all five bottom buttons and dispatches on the view id: three start an
     * operation, two switch the side.
     */
    private void initBottomBar()
    {
        View bottomActionBar = findViewById(R.id.bottom_action_bar);
        View bottomGuideBar = findViewById(R.id.bottom_guide_bar);

        TextView viewCopy = (TextView)bottomActionBar.findViewById(R.id.op_copy);
        TextView viewMove = (TextView)bottomActionBar.findViewById(R.id.op_move);
        TextView viewDelete = (TextView)bottomActionBar.findViewById(R.id.op_delete);
        ViewGroup viewPhone = (ViewGroup)bottomGuideBar.findViewById(R.id.locate_phone);
        ViewGroup viewUdisk = (ViewGroup)bottomGuideBar.findViewById(R.id.locate_udisk);

        View.OnClickListener listener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                switch (v.getId())
                {
                    case R.id.op_copy:
                        doFileOperation(FileOperationService.FILE_OP_COPY);
                        break;
                    case R.id.op_move:
                        doFileOperation(FileOperationService.FILE_OP_MOVE);
                        break;
                    case R.id.op_delete:
                        doFileOperation(FileOperationService.FILE_OP_DELETE);
                        break;
                    case R.id.locate_phone:
                        switchView(VIEW_PHONE);
                        break;
                    case R.id.locate_udisk:
                        switchView(VIEW_UDISK);
                        break;
                }
            }
        };
        
        viewCopy.setOnClickListener(listener);
        viewMove.setOnClickListener(listener);
        viewPhone.setOnClickListener(listener);
        viewUdisk.setOnClickListener(listener);
        viewDelete.setOnClickListener(listener);
    }

    /**
     * The phone side is always available and sets location 0. The U-disk side sets location 1 only
     * in MOUNT_WIFI mode; otherwise it shows the no-disk panel and keeps the previous location,
     * while the guide bar and title icon still show the U-disk side.
     */
    public void switchView(int viewId)
    {
        mCurView = viewId;
        View bottomGuideBar = findViewById(R.id.bottom_guide_bar);
        ViewGroup viewPhone = (ViewGroup)bottomGuideBar.findViewById(R.id.locate_phone);
        ViewGroup viewUdisk = (ViewGroup)bottomGuideBar.findViewById(R.id.locate_udisk);
        
        if (viewId == VIEW_PHONE)
        {
            showNoDiskView(false);
            switchLocation(0);
            viewPhone.setSelected(true);
            viewUdisk.setSelected(false);
            mActionView.setIcon(R.drawable.phone_title_icon);
        }
        else
        if (viewId == VIEW_UDISK)
        {
            int mountMode = UDiskConfig.getInstance().getMountMode();
            if (mountMode == UDiskConfig.MOUNT_WIFI)
            {
                showNoDiskView(false);
                switchLocation(1);
            }
            else
            {
                showNoDiskView(true);
            }

            viewPhone.setSelected(false);
            viewUdisk.setSelected(true);
            mActionView.setIcon(R.drawable.udisk_title_icon);
        }
    }

    /**
     * Stores the location and tells the current list, if any, so it shows that side's files.
     */
    private void switchLocation(int location)
    {
        mLocation = location;
        IFileExplorer fileView = getCurrentView(true);
        if (fileView != null)
        {
            fileView.setLocation(location);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // Detects wide horizontal swipes, wider than half the screen width. For a 1080-pixel
        // screen the threshold is 540, so a touch down at x 100 and up at x 700 with a move in
        // between counts as a swipe to the right.
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();
        float touchSlop = (float)(AndroidConfig.getScreenWidth() / 2.0);
        switch (action)
        {
            case MotionEvent.ACTION_DOWN:
            {
                mActionDownX = x;
                mActionDownY = y;
                break;
            }
            case MotionEvent.ACTION_MOVE:
            {
                mLastMotionX = x;
                mActionDownY = y;
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            {
                mActionDownX = 0;
                mLastMotionX = 0;
                mActionDownY = 0;
                break;
            }
            case MotionEvent.ACTION_UP:
            {
                // A swipe to the right closes the activity when the pager is hidden or the first
                // tab shows; on other tabs the event is passed on so the pager handles it.
                if (x - mActionDownX > touchSlop && mLastMotionX != 0)
                {
                    mActionDownX = 0;
                    mLastMotionX = 0;
                    boolean bFin = false;
                    if (mViewPager == null || mViewPager.getVisibility() != View.VISIBLE)
                    {
                        bFin = true;
                    }
                    else
                    {
                        int index = mViewPager.getCurrentItem();
                        if (index <= 0)
                        {
                            bFin = true;
                        }
                    }
                    if (bFin)
                    {
                        finish();
                        return true;
                    }
                }
                else
                if (mActionDownX - x > touchSlop && mLastMotionX != 0)
                {
                    mActionDownX = 0;
                    mLastMotionX = 0;
                    int index = -1;
                    int count = -1;
                    if (mViewPager == null || mViewPager.getVisibility() != View.VISIBLE)
                    {
                        // With the pager hidden, leaving the switch forwards the event to the tab
                        // layout.
                        break;
                    }
                    else
                    {
                        index = mViewPager.getCurrentItem();
                        count = mTabsAdapter.getCount();
                        if (index == count - 1)
                        {
                            mViewPager.setCurrentItem(0, false);
                            return true;
                        }
                    }
                }
            }
        }

        // Every event not consumed above is handed to the tab layout, and onTouch reports it
        // handled in all cases.
        View pager = findViewById(R.id.main_tab);
        pager.dispatchTouchEvent(event);
        return true;
    }
    
    /**
     * Forwards the mount value of each ACTION_MOUNT broadcast to doMountAction; a missing value
     * counts as 0, which is treated as an unmount.
     */
    class MountReciver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals(MountCheckService.ACTION_MOUNT))
            {
                int mount_value=intent.getIntExtra("mount_val", 0); 
                System.out.println("mountcheck:"+mount_value);
                doMountAction(mount_value);
            }
        }
    }

    /**
     * Reports whether FileManagerFace has a U-disk scan running.
     */
    public boolean isScanningUDisk()
    {
        if (FileManagerFace.getInstance().isUDiskScanRunning())
        {
            return true;
        }

        return false;
    }

    /**
     * Acts only in MOUNT_WIFI mode. A nonzero value starts a new U-disk scan and reloads the
     * current list; zero stops a running scan, deletes all U-disk entries from FileDB and reloads,
     * so the list no longer shows files from the disk.
     */
    public void doMountAction(int action)
    {
        if (action != 0)
        {
            int mountMode = UDiskConfig.getInstance().getMountMode();
            if (mountMode == UDiskConfig.MOUNT_WIFI)
            {
                if (!isScanningUDisk())
                {
                    FileManagerFace.getInstance().cancelScanUdisk();
                }

                FileManagerFace.getInstance().scanUdisk(true, true);
                IFileExplorer fileView = getCurrentView(true);
                if (fileView != null)
                {
                    fileView.reloadItems();
                }
            }
        }
        else
        {
            int mountMode = UDiskConfig.getInstance().getMountMode();
            if (mountMode == UDiskConfig.MOUNT_WIFI)
            {
                if (isScanningUDisk())
                {
                    FileManagerFace.getInstance().cancelScanUdisk();
                }

                FileDB.getInstance().deleteUdiskAll();
                IFileExplorer fileView = getCurrentView(true);
                if (fileView != null)
                {
                    fileView.reloadItems();
                }
            }
        }

    }
}
