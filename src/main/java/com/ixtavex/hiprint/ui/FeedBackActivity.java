/*
 * Collects a feedback message and a contact string and submits them through the feedback agent's
 * default conversation. onCreate builds the UI and then the agent. The text watcher enables submit
 * only while both fields hold non-blank text, and the click handler checks the message again
 * before calling submitComments. submitComments stores the contact in the user info, appends the
 * message as a user reply and syncs. Nothing is sent while no network is reported; a warning toast
 * appears and the screen stays open.
 */
package com.ixtavex.hiprint.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtavex.downloadprovider.androidutil.AndroidConfig;
import com.ixtavex.downloadprovider.androidutil.NetHelper;
import com.ixtavex.downloadprovider.commonview.XLToast;
import com.ixtavex.downloadprovider.model.protocol.feedback.GetFeedbackReplyBox;
import com.ixtavex.hiprint.R;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.Reply;
import com.umeng.fb.model.UserInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener,TextWatcher {
	public final String TAG = "fe-FeedBackActivity";
	
	public static final String HAS_FEEDBACK = "has_feedback";

	private EditText mEditText = null;
	private EditText mEditTextContact = null;
	private TextView mBtnSubmit;
	/**
	 * Key in the user info contact map under which the contact text is stored.
	 */
	private static final String KEY_UMENG_CONTACT_INFO_PLAIN_TEXT = "plain";
    private FeedbackAgent agent;
    private Conversation defaultConversation;
	private void initUI() {
		findViewById(R.id.titlebar_left).setOnClickListener(this);
		mEditText = (EditText) findViewById(R.id.new_feedback_content);
		mEditText.addTextChangedListener(this);
		mEditTextContact = (EditText) findViewById(R.id.new_feedback_contact);
		mEditTextContact.addTextChangedListener(this);
		mBtnSubmit = (TextView) findViewById(R.id.titlebar_right);
		mBtnSubmit.setText(R.string.sett_feedback_commit);
		// Submit starts disabled and grey. onTextChanged keeps its color and enabled state in step
		// after this.
		mBtnSubmit.setTextColor(getResources().getColor(R.color.submit_disable_txt_color));
		mBtnSubmit.setEnabled(false);
		mBtnSubmit.setVisibility(View.VISIBLE);
		mBtnSubmit.setOnClickListener(this);
	}

	private void submitComments(final String comments,final String con) {
		if(NetHelper.isNetworkAvailable(getApplicationContext())){
		    // Any existing user info and contact map are reused, so other contact entries survive
		    // and only the plain key is overwritten.
		    UserInfo info = agent.getUserInfo();
		    if (info == null) {
		        info = new UserInfo();
		    }
		    Map<String, String> contact = info.getContact();
		    if (contact == null) {
		        contact = new HashMap<String, String>();
		    }
		    contact.put(KEY_UMENG_CONTACT_INFO_PLAIN_TEXT, con);
		    info.setContact(contact);
		    agent.setUserInfo(info);
		    defaultConversation.addUserReply(comments);
		    // The sync listener ignores both callbacks. The success toast and finish follow right
		    // away, whatever the sync later reports.
		    sync();
		    XLToast.showToast(this.getApplicationContext(), XLToast.XLToastType.XLTOAST_TYPE_SUC, getString(R.string.sett_summit_suc));
			finish();
		}else{
			XLToast.showToast(this.getApplicationContext(), XLToast.XLToastType.XLTOAST_TYPE_ALARM, getString(R.string.sett_no_net));
		}
		
	}


    void sync() {
        Conversation.SyncListener listener = new Conversation.SyncListener() {
            @Override
            public void onSendUserReply(List<Reply> replyList) {
            }

            @Override
            public void onReceiveDevReply(List<DevReply> replyList) {
            }
        };
        defaultConversation.sync(listener);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.bt_sett_feedback_activity);
		initUI();
		initUmeng();
	}
	
	private void initUmeng(){
        agent = new FeedbackAgent(this);
        defaultConversation = agent.getDefaultConversation();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	
	@Override
	protected void onPause() {
		GetFeedbackReplyBox.getInstance().unregisterListener(mListener);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		GetFeedbackReplyBox.releaseInstance();
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		// Hides the soft keyboard for whichever view has focus as the screen leaves.
		super.onBackPressed();
		AndroidConfig.hiddenInput(this, this.getCurrentFocus());
		this.finish();
	}
	
	GetFeedbackReplyBox.GetFeedBackListener mListener;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left:
			finish();
			break;
		case R.id.titlebar_right:
			// The message must be non-blank after trimming. A whitespace-only message shows the
			// input prompt toast instead.
			if (mEditText.getText()!=null && !"".equals(mEditText.getText().toString().trim())) {
				// The contact is only read when the check below passes. Otherwise null goes to
				// submitComments and is stored under the plain key.
				String contact = null;
				if(mEditTextContact.getText()!=null && !"".equals(mEditText.getText().toString().trim())) {
					contact = mEditTextContact.getText().toString();
				}
				String comments = mEditText.getText().toString();
				submitComments(comments, contact);
			}else{
				XLToast.showToast(this.getApplicationContext(), XLToast.XLToastType.XLTOAST_TYPE_ALARM, getString(R.string.sett_input));
			}
			break;
		default:
			break;
		}
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}
	/**
	 * Runs on every edit of either field. It starts from enabled and drops to disabled if either
	 * field is blank after trimming: message "hi" with contact "  " keeps submit disabled. The
	 * chosen color id also serves as the flag passed to setEnabled.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		int resourcdId = R.color.submit_enable_txt_color;
		Editable ed = mEditText.getText();
		if(ed == null || ed.toString().trim().equals("")){
			resourcdId = R.color.submit_disable_txt_color;
		}
		ed = mEditTextContact.getText();
		if(ed == null || ed.toString().trim().equals("")){
			resourcdId = R.color.submit_disable_txt_color;
		}
		mBtnSubmit.setTextColor(this.getResources().getColor(resourcdId));
		mBtnSubmit.setEnabled(resourcdId == R.color.submit_enable_txt_color);
	}
	@Override
	public void afterTextChanged(Editable s) {

	}
}
