package com.welmerex.mobileark.ui.activity.im.notice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.welmerex.mobileark.ui.activity.SimpleActivity;

/**
 * List of notices (announcements) from the server.
 */
public class NoticeActivity extends SimpleActivity {
	public static final String EXTRA_FROM = "from";

	/** Opens the notice list; from tells where it was opened from (e.g. "push"). */
	public static void startThis(Activity activity, String from) {
		Intent it = new Intent(activity, NoticeActivity.class);
		it.putExtra(EXTRA_FROM, from);
		activity.startActivity(it);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Notices");
	}
}
