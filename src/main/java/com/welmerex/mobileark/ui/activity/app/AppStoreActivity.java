package com.welmerex.mobileark.ui.activity.app;

import android.os.Bundle;

import com.welmerex.mobileark.ui.activity.SimpleActivity;

/**
 * The store of work apps the server offers (install, update, uninstall).
 */
public class AppStoreActivity extends SimpleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("App store");
	}
}
