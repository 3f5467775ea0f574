/*
 * Serializable holders for one feedback message and the replies to it, filled by the JSON parser
 * and read by the reply-count and read-report code. Each reply keeps an int status, where 0 means
 * unread and 1 means read, and only setStatus2Readed changes anything after construction.
 */
package com.ixtavex.downloadprovider.model.protocol.feedback;

import java.io.Serializable;
import java.util.List;

public class FeedBackBean implements Serializable
{
    private static final long serialVersionUID = 1L;
    
    private int mId = -1;
    private String mTime;
    private String mContent;
    /**
     * The constructor stores the given list reference, so callers share it. The parser never
     * passes null here, but a bean built elsewhere may hold null.
     */
    private List<Reply> mReplyList;
    
    public FeedBackBean(int id,String time,String content,List<Reply> list){
        this.mId = id;
        this.mTime = time;
        this.mContent = content;
        this.mReplyList = list;
    }
    
    public int getmId() {
        return mId;
    }

    public String getmTime() {
        return mTime;
    }

    public String getmContent() {
        return mContent;
    }

    public List<Reply> getmReplyList() {
        return mReplyList;
    }

    /**
     * 反馈回复
     *
     */
    public static class Reply implements Serializable{
        private static final long serialVersionUID = 1L;
        public static int status_readed = 1;
        public static int status_unread = 0;
        private int mId = -1;
        private String mTime;
        private String mContent;
        /**
         * 0 equals status_unread. The parser fills this from the server's "readed" field, and
         * GetFeedbackReplyBox counts replies whose value equals status_unread.
         */
        private  int mStatus = 0;
        
        public Reply(int id,String time,String content,int status){
            this.mId = id;
            this.mTime = time;
            this.mContent = content;
            this.mStatus = status;
        }
        
        public int getmId() {
            return mId;
        }
        public String getmTime() {
            return mTime;
        }
        public String getmContent() {
            return mContent;
        }
        public int getmStatus() {
            return mStatus;
        }
        /**
         * Changes only this object. FeedBackBox.reportReadedReply calls it before sending the read
         * report, so the local unread count drops to zero whether or not that report succeeds.
         */
        public void setStatus2Readed(){
            this.mStatus = status_readed;
        }
    }
}
