package com.welmerex.mobileark.ui.activity;

import android.os.Bundle;

import com.gzgas.mobileark.R;

/**
 * The user's custom contact groups (extra customgroupid) for a contact picker (extra type).
 */
public class CustomGroupSeleteActivity extends SimpleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.contact_customcommongroup);
	}
}
