/*
 * Tests the feedback screen. The title bar's right button is enabled only while both the content
 * field and the contact field hold non-blank text. Pressing it sends the feedback only when the
 * phone has a network. Each read goes through a new FeedbackAgent on the activity. What a send
 * stores can therefore be checked afterwards: the conversation's replies, and the user info whose
 * contact map keeps the typed contact under the key "plain".
 */
package com.ixtavex.hiprint.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtavex.hiprint.HostSupport;
import com.ixtavex.hiprint.R;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Reply;
import com.umeng.fb.model.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The feedback screen: its send button follows the two fields, and a send goes through the
 * feedback service (the Umeng stand-in) only when the phone has a network.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

	/**
	 * setup() takes the activity to the resumed state, so the fields' watchers are active before
	 * anything is typed.
	 */
	private FeedBackActivity open() {
		return Robolectric.buildActivity(FeedBackActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), FeedBackActivity.class)).setup().get();
	}

	private static void type(FeedBackActivity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Reads the default conversation through a new agent, so each call sees what has been stored
	 * so far.
	 */
	private static List<Reply> replies(FeedBackActivity a) {
		return new FeedbackAgent(a).getDefaultConversation().getReplyList();
	}

	@Test
	public void submitStaysOffUntilBothFieldsHoldText() {
		FeedBackActivity a = open();
		TextView submit = (TextView) a.findViewById(R.id.titlebar_right);
		assertFalse(submit.isEnabled());
		type(a, R.id.new_feedback_content, "The music tab is slow");
		assertFalse(submit.isEnabled());
		// A contact made only of spaces counts as empty and keeps the button disabled.
		type(a, R.id.new_feedback_contact, "   ");
		assertFalse(submit.isEnabled());
		type(a, R.id.new_feedback_contact, "me@example.com");
		assertTrue(submit.isEnabled());
		// Once enabled, the button also switches to the enabled text colour.
		assertEquals(a.getResources().getColor(R.color.submit_enable_txt_color), submit.getCurrentTextColor());
		// Clearing either field disables the button again.
		type(a, R.id.new_feedback_content, "");
		assertFalse(submit.isEnabled());
	}

	@Test
	public void submitWithNetworkSendsContactAndTextThenCloses() {
		// Any joined WiFi counts as a network for this screen.
		HostSupport.joinWifi("00:11:22:33:44:55");
		FeedBackActivity a = open();
		type(a, R.id.new_feedback_content, "Copying to the U-disk stops at 90%");
		type(a, R.id.new_feedback_contact, "me@example.com");
		a.findViewById(R.id.titlebar_right).performClick();

		// The typed contact is stored under "plain" in the user info's contact map.
		assertEquals("me@example.com", new FeedbackAgent(a).getUserInfo().getContact().get("plain"));
		List<Reply> replies = replies(a);
		// The newest reply, which is the last one in the list, is the one just sent: it is a user
		// reply with sent status.
		Reply last = replies.get(replies.size() - 1);
		assertEquals("Copying to the U-disk stops at 90%", last.content);
		assertEquals(Reply.TYPE_USER_REPLY, last.type);
		assertEquals(Reply.STATUS_SENT, last.status);
		assertEquals(a.getString(R.string.sett_summit_suc), ShadowToast.getTextOfLatestToast());
		// A successful send shows the success toast and closes the screen.
		assertTrue(a.isFinishing());
	}

	@Test
	public void submitKeepsTheOtherContactEntries() {
		HostSupport.joinWifi("00:11:22:33:44:55");
		FeedBackActivity a = open();
		// Stores another contact entry first, so the test can show that the send adds "plain"
		// without dropping it.
		UserInfo info = new UserInfo();
		Map<String, String> contact = new HashMap<String, String>();
		contact.put("qq", "12345");
		info.setContact(contact);
		new FeedbackAgent(a).setUserInfo(info);
		type(a, R.id.new_feedback_content, "Thanks");
		type(a, R.id.new_feedback_contact, "me@example.com");
		a.findViewById(R.id.titlebar_right).performClick();

		Map<String, String> sent = new FeedbackAgent(a).getUserInfo().getContact();
		assertEquals("12345", sent.get("qq"));
		assertEquals("me@example.com", sent.get("plain"));
	}

	@Test
	public void submitWithoutNetworkSaysSoAndStays() {
		HostSupport.leaveWifi();
		FeedBackActivity a = open();
		// The reply count from before the press lets the test show that nothing was added.
		int before = replies(a).size();
		type(a, R.id.new_feedback_content, "No sound in videos");
		type(a, R.id.new_feedback_contact, "me@example.com");
		a.findViewById(R.id.titlebar_right).performClick();

		// Without a network, the press shows the no-network toast, adds no reply and leaves the
		// screen open.
		assertEquals(a.getString(R.string.sett_no_net), ShadowToast.getTextOfLatestToast());
		assertEquals(before, replies(a).size());
		assertFalse(a.isFinishing());
	}
}
