/*
 * Fetches feedback replies through a singleton and caches them for listeners. getFeedBackReply
 * either reports the current state or, when idle with an empty cache, starts a GET whose response
 * FeedBackReplyJsonParse turns into beans. The loader callback posts the list to mHandler. Its
 * listener appends the list to mFeedBackList, sets mStatus to 2 and calls onCompleted on every
 * registered listener. Static helpers count unread replies and test a list for any reply.
 */
package com.ixtavex.downloadprovider.model.protocol.feedback;

import android.os.Handler;
import android.os.Message;

import com.ixtavex.downloadprovider.androidutil.AndroidConfig;
import com.ixtavex.downloadprovider.androidutil.HandlerUtil;
import com.ixtavex.downloadprovider.androidutil.XLLog;
import com.ixtavex.downloadprovider.bp.BpBox;
import com.ixtavex.downloadprovider.bp.url.BpDataLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 获取反馈回复信息盒子
 *
 */
public class GetFeedbackReplyBox extends BpBox{
	
	private final String TAG = "fe-GetFeedbackReplyBox";
	
	/** 
     * The lock to prevent instance of the singleton from being accessed from 
     * different threads at the same time 
     */  
    private final static Object mLock = new Object();  
    /**  Singleton instance of the Manager class */  
    private static GetFeedbackReplyBox mInstance = null;  
	
    /**
     * 反馈回复集合
     */
    private List<FeedBackBean> mFeedBackList = new ArrayList<FeedBackBean>();
    
    /**
     * 回复状态：1 执行中，2 已完成
     */
    protected int mStatus = 0;
    
    /* 获取了反馈信息 */
    public static final int MSG_GET_FEED_BACK_REPLY_COMPLETE = 4000;
    
    public interface GetFeedBackListener{
        /**
         * 正在执行中
         */
        void onRunning();
        /**
         * 执行完成
         * @param reply
         * @param errorCode
         */
        void onCompleted(List<FeedBackBean> reply, int errorCode);
    }
    
    private HandlerUtil.StaticHandler mHandler;
    /**
     * A plain list that allows duplicates. A listener added twice is called twice, and each remove
     * takes out one entry.
     */
    protected List<GetFeedBackListener> listeners = new ArrayList<GetFeedBackListener>();
    /**
     * singleton construct
     */
    private GetFeedbackReplyBox(Handler responder, Object userData){
    	super(responder,userData);
    	mHandler = new HandlerUtil.StaticHandler(mMessageListener);
    }
    
    public static final GetFeedbackReplyBox getInstance(){
        synchronized (mLock) {  
            if (mInstance == null) {  
               // The singleton has no responder or user data, so results reach callers only
               // through registered listeners.
               mInstance = new GetFeedbackReplyBox(null,null);
            }  
            return mInstance;  
        }
        
    }
    
    /**
     * Clears the reference without taking mLock. The next getInstance builds a new box with an
     * empty cache and no listeners.
     */
    public static final void releaseInstance(){
        mInstance = null;
    }
    /**
     * 注册监听器
     * @param l
     */
    public void registerListener(GetFeedBackListener l){
        this.listeners.add(l);
    }

