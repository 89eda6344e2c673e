package com.welmerex.mobileark.ui.activity;

import android.os.Bundle;
import android.os.Message;

import com.gzgas.mobileark.R;

/**
 * The user's custom contact groups (extra customgroupid) for a contact picker (extra type).
 */
public class CustomGroupSeleteActivity extends BaseActivity {

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_simple);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.contact_customcommongroup);
	}

	@Override
	public void initHandler(Message msg) {
	}
}
