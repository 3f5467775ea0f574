/*
 * Hosts the video player's on-screen overlay. It binds the inflated child views, wires the
 * caller's click, touch and seek listeners, and exposes show, hide and update calls that the
 * player drives as playback goes on. The expected order is onFinishInflate, then initListener and
 * optionally initEpisodeList, after which the caller pushes progress, loading, dialog and lock
 * changes in. A single ViewLockState records which lock holds the controls: each lock method only
 * engages from Locking_None and only releases its own state, re-enabling prev and next from the
 * current episode's flags. Auto-hide of the control bars and lock button runs through delayed
 * Runnables posted on this view, and any pending one is removed before a new one is posted.
 */
package com.ixtavex.downloadprovider.vod;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.norvinia.util.FileInfoUtils;
import com.ixtavex.downloadprovider.androidutil.XLLog;
import com.ixtavex.downloadprovider.commonview.dialog.XLAlarmDialog;
import com.ixtavex.downloadprovider.commonview.dialog.XLOneButtonDialog;
import com.ixtavex.downloadprovider.vod.protocol.EpisodeInfo;
import com.ixtavex.hiprint.R;

import java.text.DecimalFormat;

public final class VodPlayerView extends RelativeLayout {
    public static final String TAG = VodPlayerView.class
            .getSimpleName();

    // control bar auto hide delay time, 5s
    private static final int CONTROL_BAR_HIDE_DELAY = 5000;
    // lock bar auto hide delay time, 3s
    private static final int LOCK_BAR_HIDE_DELAY = 3000;

    /**
     * Last play/pause state accepted by setMainButtonPlay; setMainButtonEnable reads it to pick
     * the dimmed or live icon, and it keeps its value while the button is disabled.
     */
    private boolean mIsMainBtnPlay = false;

    /**
     * Created on the first updateVideoSeekBarThumb call and reused afterwards;
     * dimissVideoSeekBarThumb only dismisses it and keeps the object.
     */
    private PopupSeekTimeWindow mPopupSeekTimeWindow = null;
    private View mBottomBarView = null;
    private View mTopBarView = null;
    private View mRightBarView = null;
    private Button mBtnDefinitionChoice = null;
    private TextView mTVTitle = null;
    private TextView mSystemTimeView = null;
    private TextView mTVTimeElap = null;
    private TextView mVideoTotalTimeView = null;
    private SeekBar mVideoProgressSeekBar = null;
    private VerticalSeekBar mAudioSeekBar = null;
    private ImageView mAudioIndicator = null;
    private ImageButton mBtnRewind = null;
    private ImageButton mBtnForward = null;
    private ImageButton mBtnMain = null;
    private ImageButton mBtnBack = null;
    private ImageButton mBtnSize = null;
    private ImageButton mBtnLock = null;
    private ToggleButton mBtnChooseEpisode = null;
    private View mBtnChooseEpisodeParent = null;
    private ProgressBar mPBPower = null;
    private TextView mTVSpeed = null;
    private View mPlayerLayout = null;
    private VodCenterProgressView mCenterProgressView = null;
    private VodCenterProgressWithTextView mCenterProgressWithTextView = null;
    private VodNotifyLoadingCircle mVodNotifyLoadingCircle = null;
    private ViewGroup mSurfaceParent = null;
    private SurfaceView mSurfaceView = null;
    /**
     * Reused across showWifiNotifyDialog calls; its showing state is what isNetworkDialogShowing
     * reports.
     */
    private XLAlarmDialog mXLTwoButtonDialog = null;
    /**
     * Reused across showOneButtonDialog calls, each call overwriting its text and listeners before
     * showing.
     */
    private XLOneButtonDialog mXLOneButtonDialog = null;
    private VodPlayerFirstLoadingView mFirstLoadingView = null;
    private View mEpisodeListParentView = null;
    private ListView mLVEpisodeList = null;

    // Some touch listener will cover the on-click-listener, so just override
    // the on-touch-listener by TouchListenerProxy, and in turn notify
    private TouchListenerProxy mTouchListenerProxy = null;

    /**
     * Only one lock is held at a time. Every lock request is ignored unless this is Locking_None,
     * and every release is ignored unless this holds that lock's own value.
     */
    private ViewLockState mViewLockState = ViewLockState.Locking_None;

    // the time first loading view start shown
    private long mFirstLoadingStartShowTime = 0L;
    /**
     * Thread that ran onFinishInflate; setMainButtonPlay compares the calling thread against it
     * and reposts itself through post() when they differ.
     */
    private Thread mUiThread;

    public VodPlayerView(Context context) {
        super(context);
    }

    public VodPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VodPlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Recorded here because inflation runs on the thread that owns this view hierarchy.
        mUiThread = Thread.currentThread();

        // Most later methods use these references without a null check, so the inflated layout
        // must define every id looked up below before any other public method is called.
        mSystemTimeView = (TextView) findViewById(R.id.vod_player_system_time);

        mTVTitle = (TextView) findViewById(R.id.vod_player_tv_title);
        mTVTimeElap = (TextView) findViewById(R.id.vod_player_tv_time_elapsed);
        mVideoTotalTimeView = (TextView) findViewById(R.id.vod_player_tv_time_total);
        mVideoProgressSeekBar = (SeekBar) findViewById(R.id.vod_player_video_seekbar);

        mAudioSeekBar = (VerticalSeekBar) findViewById(R.id.vod_player_volume_seekbar);
        mAudioIndicator = (ImageView) findViewById(R.id.vod_player_volume_indicator);

        mBottomBarView = findViewById(R.id.vod_player_bottom_bar);
        mTopBarView = findViewById(R.id.vod_player_top_bar);
        mRightBarView = findViewById(R.id.vod_player_right_bar);
        mBtnDefinitionChoice = (Button) findViewById(R.id.vod_player_btn_definition_choice);
        mSurfaceParent = (ViewGroup) findViewById(R.id.vod_player_surfaceparent);
        mBtnBack = (ImageButton) findViewById(R.id.vod_player_btn_back);
        mBtnForward = (ImageButton) findViewById(R.id.vod_player_btn_forward);
        mBtnRewind = (ImageButton) findViewById(R.id.vod_player_btn_rewind);
        mBtnMain = (ImageButton) findViewById(R.id.vod_player_btn_main);
        mBtnSize = (ImageButton) findViewById(R.id.vod_player_btn_size);
        mBtnLock = (ImageButton) findViewById(R.id.vod_player_btn_lock);
        mBtnChooseEpisode = (ToggleButton) findViewById(R.id.vod_player_btn_choose_episode);
        mBtnChooseEpisodeParent = findViewById(R.id.vod_player_btn_choose_episode_parent);
        mPBPower = (ProgressBar) findViewById(R.id.vod_player_pb_power);
        mTVSpeed = (TextView) findViewById(R.id.vod_player_tv_speed);

        mCenterProgressView = (VodCenterProgressView) findViewById(R.id.vod_center_progress_view);
        mCenterProgressWithTextView = (VodCenterProgressWithTextView) findViewById(R.id.vod_center_progress_with_text_view);
        mVodNotifyLoadingCircle = (VodNotifyLoadingCircle) findViewById(R.id.vod_player_loading_circle);
        mPlayerLayout = findViewById(R.id.vod_player_layout);
        mFirstLoadingView = (VodPlayerFirstLoadingView) findViewById(R.id.vod_player_first_loading_view);

