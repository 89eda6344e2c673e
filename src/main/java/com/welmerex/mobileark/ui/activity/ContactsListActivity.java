package com.welmerex.mobileark.ui.activity;

import android.os.Bundle;
import android.os.Message;

import com.gzgas.mobileark.R;

/**
 * Members of one department (extra group_item) for a contact picker (extra type); the picked
 * members are shared through StartGroupChatActivity.groupChatSelectPerson.
 */
public class ContactsListActivity extends BaseActivity {

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_simple);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("company_name") != null ? getIntent().getStringExtra("company_name") : "");
	}

	@Override
	public void initHandler(Message msg) {
	}
}