    /**
     * 取消监听器
     * @param l
     */
    public void unregisterListener(GetFeedBackListener l){
        this.listeners.remove(l);
    }
    /**
     * Listeners are called in registration order, with the state at the moment of the call.
     */
    private void notifyState(int errorCode){
        for (int i = 0; i < listeners.size(); i++) {
            GetFeedBackListener l = listeners.get(i);
            if (mStatus == 1) {
                l.onRunning();
            } else if (mStatus == 2) {
                l.onCompleted(mFeedBackList,errorCode);
            }
        }
        
    }
    /**
     * 获取反馈回复数据
     */
    public int getFeedBackReply(){
        int errorCode = 0;
        // While a fetch runs, listeners only get onRunning and no second request starts.
        if (mStatus == 1) {
            notifyState(errorCode);
        }
        else if (mFeedBackList != null && mFeedBackList.size() > 0) {
            notifyState(errorCode);
        } else {
            StringBuffer sb = new StringBuffer();
            sb.append("http://m.reply.example/cgi-bin/report_reply");
            sb.append("?")
            .append("peerid=").append(getPeerid())
            .append("&productid=").append(AndroidConfig.getProductId())
            .append("&version=").append(AndroidConfig.getVersion());
            
            // mStatus is set before sending, so a call made while the request is out takes the
            // first branch. A fetch that yields no beans leaves the cache empty, so a later call
            // fetches again.
            mStatus = 1;
            // Returns runBox's result; the fetch outcome arrives later through the listeners.
            errorCode = sendToServer(sb.toString());
        }
        return errorCode;
    }
    private int sendToServer(String url){
        XLLog.log(TAG, "sendToServer content="+url);
        BpDataLoader urlDataLoader = new BpDataLoader(url,"GET", 
                null, new FeedBackReplyJsonParse());
        urlDataLoader.setBpOnDataLoaderCompleteListener(new BpDataLoader.IBpOnDataLoaderCompleteListener(){

            @Override
            public void onComplete(int errorCode, Object respData, Map<String, List<String>> respHeaders,
                    BpDataLoader urlDataLoader){
                int status = STATUS_FAILED;
                if(errorCode == 0) {
                    
                    status = STATUS_SUCCESS;
                } else {
                    status = STATUS_FAILED;
                }
                setStatus(status);
                
                // The parsed list is posted to mHandler instead of being stored here, so the cache
                // update and listener calls run wherever mHandler runs.
                mHandler.obtainMessage(MSG_GET_FEED_BACK_REPLY_COMPLETE,
                        errorCode, -1, respData).sendToTarget();
                XLLog.log(TAG, "sendToServer onComplete errCode="+errorCode);
            }});
        setBpFuture(urlDataLoader);
        
        return runBox(this); 
    }
    
    private HandlerUtil.MessageListener mMessageListener
            = new HandlerUtil.MessageListener() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case MSG_GET_FEED_BACK_REPLY_COMPLETE:
                            // A null respData adds nothing. The state still becomes 2, and
                            // listeners receive the error code from arg1.
                            if(msg.obj != null){
                                List<FeedBackBean> list = (List<FeedBackBean>) msg.obj;
                                mFeedBackList.addAll(list);
                            }
                            mStatus = 2;
                            notifyState(msg.arg1);
                            break;
                        
                        default:
                            break;
                    }
                }
            };
            
    /**
     * 获取未读反馈信息数量
     * @param list
     * @return
     */
    public static int getUnreadReplyCount(List<FeedBackBean> list){
        int count = 0;
        if(list != null){
            for (int i = 0; i < list.size(); i++) {
                FeedBackBean feedBackBean = list.get(i);
                List<FeedBackBean.Reply> reply_list = feedBackBean.getmReplyList();
                if(reply_list != null){
                    for (int j = 0; j < reply_list.size(); j++) {
                        FeedBackBean.Reply reply = reply_list.get(j);
                        // For example, replies with statuses 0, 1 and 0 spread over two beans give
                        // a count of 2.
                        if(reply.getmStatus() == FeedBackBean.Reply.status_unread){
                            count ++;
                        }
                        
                    }
                }
                
            }
            return count;
        }
        return count;
        
    }
    /**
     * 是否有反馈回复信息
     * @param list
     * @return
     */
    public static boolean hasReply(List<FeedBackBean> list){
        boolean result = false;
        if(list != null){
            for (int i = 0; i < list.size(); i++) {
                FeedBackBean feedBackBean = list.get(i);
                List<FeedBackBean.Reply> reply_list = feedBackBean.getmReplyList();
                // Returns true at the first bean with a non-empty reply list. A null or empty
                // input, or beans with only null or empty lists, give false.
                if(reply_list != null && reply_list.size()>0){
                    return true;
                }
            }
            return result;
        }else{
            return result;
        }
        
    }
    /**
     * The same "peerid|IMEI" join used by the other feedback classes.
     */
    private static String getPeerid(){
        String peerid = AndroidConfig.getPeerid();
        String imei = AndroidConfig.getIMEI();
        return peerid + "|"+ imei;
    }
}
