package com.welmerex.mobileark.ui.activity.app;

import android.os.Bundle;
import android.os.Message;

import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.gzgas.mobileark.R;

/**
 * The store of work apps the server offers (install, update, uninstall).
 */
public class AppStoreActivity extends BaseActivity {

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_simple);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("App store");
	}

	@Override
	public void initHandler(Message msg) {
	}
}
