package com.welmerex.mobileark.ui.activity.im.notice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.gzgas.mobileark.R;

/**
 * List of notices (announcements) from the server.
 */
public class NoticeActivity extends BaseActivity {
	public static final String EXTRA_FROM = "from";

	/** Opens the notice list; from tells where it was opened from (e.g. "push"). */
	public static void startThis(Activity activity, String from) {
		Intent it = new Intent(activity, NoticeActivity.class);
		it.putExtra(EXTRA_FROM, from);
		activity.startActivity(it);
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_simple);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Notices");
	}

	@Override
	public void initHandler(Message msg) {
	}
}
