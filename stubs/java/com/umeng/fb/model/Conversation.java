/*
 * Stand-in for Umeng Feedback's com.umeng.fb.model.Conversation (closed SDK): the replies of one
 * feedback thread. addUserReply keeps the text as not sent; sync marks the unsent user replies
 * sent and reports them to onSendUserReply (there is no server to send them to), then reports
 * an empty list of developer replies. getReplyList gives the thread's replies, oldest first.
 */
package com.umeng.fb.model;

import java.util.ArrayList;
import java.util.List;

public class Conversation {

	public interface SyncListener {
		void onReceiveDevReply(List<DevReply> replyList);

		void onSendUserReply(List<Reply> replyList);
	}

	private final List<Reply> mReplies = new ArrayList<Reply>();

	public synchronized void addUserReply(String content) {
		mReplies.add(new Reply(content, Reply.TYPE_USER_REPLY, Reply.STATUS_NOT_SENT));
	}

	public synchronized List<Reply> getReplyList() {
		return new ArrayList<Reply>(mReplies);
	}

	public void sync(SyncListener listener) {
		List<Reply> sent = new ArrayList<Reply>();
		synchronized (this) {
			for (Reply r : mReplies) {
				if (Reply.TYPE_USER_REPLY.equals(r.type) && Reply.STATUS_NOT_SENT.equals(r.status)) {
					r.status = Reply.STATUS_SENT;
					sent.add(r);
				}
			}
		}
		if (listener != null) {
			listener.onSendUserReply(sent);
			listener.onReceiveDevReply(new ArrayList<DevReply>());
		}
	}
}
