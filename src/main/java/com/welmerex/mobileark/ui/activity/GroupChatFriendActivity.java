package com.welmerex.mobileark.ui.activity;

import android.os.Bundle;

import com.gzgas.mobileark.R;

/**
 * The user's IM friends for a contact picker (extra type).
 */
public class GroupChatFriendActivity extends SimpleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.my_friend_text);
	}
}
