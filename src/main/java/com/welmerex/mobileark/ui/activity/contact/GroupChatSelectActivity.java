package com.welmerex.mobileark.ui.activity.contact;

import android.os.Bundle;
import android.os.Message;

import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.gzgas.mobileark.R;

/**
 * The user's group chats for a contact picker (extra type); picked chats are shared through
 * StartGroupChatActivity.groupChatSelect.
 */
public class GroupChatSelectActivity extends BaseActivity {

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_simple);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.my_chat_group);
	}

	@Override
	public void initHandler(Message msg) {
	}
}
