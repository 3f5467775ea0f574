/*
 * Turns the JSON answer of the reply request into a List of FeedBackBean. Each item of the
 * "messages" array becomes one bean, built from its id, time and content plus one Reply for each
 * object in its "replys" array. The "readed" integer of each reply is used as its status.
 */
package com.ixtavex.downloadprovider.model.protocol.feedback;

import com.ixtavex.downloadprovider.bp.url.BpJSONParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取反馈信息返回json解析
 *
 */
public class FeedBackReplyJsonParse extends BpJSONParser
{
    /**
     * 根节点
     */
    private final String JSON_ROOT = "messages";
    
    /**
     * 反馈信息Id
     */
    private final String FEED_BACK_ID = "id";
    /**
     * 反馈信息时间
     */
    private final String FEED_BACK_TIME = "time";
    /**
     * 反馈信息内容
     */
    private final String FEED_BACK_CONTENT = "content";
    /**
     * 反馈信息回复
     */
    private final String FEED_BACK_REPLYS = "replys";
    
    /**
     * 回复ID
     */
    private final String REPLY_ID = "id";
    /**
     * 回复内容
     */
    private final String REPLY_CONTENT = "content";
    /**
     * 回复时间
     */
    private final String REPLY_TIME = "time";
    /**
     * 回复状态
     */
    private final String REPLY_STATU = "readed";
    
    @Override
    public Object parseJson(JSONObject json) throws JSONException {
        List<FeedBackBean> list = new ArrayList<FeedBackBean>();
        try {
            // getJSONArray throws when "messages" is missing or is not an array, and the catch
            // below then returns an empty list.
            JSONArray messagesArray = json.getJSONArray(JSON_ROOT);
            if(messagesArray != null){
                for (int i = 0; i < messagesArray.length(); i++) {
                    
                    JSONObject feedbackObject = messagesArray.getJSONObject(i);
                    
                    int id = feedbackObject.getInt(FEED_BACK_ID);
                    
                    String time = feedbackObject.getString(FEED_BACK_TIME);
                    
                    String content = feedbackObject.getString(FEED_BACK_CONTENT);
                    
                    // optJSONArray gives null when "replys" is absent, and such items are left out
                    // of the result. An item therefore appears only if it has a replys array, even
                    // an empty one.
                    JSONArray replysJsonArray = feedbackObject.optJSONArray(FEED_BACK_REPLYS);
                    
                    if(replysJsonArray != null){
                        List<FeedBackBean.Reply> replyList 
                            = new ArrayList<FeedBackBean.Reply>();
                        for (int j = 0; j < replysJsonArray.length(); j++) {
                            JSONObject replysObject = replysJsonArray.getJSONObject(j);
                            
                            // getInt and getString throw on a missing or mistyped key, which ends
                            // the whole parse.
                            int reply_id = replysObject.getInt(REPLY_ID);
                            
                            String reply_time = replysObject.getString(REPLY_TIME);
                            
                            String reply_content = replysObject.getString(REPLY_CONTENT);
                            
                            // The "readed" value becomes the reply status unchanged, so 0 counts
                            // as unread and 1 as read.
                            int reply_statu = replysObject.getInt(REPLY_STATU);
                            FeedBackBean.Reply reply = new FeedBackBean.Reply(reply_id, reply_time, reply_content, reply_statu);
                            replyList.add(reply);
                        }
                        FeedBackBean bean= new FeedBackBean(id, time, content, replyList);
                        list.add(bean);
                    }
                    
                }
                
            }
            
            
        } catch (JSONException e) {
            // A JSON error is only printed, and the beans built before it are still returned. The
            // result may be partial but is never null.
            e.printStackTrace();
        }
        return list;
    }

}
