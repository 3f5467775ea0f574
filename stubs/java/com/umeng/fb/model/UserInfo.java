/*
 * Stand-in for Umeng Feedback's com.umeng.fb.model.UserInfo (closed SDK): the user's contact
 * entries, e.g. "plain" -> an e-mail address.
 */
package com.umeng.fb.model;

import java.util.Map;

public class UserInfo {

	private Map<String, String> contact;

	/** null until setContact. */
	public Map<String, String> getContact() {
		return contact;
	}

	public void setContact(Map<String, String> contact) {
		this.contact = contact;
	}
}
