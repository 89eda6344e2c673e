package com.welmerex.mobileark.ui.activity.contact;

import android.os.Bundle;

import com.welmerex.mobileark.ui.activity.SimpleActivity;
import com.gzgas.mobileark.R;

/**
 * The user's group chats for a contact picker (extra type); picked chats are shared through
 * StartGroupChatActivity.groupChatSelect.
 */
public class GroupChatSelectActivity extends SimpleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.my_chat_group);
	}
}
