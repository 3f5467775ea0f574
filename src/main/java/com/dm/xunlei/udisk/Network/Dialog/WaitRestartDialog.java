/*
 * Shows a non-cancelable progress dialog that counts down a given number of seconds and then
 * reports that it has finished. onCreate inflates the layout and starts a DelayThread, which
 * sleeps one second per tick and posts messages to mHandler. A message with what 1 advances the
 * bar and the percentage text. A message with what 2 calls the listener with
 * WAITRESTARTDIALOGMESSAGE and then dismisses the dialog. Dismissing early stops the thread, so no
 * finish message is sent.
 */
package com.dm.xunlei.udisk.Network.Dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dm.xunlei.udisk.wificonnect.R;

public class WaitRestartDialog extends AlertDialog {  
	private View mView;
	/**
	 * Holds the remaining seconds; the worker thread takes one off per tick, so it reaches 0 when
	 * the countdown ends.
	 */
	private int mtime;
    ProgressBar progressBar;  
    private TextView tv_progress;
    private float curProgress = 0;
    private Thread mThread;
    /**
     * Percent added per tick, fixed in the constructor from the initial time; for a time of 20 it
     * is 5, so 20 ticks reach 100%.
     */
    private float progressPerSec = 0;
    private String mString;
    private final OnClickListener mListener;
    private static final int WAITRESTARTDIALOGMESSAGE = 5643;
	private Message mMsg = new Message();
    /**
     * Created with no Looper argument, so it runs on the thread that builds the dialog, which lets
     * it update the views.
     */
    private Handler mHandler=new Handler(){
        public void handleMessage(android.os.Message msg) {
        	switch (msg.what) {
			case 1:
                curProgress += progressPerSec;  
        		progressBar.setProgress((int) curProgress);
        		String proStr = new StringBuilder().append((int) curProgress).append("%").toString();
        		tv_progress.setText(proStr);
				break;
			case 2:
				
				mListener.onClick(mWaitRestartDialog, WAITRESTARTDIALOGMESSAGE);
				mWaitRestartDialog.dismiss();
				break;
			default:
				break;
			} 
        	super.handleMessage(msg);
        };
    };
    
    private WaitRestartDialog mWaitRestartDialog = this;
    
	public WaitRestartDialog(Context context, OnClickListener listener,
			int time, int theme) {
		super(context, theme);
		 mListener = listener;
		 mtime = time;
		 progressPerSec = 100.0f/time;
	}
	
	/**
	 * Changes only the remaining count; progressPerSec keeps the value the constructor computed.
	 */
	public void setTimeOut(int time){
		mtime = time;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);  
        mView = getLayoutInflater().inflate(R.layout.dm_lib_wifi_wait_restart_dialog, null);
        progressBar=(ProgressBar)this.mView.findViewById(R.id.progressBar); 
        tv_progress = (TextView)this.mView.findViewById(R.id.tv_progress);
        setContentView(mView);
        
        setCancelable(false);

        mMsg.what = 1;
        mThread = new DelayThread();
        mThread.start();
    }

	@Override
	public void dismiss() {
		// Stopping and clearing the thread before dismissing means its interrupted sleep returns
		// without posting the finish message.
		if(mThread != null){
			((DelayThread)mThread).destroy();
			mThread = null;	
		}
        super.dismiss();
    }
	
	public class DelayThread extends Thread {
		private boolean isRun;
		@Override
		public void run() {
			isRun = true;
			while (mtime > 0 && isRun) {
				mtime--;
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
					isRun = false;
					return;
				}
                Message msg = new Message();
                msg.what = 1;  
                mHandler.sendMessage(msg);
			}
			// isRun is false when destroy stopped the loop, so a dialog dismissed early never
			// calls the listener.
			if(isRun){
	            Message msg = new Message();
	            msg.what = 2;  
	            mHandler.sendMessage(msg);
			}
			isRun = false;
			super.run();
		}
		public void destroy(){
			isRun = false;
			this.interrupt();
		}
	}
}
