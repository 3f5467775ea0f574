/*
 * Stand-in for Umeng Feedback's com.umeng.fb.model.DevReply (closed SDK): a developer's answer.
 * With no Umeng server none ever arrives.
 */
package com.umeng.fb.model;

public class DevReply extends Reply {

	public DevReply(String content) {
		super(content, TYPE_DEV_REPLY, STATUS_SENT);
	}
}
