/*
 * Submits a user's comments and contact details as feedback and retries failed sends.
 * submitComments saves the inputs, checks the network, builds a device string and sends through a
 * new FeedBackBox whose completion message returns to mHandler. mMessageListener then resubmits
 * the saved inputs while the attempt count is below MAX_TRY_TIME and no network check has failed.
 */
package com.ixtavex.downloadprovider.model.protocol.feedback;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.ixtavex.downloadprovider.androidutil.AndroidConfig;
import com.ixtavex.downloadprovider.androidutil.HandlerUtil;
import com.ixtavex.downloadprovider.androidutil.NetHelper;
import com.ixtavex.downloadprovider.androidutil.XLLog;
import com.ixtavex.downloadprovider.util.XLBroadcast;

public class FeedBackController {
    
    public static final String HAS_FEEDBACK = "has_feedback";
    public final String TAG = "fe-FeedBackController";
    private HandlerUtil.StaticHandler mHandler;
    /**
     * mTryTime counts each send, so at most three sends happen: after the first send the count is
     * 1, failures at 1 and 2 trigger a resend, and a failure at 3 stops.
     */
    private static int MAX_TRY_TIME = 3;
    private final int  feedBackType = 1;//意见反馈     
    private XLBroadcast.XLBroadcastListener mBroadlistener;
    private Context mContext;
    private int mTryTime = 0;
    /**
     * Set to false once a network check fails and never set back, so later failures on this
     * controller are not retried.
     */
    private boolean mNeedTryAgain = true;
    /**
     * Saved by submitComments so a retry can resend the same text and contacts.
     */
    String mContactMail = null;
    String mContactQQ = null;
    String mComments = null;
    
    public FeedBackController(Context context){
        
        mContext = context;
        mHandler = new HandlerUtil.StaticHandler(mMessageListener);
    }
    
    private HandlerUtil.MessageListener mMessageListener
            = new HandlerUtil.MessageListener() {
                @Override
                public void handleMessage(Message msg) {
                    if(FeedBackBox.MSG_SEND_FEED_BACK_COMPLETE == msg.what)
                    {
                        XLLog.d(TAG, "MSG_SEND_FEED_BACK_COMPLETE error=" + msg.arg1);
                        // arg1 carries the loader's error code; 0 is success and needs no further
                        // action.
                        if(msg.arg1 == 0) {
                            XLLog.d(TAG, "submit to server suc" );
                        } else {
                            XLLog.d(TAG, "submit to server fail error =" + msg.arg1 + ",mTryTime="+mTryTime + ",mNeedTryAgain="+mNeedTryAgain);
                            if(mTryTime < MAX_TRY_TIME) {
                                if(mNeedTryAgain) {
                                    submitComments(mComments,mContactMail, mContactQQ);    
                                }
                            }
                        }
                    }
                }
            };
            
    public void submitComments(String comments,String yourEmailAddress,String contactQQ){
        XLLog.log(TAG, "submitComments comments="+comments+",mTryTime="+mTryTime);
        mContactMail = yourEmailAddress;
        mContactQQ = contactQQ;
        mComments = comments;
        // With no network, nothing is sent and mTryTime stays unchanged.
        if(NetHelper.isNetworkAvailable(mContext)){
            TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            String deviceid = tm.getDeviceId();
            // The model is prefixed to the device id and spaces become underscores, so model "AB
            // 12" with id "99" gives "AB_1299".
            deviceid = android.os.Build.MODEL +  deviceid;
            deviceid = deviceid.replace(' ', '_');
            // The ip field is always the loopback address here.
            sendFeedBack(mContext, contactQQ, yourEmailAddress, comments, getPeerid(),
                    AndroidConfig.getProductId(), "127.0.0.1", AndroidConfig.getVersion(), feedBackType, deviceid, mHandler, null);
            // The count rises right after the box starts, before its result arrives, so the
            // handler compares against the updated count.
            mTryTime++;
            
        }else{
            //网络不可用的情况下需要停止尝试
            mNeedTryAgain = false;
        }
    }
    
    public int sendFeedBack(Context context,String qq,String mail,String desc,
            String peerid,String productid,String ip,String version,int feedbackType,String device,Handler responder, Object userData)
    {
        FeedBackBox box = new FeedBackBox(responder, userData,context);
        return box.sendFeedBack(qq, mail, desc, peerid, productid, ip, version, feedbackType,device);
    }
    private static String getPeerid(){
        String peerid = AndroidConfig.getPeerid();
        String imei = AndroidConfig.getIMEI();
        return peerid + "|"+ imei;
    }
}
