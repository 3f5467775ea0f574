/*
 * Shows the current track name, elapsed and total time, a seek bar and a play/pause control, kept
 * in step with the player reached through MusicPlayerProxy. The constructor inflates the layout,
 * reads the initial state from MP_ServiceManager in updateView and registers a listener with the
 * proxy; its callbacks update progress, title and button. User input flows the other way: dragging
 * the seek bar calls seekTo with a percentage, and tapping the control area pauses or replays. The
 * registration is tracked by mCookie, so repeated attach or remove calls do nothing extra.
 */
package com.ixtavex.hiprint.ui;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dm.MusicPlayer.MP_ServiceManager;
import com.ixtavex.hiprint.MusicPlayerProxy;
import com.ixtavex.hiprint.R;

public class MusicPlayerControler extends LinearLayout{
	
	private static final String TAG = MusicPlayerControler.class.getSimpleName();
	private Context mContext;
	private TextView mTitleText;
	private TextView mTimeText;
	private SeekBar	 mSeekBar;
	private ImageView mCtrlBtn;
	private TextView mCtrlText;
	/**
	 * 0 means no listener is registered; any other value is the handle returned by attachListener.
	 */
	private long mCookie = 0;
	
	/**
	 * Example: 125000 ms gives 125 s, so 2 min 5 s and "02:05"; minutes are not wrapped at an
	 * hour, so 3700000 ms gives "61:40".
	 */
	private static String formatTime(int ms) {
		int sec = ms / 1000;
		int min = sec / 60;
		sec = sec % 60;
		return String.format("%02d:%02d", min, sec);
	}
	
	
	private MusicPlayerProxy.MusicPlayerListener mMusicPlayerListener = new MusicPlayerProxy.MusicPlayerListener() {
		
		@Override
		public void onProgressChanged(String filePath, int duration, int position) {
			// The guard avoids dividing by zero; position 30000 with duration 120000 gives
			// progress 25.
			if (duration > 0) {
				mSeekBar.setProgress(position * 100 / duration);
				mTimeText.setText(formatTime(position) + "/"
						+ formatTime(duration));
			}
		}

		@Override
		public void onPlayFileChanged(String filePath) {
			Log.d(TAG, "onPlayFileChanged() " + filePath);
			// The title is the last segment of the path parsed as a URI.
			Uri uri = Uri.parse(filePath);
			mSeekBar.setProgress(0);
			mTitleText.setText(uri.getLastPathSegment());			
		}

		@Override
		public void onPlayStateChanged(int playState) {
			setCtrlBtnState(playState);
		}		
	};
	
	private void updateView() {
		MP_ServiceManager mpServiceManager = MusicPlayerProxy.getInstance().getMPServiceManager();
		if (mpServiceManager != null) {
			// Uses the same codes as setCtrlBtnState; with no service manager the layout's default
			// state stays.
			if (mpServiceManager.getIsPlaying()) {
				setCtrlBtnState(2);
			} else {
				setCtrlBtnState(3);
			}
			
			String filePath = mpServiceManager.getCurPlayPath();
			if (filePath != null) {
				Uri uri = Uri.parse(filePath);
				mTitleText.setText(uri.getLastPathSegment());	
			}
		}
	}
	
	// 3 = paused, 2 = playing
	private void setCtrlBtnState(int playState) {
		// Any code other than 2 or 3 leaves the button unchanged.
		if (playState == 3) {
			mCtrlBtn.setBackgroundResource(R.drawable.music_play_normal);
			mCtrlText.setText(R.string.vod_player_btn_play);
		} else if (playState == 2) {
			mCtrlBtn.setBackgroundResource(R.drawable.music_pause_normal);
			mCtrlText.setText(R.string.vod_player_btn_pause);
		}
	}
	
	private void init() {
		Log.d(TAG, "init()");
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a root, so layout params are set on it explicitly.
		View cvp = inflater.inflate(R.layout.music_player_control, null);
		cvp.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(cvp);
		mTitleText = (TextView) cvp.findViewById(R.id.fileexplorer_list_item_name);
		mTimeText = (TextView) cvp.findViewById(R.id.list_item_time);
		mSeekBar = (SeekBar) cvp.findViewById(R.id.list_item_progress);
		mCtrlBtn = (ImageView) cvp.findViewById(R.id.list_item_ctrl_btn);
		mCtrlText = (TextView) cvp.findViewById(R.id.list_item_ctrl_text);
		final View ctrlArea = cvp.findViewById(R.id.list_item_ctrl_area);
		
		// The current state is shown before the listener is attached, so the view is filled even
		// before the first callback.
		updateView();
		attachPlayerListener();
			

		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			// True only while the user is dragging the thumb.
			boolean mSeekToFlag = false;
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				mSeekToFlag = false;

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				mSeekToFlag = true;
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

				// Skips progress set by code, such as the player listener's setProgress, so that
				// updates do not trigger a seek.
				if (!fromUser || !mSeekToFlag || seekBar.getMax() == 0)
					return;
				
				// Converts to a percentage of the bar: progress 50 of max 200 gives 25.
				int rate = 100 * progress / seekBar.getMax();
				MP_ServiceManager mpServiceManager = MusicPlayerProxy.getInstance().getMPServiceManager();
				if (mpServiceManager != null) {
					mpServiceManager.seekTo(rate);
				}
			}
		});
		
		ctrlArea.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MP_ServiceManager mpServiceManager = MusicPlayerProxy.getInstance().getMPServiceManager();
				if (mpServiceManager == null) {
					return;
				}
				// Toggles based on the live player state and updates the button at once rather
				// than waiting for a state callback.
				boolean bIsPlaying = mpServiceManager.getIsPlaying();
				if(bIsPlaying){
					mpServiceManager.pause();
					setCtrlBtnState(3);
				}
				else {
					mpServiceManager.rePlay();
					setCtrlBtnState(2);
				}
			}
		});
	}
	
	public MusicPlayerControler(Context context) {
		super(context);
		mContext = context;
		init();
	}
	
	public void attachPlayerListener() {
		// Registers only when no handle is held, so repeated calls add no duplicate listener.
		if (mCookie == 0) {
			mCookie = MusicPlayerProxy.getInstance().attachListener(mMusicPlayerListener);
		}
	}
	
	public void removePlayerListener() {
		// Clearing the cookie lets a later attachPlayerListener register again.
		if (mCookie != 0) {
			MusicPlayerProxy.getInstance().removeListener(mCookie);
			mCookie = 0;
		}
	}
}
