/*
 * The message and two buttons are built in code into the simple layout, and the back image is
 * hidden. That leaves only the two buttons, or the quit dialog on the back key, as ways out. Retry
 * restarts WelcomeActivity with the original extras plus needAutoLogin, while the other button
 * opens LoginActivity. Both buttons finish this screen after starting the next one.
 */
package com.welmerex.mobileark.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gzgas.mobileark.R;

/**
 * Shown when the automatic sign-in at start failed without an answer from the server (no
 * network, server down). "Try again" runs the start again with auto-login forced; the other
 * button goes to the login screen.
 */
public class ReloginActivity extends SimpleActivity {

	@Override
	public void initLayout() {
		super.initLayout();
		TextView text = (TextView) findViewById(R.id.simple_text);
		text.setText(R.string.relogin_message);
		text.setVisibility(View.VISIBLE);
		LinearLayout buttons = (LinearLayout) findViewById(R.id.simple_buttons);
		Button retry = new Button(this);
		retry.setId(R.id.relogin_retry);
		retry.setText(R.string.relogin_retry);
		retry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(ReloginActivity.this, WelcomeActivity.class);
				// the extras of the first start (push flags, SSO) go along again
				if (getIntent().getExtras() != null) {
					it.putExtras(getIntent().getExtras());
				}
				// Put after copying the old extras, so it overrides any needAutoLogin value they
				// carried.
				it.putExtra("needAutoLogin", true);
				startActivity(it);
				finish();
			}
		});
		buttons.addView(retry);
		Button other = new Button(this);
		other.setId(R.id.relogin_other);
		other.setText(R.string.relogin_other);
		other.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ReloginActivity.this, LoginActivity.class));
				finish();
			}
		});
		buttons.addView(other);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.relogin_title);
		if (backImage != null) {
			backImage.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key offers to quit the app instead of closing this screen and showing what lies
		// beneath.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			QuitAppDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
