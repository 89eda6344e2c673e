/*
 * Shows only the nickname from the intent as a single label, or an empty one when the extra is
 * missing; no lookup is made, so nothing else about the person is shown.
 */
package com.welmerex.mobileark.ui.activity.workcircle;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Someone who writes under a circle nickname: only the nickname is shown, not who it is
 * (extras user_info_id, user_info_nickname).
 */
public class CircleNicknameActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView name = new TextView(this);
		String nickname = getIntent().getStringExtra("user_info_nickname");
		name.setText(nickname == null ? "" : nickname);
		setContentView(name);
	}
}
