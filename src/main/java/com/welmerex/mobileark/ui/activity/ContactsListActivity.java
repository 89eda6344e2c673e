package com.welmerex.mobileark.ui.activity;

import android.os.Bundle;

/**
 * Members of one department (extra group_item) for a contact picker (extra type); the picked
 * members are shared through StartGroupChatActivity.groupChatSelectPerson.
 */
public class ContactsListActivity extends SimpleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("company_name") != null ? getIntent().getStringExtra("company_name") : "");
	}
}
