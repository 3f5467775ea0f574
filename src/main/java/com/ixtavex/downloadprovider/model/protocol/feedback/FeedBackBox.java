/*
 * Sends user feedback and read-reply reports to remote servers as BpBox jobs. sendFeedBack builds
 * a form-style query string, base64-encodes it into a single "c" field and hands it to
 * sendToServer. sendToServer attaches a BpDataLoader, runs the box, and on completion posts
 * MSG_SEND_FEED_BACK_COMPLETE to the handler given at construction. reportReadedReply marks every
 * reply read, builds one JSON body of reply ids, and posts it to two report endpoints. It uses a
 * fresh box for each request, because each box holds a single loader through setBpFuture.
 */
package com.ixtavex.downloadprovider.model.protocol.feedback;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import com.ixtavex.downloadprovider.androidutil.AndroidConfig;
import com.ixtavex.downloadprovider.androidutil.HandlerUtil;
import com.ixtavex.downloadprovider.androidutil.XLLog;
import com.ixtavex.downloadprovider.bp.BpBox;
import com.ixtavex.downloadprovider.bp.BpToken;
import com.ixtavex.downloadprovider.bp.url.BpDataLoader;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackBox extends BpBox {
    private final static String TAG = "fe-FeedBackBox";
    
    public final static int MSG_SEND_AGAIN = 5000;
    
    private Context mContext;
    /**
     * Taken from HandlerUtil.generateId when the class loads. FeedBackController compares msg.what
     * with it to recognise a finished send.
     */
    public static final int MSG_SEND_FEED_BACK_COMPLETE = HandlerUtil.generateId();;
    /**
     * The same Handler that is passed to the superclass. When it is null, as for the read-report
     * boxes, no completion message is posted.
     */
    private Handler mListener;
    public static final String EXTRA_NAME_FEEDBACK_REPLY_LIST = "reply_list";

    
    public FeedBackBox(Handler responder, Object userData,Context context)
    {
        super(responder, userData);
        this.mContext = context;
        mListener = responder;
    }
    
    public int sendFeedBack(String qq,String mail,String desc,
            String peerid,String productid,String ip,String version,int feedbackType,String device)
    {
        // Only ampersands in the description are replaced, with '#'. Without this, an '&' in the
        // text would split it into extra fields when the server parses strValue.
        desc = desc.replace("&", "#");//将&符号换成其他符号，以免影响服务器解析
        // Field values are concatenated unescaped, and osversion is the release string of the
        // running Android build.
        String strValue = "request=userreport&qq=" + qq 
                + "&mail=" + mail 
                + "&desc=" + desc 
                + "&kankanversion=" + version
                + "&osversion=" + android.os.Build.VERSION.RELEASE 
                +"&peerid=" + peerid 
                + "&productid=" + productid 
                + "&ip=" + ip 
                + "&type=" + feedbackType
                + "&device=" + device;
        
        XLLog.log(TAG, "content = "+ strValue);
        // Base64.DEFAULT wraps its output into lines, so the newlines are stripped to keep the
        // whole payload on one line after "c=". getBytes uses the platform default charset.
        String sendContent  = "c=" + android.util.Base64.encodeToString(strValue.getBytes(), Base64.DEFAULT).replaceAll("\n", "");
        return sendToServer(sendContent);
    }
    
    /**
     * 内容必须是base64编码过的
     */
    public int sendToServer(String sendContent) {
        
        XLLog.log(TAG, "sendToServer net is available sendContent="+sendContent);
        BpDataLoader urlDataLoader = new BpDataLoader("http://accord.pad.feedback.example/accordServer",
                 "POST", 
                 sendContent, 
                 null, 
                 null, 
                 null, 
                 60000, 
                 60000);
        urlDataLoader.setBpOnDataLoaderCompleteListener(new BpDataLoader.IBpOnDataLoaderCompleteListener(){

            @Override
            public void onComplete(int errorCode, Object respData, Map<String, List<String>> respHeaders,
                    BpDataLoader urlDataLoader) {
                // An error code of 0 is the only success; any other value marks the box failed
                // before the handler is told.
                int status = STATUS_FAILED;
                if(errorCode == 0) {
                    
                    status = STATUS_SUCCESS;
                } else {
                    status = STATUS_FAILED;
                }
                setStatus(status);
                // The token carries the error code, this box's runner id and the user data from
                // the constructor, so a receiver can tell which request finished.
                BpToken token = new BpToken();
                token.mResult   = errorCode;
                token.mRunnerId = getRunnerId();
                token.mUserData = mUserData;
                if(mListener != null)
                {
                    XLLog.log(TAG, "onComplete errCode="+errorCode);
                    // arg1 is the error code and arg2 is unused (-1). FeedBackController reads
                    // arg1 to decide whether to retry.
                    Message message = mListener.obtainMessage(MSG_SEND_FEED_BACK_COMPLETE, errorCode, -1, token);
                    message.sendToTarget();                   
                }
            }});
        // The loader must be set before runBox starts the box. The value returned is runBox's
        // result, not the server's answer.
        setBpFuture(urlDataLoader);
        
        return runBox(this);  
    }
    
    
    public static void reportReadedReply(List<FeedBackBean> datas,Context context){
        //如果未读数量为0，则不需要上报
        int count = GetFeedbackReplyBox.getUnreadReplyCount(datas);
        // Nothing is sent when no reply is unread. getUnreadReplyCount also returns 0 for a null
        // list, so null input ends here.
        if(count == 0){
            XLLog.log(TAG, "无未读消息，无需上报");
            return;
        }
        //修改所有回复的状态，然后上报给服务器
        String content = null;
        try {
            JSONObject jObject = new JSONObject();
            jObject.put("peerid", getPeerid());
            JSONArray replyIds = new JSONArray();
            for (int i = 0; i < datas.size(); i++) {
                FeedBackBean feedBackBean = datas.get(i);
                List<FeedBackBean.Reply> replys = feedBackBean.getmReplyList();
                // Every reply is marked read and every id is sent, including replies already read.
                // For example, replies 7 (unread) and 8 (read) give "readed":[7,8], and both end
                // with status 1.
                for(int j = 0 ; j < replys.size(); j++){
                    FeedBackBean.Reply reply = replys.get(j);
                    reply.setStatus2Readed();
                    replyIds.put(reply.getmId());   
                }
                
            }
            jObject.put("readed", replyIds);
            content = jObject.toString();
        } catch (JSONException e) {
            // On a JSON error, content stays null and nothing is sent, but replies already marked
            // keep their new status.
            e.printStackTrace();
        }
        
        if(content != null){
            // Each report gets its own box with no handler, so each holds its own loader and
            // neither posts a completion message.
            new FeedBackBox(null,null,context).doReportReadedReply1(content);
            new FeedBackBox(null,null,context).doReportReadedReply2(content);
        }
    }
    
    private void doReportReadedReply1(String content){
        StringBuffer sb = new StringBuffer();
        // The two report methods differ only in host and log text. The query carries peer id,
        // product id and version, while the JSON goes in the POST body.
        sb.append("http://tel.m.reply.example/cgi-bin/report_reply");
        sb.append("?")
        .append("peerid=").append(getPeerid())
        .append("&productid=").append(AndroidConfig.getProductId())
        .append("&version=").append(AndroidConfig.getVersion());
        
        BpDataLoader urlDataLoader = new BpDataLoader(sb.toString(),"POST", 
                content, null);
        // The result is only logged; a failed report is not retried, and the replies stay marked
        // read locally.
        urlDataLoader.setBpOnDataLoaderCompleteListener(new BpDataLoader.IBpOnDataLoaderCompleteListener(){

            @Override
            public void onComplete(int errorCode, Object respData, Map<String, List<String>> respHeaders,
                    BpDataLoader urlDataLoader){
                XLLog.log(TAG, "doReportReadedReply1 result-- errorCode："+errorCode);
                
            }});
        
        setBpFuture(urlDataLoader);
        
        runBox(this);  
    }
    private void doReportReadedReply2(String content){
        StringBuffer sb = new StringBuffer();
        sb.append("http://cnc.m.reply.example/cgi-bin/report_reply");
        sb.append("?")
        .append("peerid=").append(getPeerid())
        .append("&productid=").append(AndroidConfig.getProductId())
        .append("&version=").append(AndroidConfig.getVersion());
        
        BpDataLoader urlDataLoader = new BpDataLoader(sb.toString(),"POST", 
                content, null);
        urlDataLoader.setBpOnDataLoaderCompleteListener(new BpDataLoader.IBpOnDataLoaderCompleteListener(){

            @Override
            public void onComplete(int errorCode, Object respData, Map<String, List<String>> respHeaders,
                    BpDataLoader urlDataLoader){
                
                XLLog.log(TAG, "doReportReadedReply2 result-- errorCode："+errorCode);
            }});
        
        setBpFuture(urlDataLoader);
        
        runBox(this);  
    }
    
    /**
     * Joins peer id and IMEI with "|", so peer id "P1" and IMEI "42" give "P1|42". The same helper
     * appears in FeedBackController and GetFeedbackReplyBox.
     */
    private static String getPeerid(){
        String peerid = AndroidConfig.getPeerid();
        String imei = AndroidConfig.getIMEI();
        return peerid + "|"+ imei;
    }
}
