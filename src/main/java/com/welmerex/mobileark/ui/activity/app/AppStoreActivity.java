/*
 * Titles the simple layout and hands its button row to an AppStoreList, which loads and draws the
 * apps. close() in onDestroy removes the list from both managers' observers, so they stop calling
 * back into the closed screen.
 */
package com.welmerex.mobileark.ui.activity.app;

import android.widget.LinearLayout;

import com.welmerex.mobileark.ui.activity.SimpleActivity;
import com.gzgas.mobileark.R;

/**
 * The store of work apps the server offers (install, update, uninstall).
 */
public class AppStoreActivity extends SimpleActivity {

	private AppStoreList list;

	@Override
	public void initLayout() {
		super.initLayout();
		findAllButton();
		titleText.setText(R.string.app_store_title);
		list = new AppStoreList(this, (LinearLayout) findViewById(R.id.simple_buttons));
		list.load();
	}

	@Override
	protected void onDestroy() {
		list.close();
		super.onDestroy();
	}
}
