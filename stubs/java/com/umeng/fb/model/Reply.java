/*
 * Stand-in for Umeng Feedback's com.umeng.fb.model.Reply (closed SDK): one message of a
 * conversation, by the user or (DevReply) by the developer, with its status.
 */
package com.umeng.fb.model;

public class Reply {

	public static final String TYPE_USER_REPLY = "user_reply";
	public static final String TYPE_DEV_REPLY = "dev_reply";
	public static final String STATUS_NOT_SENT = "not_sent";
	public static final String STATUS_SENT = "sent";

	public final String content;
	public final String type;
	public String status;

	public Reply(String content, String type, String status) {
		this.content = content;
		this.type = type;
		this.status = status;
	}
}
