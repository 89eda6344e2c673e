package com.welmerex.mobileark.ui.activity;

import android.os.Bundle;
import android.os.Message;

import com.gzgas.mobileark.R;

/**
 * The user's IM friends for a contact picker (extra type).
 */
public class GroupChatFriendActivity extends BaseActivity {

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_simple);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.my_friend_text);
	}

	@Override
	public void initHandler(Message msg) {
	}
}