        mEpisodeListParentView = findViewById(R.id.vod_player_episode_list_layout);
        mLVEpisodeList = (ListView) findViewById(R.id.vod_player_episode_list);
    }

    /**
     * Must run after inflation and before any lock method, because it creates the touch proxy
     * those methods detach and reattach. Every button shares one click listener, so that listener
     * has to tell the buttons apart by view. An audio progress of 0 or below shows the silent
     * volume icon; for example 0 gives the silent image and 5 gives the normal selector.
     */
    public void initListener(final int audioProgress, final String curTime,
            VodPlayerParams vodPlayerParams, final View.OnClickListener btnListener,
            final TouchListenerProxy.ProxyTouchListener surfaceTouchListener,
            final SeekBar.OnSeekBarChangeListener videoSeekBarChangeListener,
            final SeekBar.OnSeekBarChangeListener audioSeekBarChangeListener) {
        // When VodUtil reports a local source type, the definition button is disabled without a
        // click listener and the speed text is removed from the layout.
        if (vodPlayerParams != null
                && VodUtil.isLocalSourceType(vodPlayerParams.mVodSourceType)) {
            mBtnDefinitionChoice.setEnabled(false);

            mTVSpeed.setVisibility(View.GONE);
        } else {
            mBtnDefinitionChoice.setOnClickListener(btnListener);
        }

        mBtnBack.setOnClickListener(btnListener);
        mBtnForward.setOnClickListener(btnListener);
        mBtnRewind.setOnClickListener(btnListener);
        mBtnMain.setOnClickListener(btnListener);
        mBtnSize.setOnClickListener(btnListener);
        mBtnLock.setOnClickListener(btnListener);
        mBtnChooseEpisode.setOnClickListener(btnListener);
        mBtnChooseEpisodeParent.setOnClickListener(btnListener);
        
        // The proxy sits between the player layout and surfaceTouchListener, so the lock methods
        // can detach and later reattach this one object.
        mTouchListenerProxy = new TouchListenerProxy();
        mTouchListenerProxy.setDispatcherTouchListener(surfaceTouchListener);
        mPlayerLayout.setOnTouchListener(mTouchListenerProxy);

        mVideoProgressSeekBar.setOnSeekBarChangeListener(videoSeekBarChangeListener);
        // Progress starts at 0 here; mediaPlayerPrepared later sets the real max and position.
        mVideoProgressSeekBar.setProgress(0);
        mAudioSeekBar.setOnSeekBarChangeListener(audioSeekBarChangeListener);
        mAudioSeekBar.setProgress(audioProgress);
        
        if (audioProgress <= 0) {
            setVolBtnBgSilence(true);
        } else {
            setVolBtnBgSilence(false);
        }
        
        // Returning true consumes each touch that reaches the bar itself, so touches on its
        // background stop there and are not handled by views beneath it.
        mBottomBarView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        mRightBarView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        
        // Initial clock text; updateProgress replaces it whenever a non-empty time string arrives.
        mSystemTimeView.setText(curTime);
    }
    
    /**
     * With an empty adapter the episode toggle is hidden and the list is left untouched. Otherwise
     * each row is built and measured with an unspecified spec, and the widest row sets the list
     * panel's width. The row whose URL equals selectedEpisodeUrl is selected, or row 0 when none
     * match; for example rows measuring 120, 180 and 150 pixels give a panel 180 pixels wide. Each
     * adapter item must be an EpisodeInfo.SingleResourceData, because of the cast.
     */
    public void initEpisodeList(ListAdapter adapter, String selectedEpisodeUrl,
            AdapterView.OnItemClickListener itemListener) {
        if (adapter.getCount() > 0) {
            int itemWidth = 0;
            int selectedItem = 0;
            
            for (int i = 0; i < adapter.getCount(); i++) {
                // Passing null as convertView builds a fresh row only for measuring; these rows
                // are never attached to the list.
                View listItem = adapter.getView(i, null, mLVEpisodeList);
                
                EpisodeInfo.SingleResourceData episodeData = (EpisodeInfo.SingleResourceData) adapter.getItem(i);
                
                if (episodeData.mUrl.equals(selectedEpisodeUrl)) {
                    selectedItem = i;
                }
                
                listItem.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
                int width = listItem.getMeasuredWidth();
                
                if (width > itemWidth) {
                    itemWidth = width;
                }
            }
            
            XLLog.d(TAG, "initEpisodeList itemWidth:" + itemWidth);
            
            mBtnChooseEpisode.setVisibility(View.VISIBLE);
            
            mLVEpisodeList.setAdapter(adapter);
            mLVEpisodeList.setOnItemClickListener(itemListener);
            
            ViewGroup.LayoutParams params = mEpisodeListParentView.getLayoutParams();
            params.width = itemWidth;
            mEpisodeListParentView.setLayoutParams(params);
            
            // Selection is applied after the adapter is set, since setSelection refers to the
            // adapter's rows.
            mLVEpisodeList.setSelection(selectedItem);
        } else {
            mBtnChooseEpisode.setVisibility(View.GONE);
        }
    }

    /**
     * Reports which lock currently holds the controls; Locking_None means no lock is held and any
     * lock may be taken.
     */
    public ViewLockState getLockState() {
        return mViewLockState;
    }

    /**
     * Engaging detaches the touch proxy and disables the seek bar and every playback button, the
     * lock button included. Releasing reattaches the proxy and re-enables them, with prev and next
     * following the current episode's mHavePrev and mHaveNext instead of being forced on. If
     * another lock is held, both directions do nothing; for example, during Locking_PlayError a
     * call to setFirstLoadingLock(true) leaves the state unchanged.
     */
    public void setFirstLoadingLock(boolean isLock, VodPlayerParams vodPlayerParams) {
        XLLog.d(TAG, "func setFirstLoadingLock, mViewLockState " + mViewLockState);
        if (isLock) {
            if (mViewLockState == ViewLockState.Locking_None) {
                XLLog.log(TAG, "setFirstLoadingLock Locking_FirstLoading");
                mViewLockState = ViewLockState.Locking_FirstLoading;
                // With a null listener the player area ignores taps and swipes while this lock
                // holds.
                mPlayerLayout.setOnTouchListener(null);
                mVideoProgressSeekBar.setEnabled(false);
                setPriviousButtonEnable(false);
                setNextButtonEnable(false);
                setMainButtonEnable(false);
                mBtnSize.setEnabled(false);
                mBtnLock.setEnabled(false);
            }
        } else {
            // only Locking_FirstLoading can free
            if (mViewLockState == ViewLockState.Locking_FirstLoading) {
                XLLog.log(TAG, "setFirstLoadingLock Locking_None");
                mViewLockState = ViewLockState.Locking_None;
                mPlayerLayout.setOnTouchListener(mTouchListenerProxy);
                mVideoProgressSeekBar.setEnabled(true);
                setPrevNextBtnEnable(vodPlayerParams);
                setMainButtonEnable(true);
                mBtnSize.setEnabled(true);
                mBtnLock.setEnabled(true);
            }
        }
    }

    /**
     * Turns off only the touch proxy, seek bar, size and lock buttons; the previous, next and main
     * buttons keep whatever state they already had. As with the other locks, the call is ignored
     * when a different lock holds the state.
     */
    public void setPlayErrorLock(boolean isLock) {
        XLLog.d(TAG, "func setPlayErrorLock , mViewLockState " + mViewLockState);
        if (isLock) {
            if (mViewLockState == ViewLockState.Locking_None) {
                XLLog.log(TAG, "setPlayErrorLock Locking_PlayError");
                mViewLockState = ViewLockState.Locking_PlayError;
                mPlayerLayout.setOnTouchListener(null);
                mVideoProgressSeekBar.setEnabled(false);
                mBtnSize.setEnabled(false);
                mBtnLock.setEnabled(false);
            }
        } else {
            // only Locking_PlayError can free
            if (mViewLockState == ViewLockState.Locking_PlayError) {
                XLLog.log(TAG, "setPlayErrorLock Locking_None");
                mViewLockState = ViewLockState.Locking_None;
                mPlayerLayout.setOnTouchListener(mTouchListenerProxy);
                mVideoProgressSeekBar.setEnabled(true);
                mBtnSize.setEnabled(true);
                mBtnLock.setEnabled(true);
            }
        }
    }

    /**
     * Lock screen function, can not be used solo, if screen lock status is
     * disabled mean the screen is controllable, so we have to make sure the
     * screen is controllable when lock|unlock the screen
     * 
     * @param isLock
     * @see {@link #switchScreenLock(VodPlayerParams)}
     */
    private void setScreenLock(boolean isLock, VodPlayerParams vodPlayerParams) {
        // The lock button stays enabled here, so a second press through switchScreenLock can
        // release the lock. This is the only lock that also disables the volume seek bar, and it
        // leaves the touch proxy attached.
        XLLog.d(TAG, "func setScreenLock, mViewLockState " + mViewLockState);
        if (isLock) {
            if (mViewLockState == ViewLockState.Locking_None) {
                mViewLockState = ViewLockState.Locking_LockButton;
                mAudioSeekBar.setEnabled(false);
                mVideoProgressSeekBar.setEnabled(false);
                setPriviousButtonEnable(false);
                setNextButtonEnable(false);
                setMainButtonEnable(false);
                mBtnSize.setEnabled(false);
            }
        } else {
            // only Locking_LockButton can free
            if (mViewLockState == ViewLockState.Locking_LockButton) {
                mViewLockState = ViewLockState.Locking_None;
                mAudioSeekBar.setEnabled(true);
                mVideoProgressSeekBar.setEnabled(true);
                setPrevNextBtnEnable(vodPlayerParams);
                setMainButtonEnable(true);
                mBtnSize.setEnabled(true);
            }
        }
    }

    /**
     * Adds the episode toggle to the disabled set but keeps touches, volume and the lock button
     * live. The release mirrors the engage, except that prev and next follow the episode flags.
     * clearAllLocks does not release this lock, so only setBottomBarLock(false) frees it.
     */
    public void setBottomBarLock(boolean isLock, VodPlayerParams vodPlayerParams) {
        XLLog.d(TAG, "func setBottomBarLock, mViewLockState " + mViewLockState);
        if (isLock) {
            if (mViewLockState == ViewLockState.Locking_None) {
                XLLog.log(TAG, "setBottomBarLock Locking_LockBottomBar");
                mViewLockState = ViewLockState.Locking_LockBottomBar;
                mVideoProgressSeekBar.setEnabled(false);
                setPriviousButtonEnable(false);
                setNextButtonEnable(false);
                setMainButtonEnable(false);
                mBtnSize.setEnabled(false);
                mBtnChooseEpisode.setEnabled(false);
            }
        } else {
            if (mViewLockState == ViewLockState.Locking_LockBottomBar) {
                XLLog.log(TAG, "setBottomBarLock Locking_None");
                mViewLockState = ViewLockState.Locking_None;
                mVideoProgressSeekBar.setEnabled(true);
                setPrevNextBtnEnable(vodPlayerParams);
                setMainButtonEnable(true);
                mBtnSize.setEnabled(true);
                mBtnChooseEpisode.setEnabled(true);
            }
        }
    }
    
    /**
     * Releases the first-loading, play-error and screen locks in turn. Since each release checks
     * its own state and the state holds one value, at most one of these calls changes anything.
     * Locking_LockBottomBar is not released here.
     */
    public void clearAllLocks(VodPlayerParams vodPlayerParams) {
        XLLog.log(TAG, "func clearAllLocks");
        setFirstLoadingLock(false, vodPlayerParams);
        setPlayErrorLock(false);
        setScreenLock(false, vodPlayerParams);
    }

    /**
     * Toggles only between Locking_None and Locking_LockButton; under any other lock a press does
     * nothing. Locking hides the bars with the lock button kept for LOCK_BAR_HIDE_DELAY and sets
     * its image to the locked icon. Unlocking releases the lock before calling showControlBar,
     * because showControlBar only shows the bars when the state is not Locking_LockButton.
     */
    public void switchScreenLock(VodPlayerParams vodPlayerParams) {
        XLLog.log(TAG, "func switchScreenLock");
        if (mViewLockState == ViewLockState.Locking_None) {
            hideControlBar(true);
            setScreenLock(true, vodPlayerParams);
            mBtnLock.setImageResource(R.drawable.vod_player_btn_lock);
            
            // The toast appears only when this view's context is a VodPlayerActivity; in any other
            // context the lock still changes, without a message.
            if (getContext() instanceof VodPlayerActivity) {
                ((VodPlayerActivity)getContext()).showToast(R.string.vod_toast_play_lock, Toast.LENGTH_LONG);
            }
        } else if (mViewLockState == ViewLockState.Locking_LockButton) {
            setScreenLock(false, vodPlayerParams);
            showControlBar();
            mBtnLock.setImageResource(R.drawable.vod_player_btn_lock_open);
            
            if (getContext() instanceof VodPlayerActivity) {
                ((VodPlayerActivity)getContext()).showToast(R.string.vod_toast_play_unlock, Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * Locking_None is the only state from which any lock can be taken, and each other value is set
     * and cleared by its own method.
     */
    public enum ViewLockState {
        Locking_None,
        Locking_FirstLoading, // progress bar in the center of video view
        Locking_PlayError, // error message in the center of video view, covered
                           // by loading
        Locking_LockButton,// control bar hidden, but if clicked will tips when
                           // unlock
        Locking_LockBottomBar, // click on bottom bar
    }

    /**
     * Null until createSurfaceView has run, and null again after removeSurfaceView.
     */
    public SurfaceHolder getSurfaceHolder() {
        return mSurfaceView != null ? mSurfaceView.getHolder() : null;
    }

    /**
     * create surface view if necessary
     * 
     * @return true if a new surface view was created
     */
    public boolean createSurfaceView() {
        // Returns false and changes nothing if a surface already exists, so repeated calls keep a
        // single SurfaceView; a new surface fills mSurfaceParent.
        XLLog.log(TAG, "createSurfaceView");
        boolean ret = false;
        if (mSurfaceView == null) {
            mSurfaceView = new SurfaceView(getContext());
            mSurfaceView.setLayoutParams(new LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT));
            mSurfaceParent.addView(mSurfaceView);
            ret = true;
        }
        return ret;
    }

    public void removeSurfaceView() {
        XLLog.log(TAG, "func removeSurfaceView");
        if (mSurfaceView != null) {
            // removeAllViews clears every child of mSurfaceParent, not only the SurfaceView.
            // Dropping the reference lets the next createSurfaceView build a fresh one.
            mSurfaceParent.removeAllViews();
            mSurfaceView = null;
        }
    }

    // *******************First loading notify begin*******************//

    public void showFirstLoading(int resourceId,
            VodPlayerFirstLoadingView.FirstLoadingInfoListener infoListener) {
        // Resolves the resource to text and goes through the CharSequence overload, so both
        // overloads share the same show logic.
        CharSequence text = getContext().getResources().getText(resourceId);
        showFirstLoading(text, infoListener);
    }

    public void showFirstLoading(CharSequence text,
            VodPlayerFirstLoadingView.FirstLoadingInfoListener infoListener) {
        // The show animation runs only when the view was GONE. The start time, title and listener
        // are refreshed on every call, so getFirstLoadingStartShowTime measures from the most
        // recent call, not from the first appearance.
        if (mFirstLoadingView.getVisibility() == View.GONE) {
            mFirstLoadingView.setVisibility(View.VISIBLE);
            mFirstLoadingView.setProgressBarVisible(true);
            mFirstLoadingView.startAnimation(AnimationUtils.loadAnimation(getContext(),
                    R.anim.vod_notify_show));
        }
        mFirstLoadingStartShowTime = System.currentTimeMillis();
        mFirstLoadingView.setTitleText(FileInfoUtils.decode(text.toString()));
        mFirstLoadingView.init(infoListener);

    }

    public void showFirstLoadingError(String text) {
        // Hiding the progress bar while the view stays visible is exactly the condition
        // isFirstLoadingErrorShown tests.
        mFirstLoadingView.setProgressBarVisible(false);
        mFirstLoadingView.showCenterText(text);
    }

    public void setFirstLoadingProgress(int percent) {
        // Progress updates are dropped while the first-loading view is not visible.
        if (mFirstLoadingView.getVisibility() == View.VISIBLE) {
            mFirstLoadingView.setLoadingProgress(percent);
        }
    }
    
    public boolean isFirstLoadingErrorShown() {
        return isFirstLoadingShown() && !mFirstLoadingView.isProgressBarVisible();
    }
    
    public boolean isFirstLoadingShown() {
        return mFirstLoadingView.getVisibility() == View.VISIBLE;
    }

    public void hideFirstLoading() {
        // Only a visible view is hidden and animated, so repeated calls do nothing after the
        // first.
        if (mFirstLoadingView.getVisibility() == View.VISIBLE) {
            mFirstLoadingView.setVisibility(View.GONE);
            mFirstLoadingView.startAnimation(AnimationUtils.loadAnimation(getContext(),
                    R.anim.vod_notify_hide));
        }
    }

    public long getFirstLoadingStartShowTime() {
        return mFirstLoadingStartShowTime;
    }

    // *******************First loading notify end*******************//

    // *******************loading notify begin*******************//
    public void showCircleLoading(int resourceId) {
        XLLog.d(TAG, "func showCircleLoading");
        // Opening the circle also closes the episode list. While the circle is already showing, a
        // call with a different resource id does not change its text.
        if (!mVodNotifyLoadingCircle.isShowing()) {
            mVodNotifyLoadingCircle.setProHintStr(getContext().getString(resourceId));
            mVodNotifyLoadingCircle.show();
            XLLog.d(TAG, "loading on showCircleLoading(int)");
            
            hideEpisodeList();
        }
    }

    @SuppressLint("DefaultLocale")
    public void updateCircleLoadingPercent(int resourceId, int percent) {
        // Updates are ignored unless the circle is showing. The percent is clamped to 0..100 and
        // appended after the resource string with a space, so 150 shows the text followed by
        // "100%", and -5 shows it followed by "0%".
        if (mVodNotifyLoadingCircle.isShowing()) {
            if (percent < 0) {
                percent = 0;
            } else if (percent > 100) {
                percent = 100;
            }
            String resString = getContext().getString(resourceId);
            // "%1$d%%" prints the number followed by a literal percent sign; the DefaultLocale
            // suppression covers this locale-dependent format call.
            String perStr = String.format("%1$d%%", percent);
            StringBuilder builder = new StringBuilder();
            builder.append(resString).append(" ").append(perStr);
            mVodNotifyLoadingCircle.setProHintStr(builder.toString());
        }
    }

    public void hideCircleLoading() {
        XLLog.d(TAG, "func hideLoading");
        // Unlike the show path, this checks for a missing circle view before hiding it.
        if (mVodNotifyLoadingCircle != null) {
            mVodNotifyLoadingCircle.hide();
        }
    }

    // *******************loading notify end*******************//

    // *******************notify begin*******************//
    /**
     * Show volume|brightness|seek progress dialog
     * 
     * @param type
     *            the type of progress bar, volume|brightness|seek
     * @param progress
     *            the current progress of bar
     * @param max
     *            the maximum progress of bar
     */
    public void showCenterProgressView(VodCenterProgressView.CenterProgressType type, int progress,
            int max) {
        XLLog.log(TAG, "func showCenterProgressView");
        // Type, progress and max are applied only when the view is not yet visible. While it
        // shows, a different type is ignored and only updateCenterProgressView changes the value.
        if (mCenterProgressView.getVisibility() != View.VISIBLE) {
            mCenterProgressView.init(type, progress, max);
            mCenterProgressView.setVisibility(View.VISIBLE);
            mCenterProgressView.startAnimation(AnimationUtils.loadAnimation(getContext(),
                    R.anim.vod_notify_show));
        }
    }

    public void showCenterProgressWithTextView(int progress, int max) {
        XLLog.log(TAG, "func showCenterProgressWithTextView");
        if (mCenterProgressWithTextView.getVisibility() != View.VISIBLE) {
            // The progress is treated as milliseconds by formatTime; for example 90000 is shown
            // with hour "00", minute "01" and second "30".
            String timeText = formatTime(progress);
            mCenterProgressWithTextView.init(progress, max, timeText);
            mCenterProgressWithTextView.setVisibility(View.VISIBLE);
            mCenterProgressWithTextView.startAnimation(AnimationUtils.loadAnimation(getContext(),
                    R.anim.vod_notify_show));
        }
    }

    /**
     * Hide volume|brightness|seek progress dialog
     */
    public void hideCenterProgressView() {
        // Hides both the plain and the text centre views, so one call clears whichever of them is
        // showing.
        XLLog.log(TAG, "func hideCenterProgressView");
        if (mCenterProgressView.getVisibility() == View.VISIBLE) {
            mCenterProgressView.setVisibility(View.GONE);
            mCenterProgressView.startAnimation(AnimationUtils.loadAnimation(getContext(),
                    R.anim.vod_notify_hide));
        }

        if (mCenterProgressWithTextView.getVisibility() == View.VISIBLE) {
            mCenterProgressWithTextView.setVisibility(View.GONE);
            mCenterProgressWithTextView.startAnimation(AnimationUtils.loadAnimation(getContext(),
                    R.anim.vod_notify_hide));
        }
    }

    public boolean isCenterProgressViewShown() {
        boolean ret = false;

        if (mCenterProgressView != null && mCenterProgressView.getVisibility() == View.VISIBLE) {
            ret = true;
        } else if (mCenterProgressWithTextView != null
                && mCenterProgressWithTextView.getVisibility() == View.VISIBLE) {
            ret = true;
        }

        return ret;
    }

    public void setMainButtonPlay(final boolean isPlay) {
        // Calls from another thread are reposted to the view's thread, and the return stops this
        // call from touching views off that thread.
        if (Thread.currentThread() != mUiThread) {
            post(new Runnable() {
                @Override
                public void run() {
                    setMainButtonPlay(isPlay);
                }
            });
            return;
        }
        XLLog.log(TAG, "func setMainButtonPlay");
        // While the button is disabled the request is dropped without updating mIsMainBtnPlay, so
        // enabling the button again redraws the state last accepted while it was enabled.
        if (mBtnMain.isEnabled()) {
            mIsMainBtnPlay = isPlay;
            if (isPlay) {
                XLLog.log(TAG, "mBtnMain setImageResource vod_player_btn_play_selector");
                mBtnMain.setImageResource(R.drawable.vod_player_btn_play_selector);
            } else {
                XLLog.log(TAG, "mBtnMain setImageResource vod_player_btn_pause_selector");
                mBtnMain.setImageResource(R.drawable.vod_player_btn_pause_selector);
            }
        }
    }

    public void setPower(int power) {
        if (mPBPower != null) {
            // ProgressBar clamps the value to its own range, so out-of-range levels show as empty
            // or full.
            mPBPower.setProgress(power);
        }
    }

    // *******************notify end*******************//

    public boolean isNetworkDialogShowing() {
        // Only the two-button dialog counts; the one-button dialog is not checked here.
        boolean result = false;
        if (mXLTwoButtonDialog != null && mXLTwoButtonDialog.isShowing()) {
            result = true;
        }
        return result;
    }

    public void showWifiNotifyDialog(String contentStr, String leftBtnStr, String rightBtnStr,
            DialogInterface.OnClickListener lListener, DialogInterface.OnClickListener rListener,
            DialogInterface.OnCancelListener cListener) {

        // The dialog object is reused, so each call overwrites its content, button labels and
        // listeners. Without a cancel listener neither the back key nor an outside touch closes
        // it; with one, the back key cancels it while outside touches still do not. If it is
        // already showing, the new text applies in place and show is skipped.
        if (mXLTwoButtonDialog == null) {
            mXLTwoButtonDialog = new XLAlarmDialog(getContext());
        }

        mXLTwoButtonDialog.setCancelable(false);
        mXLTwoButtonDialog.setCanceledOnTouchOutside(false);
        mXLTwoButtonDialog.setContent(contentStr);
        mXLTwoButtonDialog.setLeftBtnStr(leftBtnStr);
        mXLTwoButtonDialog.setLeftBtnListener(lListener);
        mXLTwoButtonDialog.setRightBtnStr(rightBtnStr);
        mXLTwoButtonDialog.setRightBtnListener(rListener);
        if (cListener != null) {
            mXLTwoButtonDialog.setOnCancelListener(cListener);
            mXLTwoButtonDialog.setCancelable(true); // make the back key can
                                                    // work
        }

        // dialog default width for dialog title, but we do not need it
        mXLTwoButtonDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Dialog dialog = (Dialog) dialogInterface;
                WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                // The view's context must be an Activity, since the show listener casts it to read
                // the display width.
                int winW = ((Activity) getContext()).getWindowManager().getDefaultDisplay()
                        .getWidth();
                // The dialog takes half the display width; for example, a 1920 pixel wide display
                // gives a 960 pixel wide dialog.
                lp.width = (int) (winW * 0.5);
                dialog.getWindow().setAttributes(lp);
            }

        });

        if (!mXLTwoButtonDialog.isShowing()) {
            mXLTwoButtonDialog.show();
        }
    }

    public void showOneButtonDialog(String contentStr, String buttonStr,
            DialogInterface.OnClickListener bListener, DialogInterface.OnCancelListener cListener) {

        // Same reuse and cancel rules as showWifiNotifyDialog, with a single bottom button and the
        // same half-width sizing on show.
        if (mXLOneButtonDialog == null) {
            mXLOneButtonDialog = new XLOneButtonDialog(getContext());
        }

        mXLOneButtonDialog.setCancelable(false);
        mXLOneButtonDialog.setCanceledOnTouchOutside(false);
        mXLOneButtonDialog.setContent(contentStr);
        mXLOneButtonDialog.setBottomBtnStr(buttonStr);
        mXLOneButtonDialog.setBottomBtnListener(bListener);
        if (cListener != null) {
            mXLOneButtonDialog.setOnCancelListener(cListener);
            mXLOneButtonDialog.setCancelable(true); // make the back key can
                                                    // work
        }

        mXLOneButtonDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Dialog dialog = (Dialog) dialogInterface;
                WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                int winW = ((Activity) getContext()).getWindowManager().getDefaultDisplay()
                        .getWidth();
                lp.width = (int) (winW * 0.5);
                dialog.getWindow().setAttributes(lp);
            }

        });

        if (!mXLOneButtonDialog.isShowing()) {
            mXLOneButtonDialog.show();
        }
    }

    public void showDefinitionChoice(boolean visible, boolean enabled) {
        // The enabled flag matters only when the button is visible; hiding uses GONE, so the
        // button gives up its layout space.
        if (visible) {
            mBtnDefinitionChoice.setVisibility(View.VISIBLE);

            if (enabled) {
                mBtnDefinitionChoice.setEnabled(true);
            } else {
                mBtnDefinitionChoice.setEnabled(false);
            }
        } else {
            mBtnDefinitionChoice.setVisibility(View.GONE);
        }
    }

    public void switchDefinitionChoiceWindow() {
        // Does nothing while the bars are hidden. Otherwise it marks the definition button
        // selected, hides the lock button and cancels the bars' pending auto-hide, so they stay up
        // until a later autoHideControlBar(true) or hideControlBar.
        if (isControlBarVisible()) {
            mBtnDefinitionChoice.setSelected(true);
            mBtnLock.setVisibility(View.GONE);
            autoHideControlBar(false);
        }
    }

    public void setSelectedDefinition(int definitionType) {
        // Values other than 1, 2 and 3 leave the button text unchanged.
        switch (definitionType) {
            case 1: // normal
                mBtnDefinitionChoice.setText(getContext().getString(
                        R.string.vod_definition_normal));
                break;

            case 2: // high
                mBtnDefinitionChoice.setText(getContext().getString(
                        R.string.vod_definition_high));
                break;

            case 3: // ultra
                mBtnDefinitionChoice.setText(getContext().getString(
                        R.string.vod_definition_ultra));
                break;
        }
    }

    public void setVolBtnBgSilence(boolean isSilence) {
        // Only the indicator image changes; the volume seek bar keeps its position.
        if (isSilence) {
            mAudioIndicator.setImageResource(R.drawable.vod_player_btn_vol_silence);
        } else {
            mAudioIndicator.setImageResource(R.drawable.vod_player_btn_vol_selector);
        }
    }
    
    public void setVolProgress(int progress) {
        // Sets the bar position only; the silent icon is switched separately through
        // setVolBtnBgSilence.
        mAudioSeekBar.setProgress(progress);
    }

    public void updateCenterProgressView(int progress) {
        // Ignored unless the plain centre view is visible, which showCenterProgressView arranges.
        if (mCenterProgressView.getVisibility() == View.VISIBLE) {
            mCenterProgressView.setProgress(progress);
        }
    }

    public void updateCenterProgressWithText(int progress) {
        // Refreshes both the bar and the time text, only while the text view is visible; for
        // example 3723000 shows hour "01", minute "02" and second "03".
        if (mCenterProgressWithTextView.getVisibility() == View.VISIBLE) {
            String timeText = formatTime(progress);
            mCenterProgressWithTextView.setProgress(progress);
            mCenterProgressWithTextView.setText(timeText);
        }
    }

    public void initTitle(VodPlayerParams vodPlayerParams) {
        XLLog.log(TAG, "func initTitle");
        // Shows the current episode title without its directory or extension. Null params, a
        // missing episode or an empty title hide the title with INVISIBLE, which keeps its space
        // in the layout.
        if (vodPlayerParams != null && vodPlayerParams.getCurrentEpisode() != null && 
                !TextUtils.isEmpty(vodPlayerParams.getCurrentEpisode().mTitle)) {
            StringBuilder builder = new StringBuilder();
            
            // Only the two local source types strip the path; other source types keep any slashes
            // in the title.
            switch (vodPlayerParams.mVodSourceType) {
                case local_appinner:
    
                case local_system:
    
                {
                    // delete path , and only leave file name
                    if (vodPlayerParams.getCurrentEpisode().mTitle.contains("/")) {
                        // lastIndexOf plus one points just past the final slash; for example
                        // "/sdcard/movies/clip.mp4" gives index 15 and the name "clip.mp4".
                        int index = vodPlayerParams.getCurrentEpisode().mTitle.lastIndexOf("/") + 1;
    
                        if (index >= 0
                                && index <= vodPlayerParams.getCurrentEpisode().mTitle.length()) {
                            // The shortened name is written back into the episode object, so later
                            // reads of mTitle return the file name only.
                            vodPlayerParams.getCurrentEpisode().mTitle = vodPlayerParams.getCurrentEpisode().mTitle
                                    .substring(index);
                        }
                    }
                }
                    break;
    
            }
    
            String path = FileInfoUtils.decode(vodPlayerParams.getCurrentEpisode().mTitle);
            // Everything from the last dot onward is dropped, so "a.b.mp4" shows as "a.b"; a name
            // with no dot is shown whole.
            if (path.contains(".")) {
                builder.append(path.substring(0, path.lastIndexOf(".")));
            } else {
                builder.append(path);
            }
            mTVTitle.setText(builder.toString());
            mTVTitle.setVisibility(View.VISIBLE);
        } else {
            mTVTitle.setVisibility(View.INVISIBLE);
        }
    }

    public boolean isLockBarVisible() {
        // Tracks the lock button, which can stay visible after the bars are hidden until its own
        // delayed hide runs.
        return mBtnLock.getVisibility() == View.VISIBLE;
    }

    // *******************These are sub component begin*******************//

    /**
     * To change previous button enable status, we also change the button icon.
     * 
     * @param isEnable
     */
    public void setPriviousButtonEnable(boolean isEnable) {
        // The icon switches to the dimmed image together with the enabled flag, so a disabled
        // button both looks inactive and ignores clicks.
        XLLog.log(TAG, "func setPriviousButtonEnable " + isEnable);
        if (isEnable) {
            XLLog.log(TAG, "mBtnRewind setImageResource vod_player_btn_rewind_selector");
            mBtnRewind.setImageResource(R.drawable.vod_player_btn_rewind_selector);
        } else {
            XLLog.log(TAG, "mBtnRewind setImageResource vod_player_btn_prev_none");
            mBtnRewind.setImageResource(R.drawable.vod_player_btn_prev_none);
        }
        mBtnRewind.setEnabled(isEnable);
    }

    /**
     * To change next button enable status, we also change the button icon.
     * 
     * @param isEnable
     */
    public void setNextButtonEnable(boolean isEnable) {
        // Same pairing of icon and enabled flag as the previous button, for the next button.
        XLLog.log(TAG, "func setNextButtonEnable " + isEnable);
        if (isEnable) {
            XLLog.log(TAG, "mBtnForward setImageResource vod_player_btn_forward_selector");
            mBtnForward.setImageResource(R.drawable.vod_player_btn_forward_selector);
        } else {
            XLLog.log(TAG, "mBtnForward setImageResource vod_player_btn_next_none");
            mBtnForward.setImageResource(R.drawable.vod_player_btn_next_none);
        }
        mBtnForward.setEnabled(isEnable);
    }
    
    public void setPrevNextBtnEnable(VodPlayerParams vodPlayerParams) {
        XLLog.log(TAG, "func setPrevNextBtnEnable");
        // Leaves both buttons unchanged when params or the current episode is null.
        if (vodPlayerParams != null && vodPlayerParams.getCurrentEpisode() != null) {
            boolean havePrev = vodPlayerParams.getCurrentEpisode().mHavePrev;
            boolean haveNext = vodPlayerParams.getCurrentEpisode().mHaveNext;
            setPriviousButtonEnable(havePrev);
            setNextButtonEnable(haveNext);
        }
    }

    public void setMainButtonEnable(boolean isEnable) {
        XLLog.log(TAG, "func setMainButtonEnable " + isEnable);
        // Enabling must happen before the setMainButtonPlay call, since that method ignores a
        // disabled button. Disabling picks the dimmed play or pause icon from mIsMainBtnPlay.
        mBtnMain.setEnabled(isEnable);
        if (!isEnable) {
            if (mIsMainBtnPlay) {
                XLLog.log(TAG, "mBtnMain setImageResource vod_player_btn_play_none");
                mBtnMain.setImageResource(R.drawable.vod_player_btn_play_none);
            } else {
                XLLog.log(TAG, "mBtnMain setImageResource vod_player_btn_pause_none");
                mBtnMain.setImageResource(R.drawable.vod_player_btn_pause_none);
            }

        } else {
            setMainButtonPlay(mIsMainBtnPlay);
        }
    }

    /**
     * To change previous and next button visibility status.
     * 
     * @param visibility
     */
    public void setPrevNextBtnVisibility(boolean visibility) {
        XLLog.log(TAG, "func setPrevNextBtnVisibility");
        // Uses GONE, so the other bottom-bar controls close the gap left by the buttons.
        if (visibility) {
            mBtnRewind.setVisibility(View.VISIBLE);
            mBtnForward.setVisibility(View.VISIBLE);
        } else {
            mBtnRewind.setVisibility(View.GONE);
            mBtnForward.setVisibility(View.GONE);
        }
    }

    public boolean isControlBarVisible() {
        // Only the bottom bar is checked; the top and right bars are shown and hidden with it,
        // except that switchEpisodeList can hide the right bar on its own.
        return mBottomBarView.getVisibility() == View.VISIBLE;
    }

    public void showControlBar() {
        XLLog.log(TAG, "func showControlBar");
        // Pending auto-hides of the bars and the lock button are cancelled first, so a timer
        // posted earlier cannot hide what is shown now; a hide has to be scheduled again
        // afterwards. The lock button always appears.
        autoHideControlBar(false);
        autoHideLockBar(false);

        if (mBtnLock.getVisibility() != View.VISIBLE) {
            mBtnLock.startAnimation(AnimationUtils.loadAnimation(getContext(),
                    R.anim.vod_control_bar_left_in));
            mBtnLock.setVisibility(View.VISIBLE);
        }

        // Under the screen lock only the lock button shows, with an unlock tip, and the bars stay
        // hidden.
        if (mViewLockState == ViewLockState.Locking_LockButton) {
            if (getContext() instanceof VodPlayerActivity) {
                ((VodPlayerActivity)getContext()).showToast(R.string.vod_toast_play_unlock_tips, Toast.LENGTH_LONG);
            }
        } else {
            if (mBottomBarView.getVisibility() != View.VISIBLE) {
                mTopBarView.startAnimation(AnimationUtils.loadAnimation(getContext(),
                        R.anim.vod_control_bar_top_in));
                mBottomBarView.startAnimation(AnimationUtils.loadAnimation(getContext(),
                        R.anim.vod_control_bar_bottom_in));
                mRightBarView.startAnimation(AnimationUtils.loadAnimation(getContext(),
                        R.anim.vod_control_bar_right_in));
                mBottomBarView.setVisibility(View.VISIBLE);
                mTopBarView.setVisibility(View.VISIBLE);
                mRightBarView.setVisibility(View.VISIBLE);
                
                // When the bars do appear, the volume bar is reloaded from the activity's audio
                // progress; in any other context it keeps its old value.
                if (getContext() instanceof VodPlayerActivity) {
                    VodPlayerActivity activity = (VodPlayerActivity) getContext();
                    
                    int audioProgress = activity.getAudioProgress();
                    
                    mAudioSeekBar.setProgress(audioProgress);
                }
            }
        }
    }

    public void hideControlBar(boolean delayLockButton) {
        XLLog.log(TAG, "func hideControlBar");
        // Pending auto-hides are cancelled before anything else; the lock button then goes now or
        // after LOCK_BAR_HIDE_DELAY.
        autoHideControlBar(false);
        autoHideLockBar(false);

        if (mBtnLock.getVisibility() == View.VISIBLE) {
            if (delayLockButton) {
                // This post is the only pending lock-bar hide, since autoHideLockBar(false) above
                // removed any earlier one.
                postDelayed(mHideLockBarRunnable, LOCK_BAR_HIDE_DELAY);
            } else {
                mHideLockBarRunnable.run();
            }
        }

        if (mBottomBarView.getVisibility() == View.VISIBLE) {
            mBottomBarView.startAnimation(AnimationUtils.loadAnimation(getContext(),
                    R.anim.vod_control_bar_bottom_out));
            mTopBarView.startAnimation(AnimationUtils.loadAnimation(getContext(),
                    R.anim.vod_control_bar_top_out));
            mBottomBarView.setVisibility(View.GONE);
            mTopBarView.setVisibility(View.GONE);
        }

        // The right bar is checked on its own because switchEpisodeList can leave it gone while
        // the bottom bar is visible.
        if (mRightBarView.getVisibility() == View.VISIBLE) {
            mRightBarView.startAnimation(AnimationUtils.loadAnimation(getContext(),
                    R.anim.vod_control_bar_right_out));
            mRightBarView.setVisibility(View.GONE);
        }
        
        // Closing the episode list here also unchecks the episode toggle, so the toggle matches
        // the list's visibility.
        if (mEpisodeListParentView.getVisibility() == View.VISIBLE) {
            mEpisodeListParentView.startAnimation(AnimationUtils.loadAnimation(getContext(),
                    R.anim.vod_control_bar_right_out));
            mEpisodeListParentView.setVisibility(View.GONE);
            mBtnChooseEpisode.setChecked(false);
        }
    }
    
    public void switchControlBarVisibleAutoHide() {
        // Hiding takes the lock button down at once, while showing is followed by a fresh
        // CONTROL_BAR_HIDE_DELAY timer.
        if (isControlBarVisible()) {
            hideControlBar(false);
        } else {
            showControlBar();
            autoHideControlBar(true);
        }
    }

    /**
     * Posted by autoHideControlBar; it hides the bars, with the lock button going at once.
     */
    private Runnable mHideControlBarRunnable = new Runnable() {
        @Override
        public void run() {
            hideControlBar(false);
        }
    };

    /**
     * Shared by autoHideLockBar and hideControlBar, so removeCallbacks on this object cancels
     * either kind of pending lock-button hide.
     */
    private Runnable mHideLockBarRunnable = new Runnable() {
        @Override
        public void run() {
            if (mBtnLock.getVisibility() == View.VISIBLE) {
                mBtnLock.startAnimation(AnimationUtils.loadAnimation(getContext(),
                        R.anim.vod_control_bar_left_out));
                mBtnLock.setVisibility(View.GONE);
            }
        }
    };

    public void autoHideControlBar(boolean hide) {
        // Each call removes any pending hide first, so repeated calls restart the 5-second timer
        // instead of stacking several hides.
        if (hide) {
            removeCallbacks(mHideControlBarRunnable);
            postDelayed(mHideControlBarRunnable, CONTROL_BAR_HIDE_DELAY);
        } else {
            removeCallbacks(mHideControlBarRunnable);
        }
    }

    public void autoHideLockBar(boolean hide) {
        // Same restart rule as autoHideControlBar, with the 3-second LOCK_BAR_HIDE_DELAY.
        if (hide) {
            removeCallbacks(mHideLockBarRunnable);
            postDelayed(mHideLockBarRunnable, LOCK_BAR_HIDE_DELAY);
        } else {
            removeCallbacks(mHideLockBarRunnable);
        }
    }

    public void setScreenSize(boolean isFullScreen, int width, int height) {
        // Does nothing before createSurfaceView has run. The icon is picked from isFullScreen; a
        // width or height of zero or below keeps the current surface size, while for example 1280
        // by 720 sets exactly those dimensions.
        if (mSurfaceView != null) {
            if (isFullScreen) {
                mBtnSize.setImageResource(R.drawable.vod_player_btn_size_suite_selector);
            } else {
                mBtnSize.setImageResource(R.drawable.vod_player_btn_size_full_selector);
            }
            if (width > 0 && height > 0) {
                ViewGroup.LayoutParams layoutParams = mSurfaceView.getLayoutParams();
                layoutParams.width = width;
                layoutParams.height = height;
                mSurfaceView.setLayoutParams(layoutParams);
            }
        }
    }

    public void mediaPlayerPrepared(int curPlayProgress, int duration) {
        String timeElap = formatTime(curPlayProgress);
        String totalTime = formatTime(duration);
        mTVTimeElap.setText(timeElap);
        mVideoTotalTimeView.setText(totalTime);

        // The max is set before the progress because ProgressBar clamps progress to the current
        // max. With the default max of 100, setting a resume position of 60000 first would clamp
        // it to 100. The auto-hide timer starts only when playback begins at position 0.
        mVideoProgressSeekBar.setMax(duration);
        mVideoProgressSeekBar.setEnabled(true);
        mVideoProgressSeekBar.setProgress(curPlayProgress);
        
        if (curPlayProgress == 0) {
            autoHideControlBar(true);
        }
    }
    
    public void updateProgress(int progress, String tvTime, int speed) {
        // Each part is optional: a negative progress or speed, or an empty time string, skips that
        // part, so a caller can update one field on its own.
        if (progress >= 0) {
            mTVTimeElap.setText(formatTime(progress));
            mVideoProgressSeekBar.setProgress(progress);
        }
        if (!TextUtils.isEmpty(tvTime))
            mSystemTimeView.setText(tvTime);
        if (speed >= 0)
            mTVSpeed.setText(formatSpeed(speed));
    }
    
    public void setSpeedViewVisible(boolean visible) {
        if (visible) {
            mTVSpeed.setVisibility(View.VISIBLE);
        } else {
            mTVSpeed.setVisibility(View.GONE);
        }
    }
    
    public void updateSecondProgress(int secondaryProgress) {
        // Uses the same scale as the max set in mediaPlayerPrepared.
        mVideoProgressSeekBar.setSecondaryProgress(secondaryProgress);
    }

    public void updateVideoSeekBarThumb(SeekBar seekBar, int progress) {
        if (mPopupSeekTimeWindow == null) {
            mPopupSeekTimeWindow = new PopupSeekTimeWindow(getContext());
        }
        if (seekBar != null) {

            // Places a time popup over the seek bar's thumb. xoff is half the popup width minus
            // the thumb's pixel position plus the thumb offset, and its negative is passed so the
            // popup's centre lines up with the thumb. For example, a popup 100 wide on a 600-wide
            // bar at progress 300 of 600 with offset 10 gives xoff = 50 - 300 + 10 = -240, so the
            // popup starts 240 pixels in. The position comes from the bar's own progress, while
            // the text comes from the progress argument.
            int xoff = (int) (mPopupSeekTimeWindow.getViewWidth() / 2 - seekBar.getWidth()
                    * ((double) seekBar.getProgress() / seekBar.getMax()) + seekBar
                    .getThumbOffset());
            // Passed negated, this lifts the popup by its own height plus the bar's height, so it
            // sits above the bar.
            int yoff = mPopupSeekTimeWindow.getViewHeight() + seekBar.getHeight();

            String time = formatTime(progress);
            mPopupSeekTimeWindow.setTimeText(time);
            if (mPopupSeekTimeWindow.isShowing()) {
                // A popup that is already showing is moved with update instead of being shown
                // again; the -1 sizes keep its current width and height.
                mPopupSeekTimeWindow.update(seekBar, -xoff, -yoff, -1, -1);
            } else {
                mPopupSeekTimeWindow.showAsDropDown(seekBar, -xoff, -yoff);
            }

            // The elapsed-time label follows the drag as well, matching the popup text.
            mTVTimeElap.setText(time);
        }
    }

    public void dimissVideoSeekBarThumb() {
        if (mPopupSeekTimeWindow != null && mPopupSeekTimeWindow.isShowing()) {
            mPopupSeekTimeWindow.dismiss();
        }
    }

    public void performChooseEpisodeClick() {
        // The click goes through the toggle's own listener, so a disabled toggle, as under the
        // bottom-bar lock, blocks it.
        if (mBtnChooseEpisode.isEnabled()) {
            mBtnChooseEpisode.performClick();
        }
    }
    
    public void switchEpisodeList() {
        // The episode list takes the right bar's place. Opening it hides the right bar and cancels
        // auto-hide so the list stays up; closing it restores the bar, unchecks the toggle and
        // restarts the 5-second hide.
        if (mEpisodeListParentView.getVisibility() == View.VISIBLE) {
            mRightBarView.setVisibility(View.VISIBLE);
            
            mEpisodeListParentView.setVisibility(View.GONE);
            mBtnChooseEpisode.setChecked(false);
            autoHideControlBar(true);
        } else {
            mRightBarView.setVisibility(View.GONE);
            mEpisodeListParentView.setVisibility(View.VISIBLE);
            autoHideControlBar(false);
        }
    }
    
    public void hideEpisodeList() {
        // Close-only form of switchEpisodeList, used by showCircleLoading; when the list is
        // already hidden, the auto-hide timer is left alone.
        if (mEpisodeListParentView.getVisibility() == View.VISIBLE) {
            mRightBarView.setVisibility(View.VISIBLE);
            
            mEpisodeListParentView.setVisibility(View.GONE);
            mBtnChooseEpisode.setChecked(false);
            autoHideControlBar(true);
        }
    }
    
    // *******************These are sub component end*******************//

    // *******************Template functions begin*********************//

    private String formatSpeed(int speed) {
        // Integer division by 1024 happens before the value becomes a double; the result is capped
        // at 4096 and shown with at most one decimal. Values from 1024 up are divided again for
        // the mb format: 3145728 gives 3072, then 3.0, shown as "3". 512000 gives 500 in the kb
        // format, 1000 gives 0, and anything from 4194304 up shows 4.
        double speedShow = 0d;
        if (speed > 0) {
            speedShow = speed / 1024;
        }
        if (speedShow > 4096d) {
            speedShow = 4096d;
        }

        String result;
        DecimalFormat df = new DecimalFormat("0.#");
        if (speedShow >= 1024) {
            double s = speedShow / 1024d;
            result = String.format(getResources().getString(R.string.vod_speed_format_mb),
                    df.format(s));
        } else {
            result = String.format(getResources().getString(R.string.vod_speed_format_kb),
                    df.format(speedShow));
        }
        return result;
    }

    private String formatTime(int time) {
        // Splits milliseconds into hours, minutes and seconds, zero-padding each below 10 before
        // filling vod_time_format. Hours are not wrapped, so 100 hours stays "100". For example,
        // 3723000 gives 3723 seconds: hour 1, minute 2, second 3, filled in as "01", "02", "03".
        // Negative times use vod_time_format_default instead.
        String result = "";
        Context ctx = getContext();
        if (time >= 0) {
            int seconds = time / 1000;
            int hour = seconds / 3600;
            // Taking minutes modulo 60 removes the whole hours already counted, so 3723 seconds
            // gives 62 % 60 = 2.
            int minu = seconds / 60 % 60;
            int sec = seconds % 60;
            StringBuilder hourStrBuilder = new StringBuilder();
            StringBuilder minuStrBuilder = new StringBuilder();
            StringBuilder secStrBuilder = new StringBuilder();
            if (hour < 10) {
                hourStrBuilder.append(0);
            }
            if (minu < 10) {
                minuStrBuilder.append(0);
            }
            if (sec < 10) {
                secStrBuilder.append(0);
            }
            hourStrBuilder.append(hour);
            minuStrBuilder.append(minu);
            secStrBuilder.append(sec);
            result = String.format(ctx.getString(R.string.vod_time_format), hourStrBuilder,
                    minuStrBuilder.toString(), secStrBuilder.toString());
        } else {
            result = ctx.getString(R.string.vod_time_format_default);
        }
        return result;
    }
    // *******************Template functions end*********************//
}
