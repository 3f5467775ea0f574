/*
 * Wraps a music playback service in one process-wide instance that queues play requests until the
 * service connects, passes playback events to registered listeners, and keeps an ongoing
 * notification with play/pause and next buttons up to date. init registers a receiver for the two
 * notification button actions, starts a progress poll that runs once a second, and then binds the
 * service. The connect callback pushes the stored play mode and play list, then starts any queued
 * index or path. Service callbacks and timer results are posted to mHandler, so listeners and
 * notification edits run on that handler's thread. Each play request runs on a new thread, which
 * shows the notification before it asks the service to play.
 */
package com.ixtavex.hiprint;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.dm.MusicPlayer.IOnServiceConnectComplete;
import com.dm.MusicPlayer.MP_ServiceManager;
import com.dm.MusicPlayer.MusicConnectListener;
import com.ixtavex.downloadprovider.filemanager.XLFileTypeUtil;
import com.ixtavex.downloadprovider.filemanager.model.XLFile;
import com.ixtavex.hiprint.ui.MainTabsPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MusicPlayerProxy {
    private static String TAG = MusicPlayerProxy.class.getSimpleName();

    /**
     * Created lazily by getInstance.
     */
    private static MusicPlayerProxy mProxy = null;
    private Context mContext;
    /**
     * Set once init has registered the receiver and started the timer; uninit does not clear it,
     * so the receiver and timer stay registered.
     */
    private boolean mInited = false;

    private MP_ServiceManager mMP_ServiceManager;
    /**
     * True from the connect callback until uninit; it decides whether a request goes straight to
     * the service or is queued.
     */
    private boolean mServiceConnected = false;
    /**
     * URL strings of the current play list, replaced in place by setPlayList and pushed to the
     * service on connect.
     */
    private ArrayList<String> fileList = new ArrayList<String>();
    /**
     * -1 means no queued index.
     */
    private int mPendingIndex = -1;
    /**
     * Null means no queued single file.
     */
    private String mPendingPath;
    /**
     * Created while getInstance constructs the instance, so it posts to that thread's Looper,
     * which must exist.
     */
    private Handler mHandler = new Handler();

    /**
     * Kept here so the connect callback can apply it to a freshly bound service.
     */
    private int mCurPlayMode = 1;
    /**
     * Location of the first play list entry, or -1 for an empty list.
     */
    private int mPlayListLocation = -1;

    /**
     * Runs mTimerTask on the timer's own background thread.
     */
    private Timer mTimer = new Timer();

    /**
     * attachListener starts counting at 1, so it never returns 0 and callers can use 0 for "not
     * attached".
     */
    public static final long INVALID_COOKIE = 0;
    private static long sNextCookie = 1;

    /**
     * Each state names the icon the start/pause button shows: START shows the play icon and PAUSE
     * shows the pause icon.
     */
    private static final int BTN_STATE_START = 1;
    private static final int BTN_STATE_PAUSE = 2;

    /**
     * Broadcast by the notification buttons and handled by mReceiver.
     */
    private static final String ACTION_MUSIC_PLAYER_START_PAUSE = "com.ixtavex.adlite.MUSIC_PLAYER_ACTION";
    private static final String ACTION_MUSIC_PLAYER_NEXT = "com.ixtavex.adlite.MUSIC_PLAYER_NEXT";

    /**
     * A single id, so each notify call replaces the same notification.
     */
    private static final int NOTIFY_ID_MUSIC_PLAYER = Util.generateNotificationId();
    /**
     * The last notification built; the update methods edit its content view and post it again.
     */
    private Notification mMusicPlayerNotification;
    public interface MusicPlayerListener {
        void onProgressChanged(String path, int duration, int progress);
        void onPlayFileChanged(String path);
        void onPlayStateChanged(int state);
    }

    /**
     * Maps each cookie to its listener; created on the first attach. HashMap order means listeners
     * are called in no set order.
     */
    private Map<Long, MusicPlayerListener> mListenerMap;
    private MusicPlayerProxy() {
    }

    /**
     * Creates the instance on the first call and takes the application context from
     * BrothersApplication.sApplication.
     */
    public static MusicPlayerProxy getInstance()
    {
        if (null == mProxy) {
            mProxy = new MusicPlayerProxy();
            mProxy.mContext = BrothersApplication.sApplication;
        }
        return mProxy;
    }

    /**
     * Repeat calls return early, so the receiver and timer are registered only once; after uninit
     * a repeat call binds the music service again.
     */
    public void init() {
        if (mInited) {
            System.out.println("muu 00");
            if (null == mMP_ServiceManager) {
                bindMusicService();
            }
            return;
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_MUSIC_PLAYER_START_PAUSE);
        intentFilter.addAction(ACTION_MUSIC_PLAYER_NEXT);
        mContext.registerReceiver(mReceiver, intentFilter);

        // First run after one second, then every second.
        mTimer.schedule(mTimerTask, 1000, 1000);
        mInited = true;

        // Binding comes last; requests made before the connect callback are queued in mPendingIndex,
        // mPendingPath and fileList.
        bindMusicService();
    }

    /**
     * Assumes init ran, otherwise mMP_ServiceManager is null here. Play requests made after this
     * are queued until init binds the service again.
     */
    public void uninit() {
        mMP_ServiceManager.exit();
        mMP_ServiceManager = null;
        mServiceConnected = false;
    }

    /**
     * Stores the listener under the current cookie, then increments it: the first call stores
     * under 1 and returns 1, the next under 2. Attaching the same listener twice gives two cookies
     * and two callbacks.
     */
    public long attachListener(MusicPlayerListener listener) {
        if (null == mListenerMap) {
            mListenerMap = new HashMap<Long, MusicPlayerListener>();
        }
        mListenerMap.put(sNextCookie, listener);
        return sNextCookie++;
    }

    /**
     * An unknown cookie, or a call before any attach, does nothing.
     */
    public void removeListener(long cookie) {
        if (null != mListenerMap && mListenerMap.containsKey(cookie)) {
            mListenerMap.remove(cookie);
        }
    }

    /**
     * A listener must not attach or remove listeners from inside this callback, because the map is
     * being iterated.
     */
    private void firePlayFileChanged(String path) {
        if (null != mListenerMap) {
            Iterator iter = mListenerMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                MusicPlayerListener listener = (MusicPlayerListener) entry.getValue();
                listener.onPlayFileChanged(path);
            }
        }
    }

    private void fireProgressChanged(String path, int duration, int progress) {
        if (null != mListenerMap) {
            Iterator iter = mListenerMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                MusicPlayerListener listener = (MusicPlayerListener) entry.getValue();
                listener.onProgressChanged(path, duration, progress);
            }
        }
    }

    private void firePlayStateChanged(int state) {
        if (null != mListenerMap) {
            Iterator iter = mListenerMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                MusicPlayerListener listener = (MusicPlayerListener) entry.getValue();
                listener.onPlayStateChanged(state);
            }
        }
    }

    /**
     * Null before init and after uninit.
     */
    public MP_ServiceManager getMPServiceManager() {
        return mMP_ServiceManager;
    }

    public void setPlayList(List<XLFile> playList) {
        Log.d(TAG, "setPlayList()");

        List<String> fileList = new ArrayList<String>();
        for (XLFile xlfile : playList) {
            // location 1: file lives on the network device
            if (xlfile.mLocation == 1) {
                fileList.add(UDiskConfig.Host + xlfile.getDirPath());
            } else {
                fileList.add("file://" + xlfile.getDirPath());
            }
        }

        this.fileList.clear();
        this.fileList.addAll(fileList);
        // An empty playList leaves no list location.
        mPlayListLocation = this.fileList.isEmpty() ? -1 : Util.UNCPath2Location(this.fileList.get(0));

        // While disconnected, the connect callback pushes the list later.
        if (mServiceConnected) {
            mMP_ServiceManager.refreshMusicList(this.fileList);
        }
    }

    /**
     * The mode is always stored but forwarded only when connected; otherwise the connect callback
     * applies it.
     */
    public void setPlayMode(int mode) {
        mCurPlayMode = mode;
        if (mServiceConnected) {
            mMP_ServiceManager.setPlayMode(mCurPlayMode);
        }
    }

    public int getPlayMode() {
        return mCurPlayMode;
    }

    public void playFileList(List<XLFile> playList, int index) {
        Log.d(TAG, "playFileList()");
        // The list is set first so that index refers to the new list.
        setPlayList(playList);
        playIndex(index);
    }

    /**
     * While disconnected only the latest index is kept, and the connect callback plays it.
     */
    public void playIndex(int index) {
        Log.d(TAG, "playIndex() " + index);

        if (mServiceConnected) {
            startPlay(index);
        } else {
            mPendingIndex = index;
        }
    }

    private void startPlay(final int index) {
        // An empty list starts nothing.
        if (null == fileList || 0 == fileList.size()) return;

        Log.d(TAG, "startPlay() " + index);

        // Runs off the calling thread; the notification is posted before play is requested.
        Thread thread = new Thread() {
            public void run() {
                String filePath = fileList.get(index);
                showProgressNotify(filePath);
                mMP_ServiceManager.play(filePath);
            }
        };
        thread.start();
    }

    /**
     * Plays one file by its UNC path, apart from the play list. While disconnected a later call
     * replaces any earlier queued path.
     */
    public void playFile(XLFile xlfile) {
        String path = xlfile.getUNCPath();

        System.out.println("muu 111:" + path);
        if (!mServiceConnected) {
            System.out.println("muu 222");
            mPendingPath = path;
            return;
        } else {
            System.out.println("muu 333");
            playFile(path);
        }
    }

    /**
     * Same thread pattern as startPlay, but with the path given directly.
     */
    private void playFile(final String path) {
        Thread thread = new Thread() {
            public void run() {
                showProgressNotify(path);
                mMP_ServiceManager.play(path);
            }
        };
        thread.start();
    }

     private MusicConnectListener mMusicConnectListener = new MusicConnectListener() {

        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void onPlayStateChanged(final int state) throws RemoteException {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    firePlayStateChanged(state);
                    // 2: playing, 3: paused
                    if (state == 2) {
                        updateNotificationPlayBtnState(BTN_STATE_PAUSE);
                    } else if (state == 3) {
                        updateNotificationPlayBtnState(BTN_STATE_START);
                    }
                }
            });
        }

        @Override
        public void onFileChanged(String filePath) throws RemoteException {
            Log.d(TAG, "onFileChanged filePath = " + filePath);

            // A null path changes nothing.
            if (filePath != null) {

                final String strFilePath = filePath;

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        firePlayFileChanged(strFilePath);

                        Uri uri = Uri.parse(strFilePath);
                        String name = uri.getLastPathSegment();

                        updateNotificationPlayInfo(name);
                    }
                });
            }
         }

         @Override
         public boolean onError(int what, int extra) throws RemoteException {
             Log.e(TAG, "onError what = " + what);
             return false;
         }

         @Override
         public boolean onCompletion() throws RemoteException {
             Log.d(TAG, "onCompletion");
             return false;
         }
    };

    /**
     * Handles taps on the notification buttons; after uninit, with no service manager, they do
     * nothing.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        // Looks up the service manager on each broadcast, so taps after uninit return early.
        public void onReceive(Context context, Intent intent) {
            String strAction = intent.getAction();
            if (null == MusicPlayerProxy.getInstance().getMPServiceManager()) {
                return;
            }
            if (strAction.equals(ACTION_MUSIC_PLAYER_START_PAUSE)) {
                MP_ServiceManager mp = MusicPlayerProxy.getInstance().getMPServiceManager();
                boolean bIsPlaying = mp.getIsPlaying();
                // Toggles on the service's own playing flag, then sets the button to the action
                // now available.
                if (bIsPlaying) {
                    mp.pause();
                    updateNotificationPlayBtnState(BTN_STATE_START);
                } else {
                    mp.rePlay();
                    updateNotificationPlayBtnState(BTN_STATE_PAUSE);
                }
            } else if (strAction.equals(ACTION_MUSIC_PLAYER_NEXT)) {
                MP_ServiceManager mp = MusicPlayerProxy.getInstance().getMPServiceManager();
                // The notification is not touched here; the new title arrives through
                // onFileChanged.
                mp.playNext();
            }
        }
    };

    private TimerTask mTimerTask = new TimerTask() {
        @Override
        public void run() {
            if (mMP_ServiceManager != null) {
                // Read on the timer thread; only the listener calls are moved to the handler
                // thread.
                final int duration = mMP_ServiceManager.getDuration();
                final int progress = mMP_ServiceManager.getCurPosition();

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The path is read when the posted task runs, so it may differ from the
                        // file the duration and progress were read for; after an uninit in
                        // between there is none.
                        if (mMP_ServiceManager != null) {
                            fireProgressChanged(mMP_ServiceManager.getCurPlayPath(), duration, progress);
                        }
                    }
                });
            }
        }
    };

    /**
     * Makes a new manager on every call, registers the connect callback, and only then connects.
     */
    private void bindMusicService() {
        Log.d(TAG, "bindMusicService()");

        mMP_ServiceManager = new MP_ServiceManager(mContext);
        mMP_ServiceManager.setOnServiceConnectComplete(new IOnServiceConnectComplete() {
            @Override
            public void onServiceDisconnected() {
                // Only logged; mServiceConnected stays true.
                Log.d(TAG, "onServiceDisconnected");
            }

            @Override
            public void onServiceConnectCompleted() {
                Log.d(TAG, "onServiceConnectCompleted");
                // Set before the queued requests run, so startPlay and later calls see a connected
                // service.
                mServiceConnected = true;
                mMP_ServiceManager.setPlayMode(mCurPlayMode);
                mMP_ServiceManager.setMusicConnectListener(mMusicConnectListener);

                if (null != fileList) {
                    mMP_ServiceManager.refreshMusicList(fileList);
                }

                // The queued index is started before the queued path, each on its own thread, and
                // each queue is cleared after its request is started.
                if (mPendingIndex >= 0) {
                    startPlay(mPendingIndex);
                    mPendingIndex = -1;
                }

                if (null != mPendingPath) {
                    playFile(mPendingPath);
                    mPendingPath = null;
                }
            }
        });

        mMP_ServiceManager.connectService();
    }

    /**
     * Opens MainTabsPager on the music category with the selected name and location. Request code
     * 0 with FLAG_UPDATE_CURRENT reuses one pending intent and replaces its extras.
     */
    private PendingIntent createPendingIntent(XLFileTypeUtil.EFileCategoryType type, String selName, int location) {
        Intent resultIntent = new Intent(mContext, MainTabsPager.class);

        resultIntent.putExtra(MainTabsPager.EXTRA_MESSAGE, MainTabsPager.type2index(type));

        resultIntent.putExtra(MainTabsPager.EXTRA_SEL_NAME, selName);
        resultIntent.putExtra(MainTabsPager.EXTRA_LOCATION, location);

        return PendingIntent.getActivity(
                        mContext,
                        0,
                        resultIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
    }

    /**
     * The two button intents share request code 0 but have different actions, so each gets its own
     * PendingIntent. A button state other than START or PAUSE leaves the layout's default image.
     * The notification is ongoing, not auto-cancelled, and alerts only once.
     */
    private Notification getNotification(String musicInfo, int initBtnState, int location) {
        RemoteViews contentView = new RemoteViews(mContext.getPackageName(), R.layout.music_player_notification);

        Intent startPauseIntent = new Intent(ACTION_MUSIC_PLAYER_START_PAUSE);
        Intent nextIntent = new Intent(ACTION_MUSIC_PLAYER_NEXT);

        PendingIntent startPausePendingIntent =
                PendingIntent.getBroadcast(mContext, 0, startPauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        contentView.setOnClickPendingIntent(R.id.player_start_pause, startPausePendingIntent);

        PendingIntent nextPendingIntent =
                PendingIntent.getBroadcast(mContext, 0, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        contentView.setOnClickPendingIntent(R.id.player_next, nextPendingIntent);

        if (initBtnState == BTN_STATE_START) {
            contentView.setImageViewResource(R.id.player_start_pause, R.drawable.nofification_play_normal);
        } else if (initBtnState == BTN_STATE_PAUSE) {
            contentView.setImageViewResource(R.id.player_start_pause, R.drawable.nofification_pause_normal);
        }
        contentView.setImageViewResource(R.id.music_poster, R.drawable.ic_launcher);
        contentView.setTextViewText(R.id.music_progress, musicInfo);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
        builder.setSmallIcon(R.drawable.ic_launcher)
                .setContent(contentView)
                .setAutoCancel(false)
                .setContentIntent(
                        createPendingIntent(XLFileTypeUtil.EFileCategoryType.E_MUSIC_CATEGORY, musicInfo, location)
                )
                .setOngoing(true)
                .setOnlyAlertOnce(true);

        return builder.build();
    }

    /**
     * Called on the play thread. It builds a fresh notification showing the pause icon, since
     * playback is starting, and gets the location for the tap intent from the path.
     */
    private void showProgressNotify(String path) {
        Log.d(TAG, "showProgressNotify()");

        Uri uri = Uri.parse(path);
        String name = uri.getLastPathSegment();

        int location = Util.UNCPath2Location(path);
        mMusicPlayerNotification = getNotification(name, BTN_STATE_PAUSE, location);
        mMusicPlayerNotification.flags |= Notification.FLAG_INSISTENT;

        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFY_ID_MUSIC_PLAYER, mMusicPlayerNotification);
    }

    /**
     * Edits the stored notification in place and posts it again; showProgressNotify must have
     * built it first.
     */
    private void updateNotificationPlayBtnState(int btnState) {
        RemoteViews contentView = mMusicPlayerNotification.contentView;
        if (btnState == BTN_STATE_START) {
            contentView.setImageViewResource(R.id.player_start_pause, R.drawable.nofification_play_normal);
        } else if (btnState == BTN_STATE_PAUSE) {
            contentView.setImageViewResource(R.id.player_start_pause, R.drawable.nofification_pause_normal);
        }

        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFY_ID_MUSIC_PLAYER, mMusicPlayerNotification);
    }

    /**
     * Same pattern as updateNotificationPlayBtnState, for the title text.
     */
    private void updateNotificationPlayInfo(String playInfo) {
        RemoteViews contentView = mMusicPlayerNotification.contentView;
        contentView.setTextViewText(R.id.music_progress, playInfo);

        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFY_ID_MUSIC_PLAYER, mMusicPlayerNotification);
    }

    /**
     * Playback is not stopped, and any later update method posts the notification again.
     */
    public void clearMusicNotification() {
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFY_ID_MUSIC_PLAYER);
    }

    public int getPlayListLocation() {
        return mPlayListLocation;
    }
}
