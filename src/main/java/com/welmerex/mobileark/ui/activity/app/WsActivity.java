/*
 * The gesture drawn on the lock view arrives as a string of points. Its MD5 hex digest is compared
 * with the value stored under password in SharedPreferencesHelper. A match sets the static offLine
 * flag and opens the main screen. A miss counts up tries and shows how many remain, and reaching
 * the limit closes this screen. The back text also closes it at once.
 */
package com.welmerex.mobileark.ui.activity.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mobileark.watchdog.service.SharedPreferencesHelper;
import com.welmerex.mobileark.watchdog.service.GestureLockView;
import com.welmerex.mobileark.watchdog.service.WatchDogMySelfActivity;
import com.welmerex.util.InitUtil;
import com.gzgas.mobileark.R;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * Offline sign-in (the login screen offers it when the server allowed offline login and a
 * gesture lock is set): the user's gesture, checked against the stored one, opens the main
 * screen without a server login. While offLine is true, Global lets requests go out without a
 * session. After WatchDogMySelfActivity.MAX_TRIES wrong gestures the login screen is back.
 */
public class WsActivity extends BaseActivity {
	/** true while the app runs signed in offline */
	public static boolean offLine = false;

	private TextView hint;
	/**
	 * Counts wrong gestures for this screen only; a new screen starts again at zero.
	 */
	private int tries;

	public static void actionStart(Activity activity) {
		activity.startActivity(new Intent(activity, WsActivity.class));
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_watchdog);
		hint = (TextView) findViewById(R.id.watchdog_hint);
		hint.setText(R.string.offline_draw);
		((GestureLockView) findViewById(R.id.watchdog_gesture))
				.setOnGestureListener(new GestureLockView.OnGestureListener() {
					@Override
					public void onGesture(String points) {
						onDrawn(points);
					}
				});
		TextView back = (TextView) findViewById(R.id.watchdog_forget);
		back.setText(R.string.offline_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void initHandler(Message msg) {
	}

	private void onDrawn(String points) {
		String saved = SharedPreferencesHelper.getInstance(this).getString("password", "");
		// An empty stored value never matches, so with no gesture saved every attempt counts as
		// wrong.
		if (saved.length() > 0 && DigestUtils.md5Hex(points).equals(saved)) {
			offLine = true;
			InitUtil.goMainActivity(this);
		} else if (++tries >= WatchDogMySelfActivity.MAX_TRIES) {
			finish();
		} else {
			hint.setText(getString(R.string.watchdog_wrong, WatchDogMySelfActivity.MAX_TRIES - tries));
		}
	}
}
