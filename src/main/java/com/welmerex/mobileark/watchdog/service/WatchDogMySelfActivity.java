/*
 * Picks a mode from the launch extras and routes every finished gesture from GestureLockView to
 * onDrawn. The checking modes compare the MD5 of the gesture with the stored "password". The
 * setting modes go through setNew, which needs two equal drawings before it saves. Saving or
 * cancelling also updates "isOpenHandLock", Global's copy of the password and LockService, and the
 * result extras tell the caller what changed.
 */
package com.welmerex.mobileark.watchdog.service;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.util.Utils;
import com.gzgas.mobileark.R;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * The gesture lock screen. By extra: "openHandLock" and "IsFirstLogin" set a new gesture (drawn
 * twice; result extra HASPWDSET), "modifyHandPw" checks the old one and then sets a new one,
 * "cancelHandLock" checks it and turns the lock off (result extra HASPWDCANCEL); with none it
 * unlocks the app. The gesture is kept as an MD5 under "password"; after MAX_TRIES wrong gestures
 * the user has to log in again.
 */
public class WatchDogMySelfActivity extends BaseActivity {

	public static final int MIN_POINTS = 4;
	public static final int MAX_TRIES = 5;

	private static final int MODE_UNLOCK = 0;
	private static final int MODE_SET = 1;
	private static final int MODE_MODIFY = 2;
	private static final int MODE_CANCEL = 3;

	private int mode;
	/** While modifying: the old gesture was accepted. */
	private boolean oldChecked;
	/** While setting: the first drawing, waiting for the second. */
	private String firstDraw;
	private int tries;
	private TextView hint;
	private SharedPreferencesHelper sph;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSwipeBackEnable(false);
		sph = SharedPreferencesHelper.getInstance(this);
		Intent it = getIntent();
		// The extras are tested in this order, so set mode wins when several are present.
		if (it.getBooleanExtra("openHandLock", false) || it.getBooleanExtra("IsFirstLogin", false)) {
			mode = MODE_SET;
		} else if (it.getBooleanExtra("modifyHandPw", false)) {
			mode = MODE_MODIFY;
		} else if (it.getBooleanExtra("cancelHandLock", false)) {
			mode = MODE_CANCEL;
		} else {
			mode = MODE_UNLOCK;
		}
		hint = (TextView) findViewById(R.id.watchdog_hint);
		hint.setText(mode == MODE_SET ? R.string.watchdog_draw_new : R.string.watchdog_draw);
		((GestureLockView) findViewById(R.id.watchdog_gesture))
				.setOnGestureListener(new GestureLockView.OnGestureListener() {
					@Override
					public void onGesture(String points) {
						onDrawn(points);
					}
				});
		View forget = findViewById(R.id.watchdog_forget);
		// The forget link logs the user out; it is shown in every mode except set.
		forget.setVisibility(mode == MODE_SET ? View.GONE : View.VISIBLE);
		forget.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				relogin();
			}
		});
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_watchdog);
	}

	@Override
	public void initHandler(Message msg) {
	}

	private void onDrawn(String points) {
		// Setting a gesture, or modifying after the old gesture has passed, skips the check.
		if (mode == MODE_SET || (mode == MODE_MODIFY && oldChecked)) {
			setNew(points);
			return;
		}
		if (!DigestUtils.md5Hex(points).equals(sph.getString("password", ""))) {
			tries++;
			// With MAX_TRIES at 5, the hint offers 3 more tries after two wrong gestures, and the
			// fifth wrong one logs the user out.
			if (tries >= MAX_TRIES) {
				relogin();
			} else {
				hint.setText(getString(R.string.watchdog_wrong, MAX_TRIES - tries));
			}
			return;
		}
		tries = 0;
		if (mode == MODE_MODIFY) {
			// Modify mode now waits for a new gesture, and the next drawings go to setNew.
			oldChecked = true;
			hint.setText(R.string.watchdog_draw_new);
		} else if (mode == MODE_CANCEL) {
			sph.putBoolean("isOpenHandLock", false);
			sph.putString("password", "");
			Global.getInstance().changeGesturesPassword("");
			// Stopping the service ends the once-a-second check, since the lock is now off.
			stopService(new Intent(this, LockService.class).setAction(LockService.ACTION));
			setResult(RESULT_OK, new Intent().putExtra("HASPWDCANCEL", true));
			finish();
		} else {
			LockTask.dogFlag = false;
			finish();
		}
	}

	/** A new gesture counts once it is drawn the same way twice. */
	private void setNew(String points) {
		// Each point is one digit, so the length equals the number of points: "012" (3) is too
		// short and "0125" passes. A short drawing also drops any first drawing.
		if (points.length() < MIN_POINTS) {
			firstDraw = null;
			hint.setText(getString(R.string.watchdog_too_short, MIN_POINTS));
		} else if (firstDraw == null) {
			firstDraw = points;
			hint.setText(R.string.watchdog_draw_again);
		} else if (!firstDraw.equals(points)) {
			firstDraw = null;
			hint.setText(R.string.watchdog_not_same);
		} else {
			String md5 = DigestUtils.md5Hex(points);
			sph.putString("password", md5);
			sph.putBoolean("isOpenHandLock", true);
			Global.getInstance().changeGesturesPassword(md5);
			LockTask.isFirstLogin = false;
			// The lock is now on, so the once-a-second check is started.
			startService(new Intent(this, LockService.class).setAction(LockService.ACTION));
			setResult(RESULT_OK, new Intent().putExtra("HASPWDSET", true));
			finish();
		}
	}

	private void relogin() {
		// Forgetting the gesture or too many wrong tries clears it and turns the lock off before
		// the re-login.
		sph.putBoolean("isOpenHandLock", false);
		sph.putString("password", "");
		Utils.doRelogin(this);
		finish();
	}

	/** The lock cannot be passed with back: the app goes to the background instead. */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only unlock mode holds back the back key; in the other modes back leaves the screen
		// without a result being set.
		if (keyCode == KeyEvent.KEYCODE_BACK && mode == MODE_UNLOCK) {
			moveTaskToBack(true);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
