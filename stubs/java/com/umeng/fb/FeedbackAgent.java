/*
 * Stand-in for Umeng Feedback's com.umeng.fb.FeedbackAgent (a closed SDK that cannot be had,
 * talking to Umeng's servers): the user's contact info and the default conversation, kept in
 * this process. There is no server, so no developer reply ever arrives.
 */
package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.UserInfo;

public class FeedbackAgent {

	private static UserInfo sUserInfo;
	private static Conversation sDefaultConversation;

	public FeedbackAgent(Context context) {
	}

	/** The same conversation for every agent of the process. */
	public Conversation getDefaultConversation() {
		synchronized (FeedbackAgent.class) {
			if (sDefaultConversation == null) {
				sDefaultConversation = new Conversation();
			}
			return sDefaultConversation;
		}
	}

	/** null until setUserInfo. */
	public UserInfo getUserInfo() {
		return sUserInfo;
	}

	public void setUserInfo(UserInfo info) {
		sUserInfo = info;
	}
}
