package com.welmerex.mobileark.watchdog.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.gzgas.mobileark.R;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.ui.activity.more.GesturePwdSetActivity;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The gesture lock: set by drawing twice (as the security settings start it), then unlock. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WatchDogMySelfActivityTest {

	private SharedPreferencesHelper sph;
	private ActivityController<WatchDogMySelfActivity> controller;

	@Before
	public void setUp() {
		Global.getInstance().setContext(RuntimeEnvironment.getApplication());
		sph = SharedPreferencesHelper.getInstance(RuntimeEnvironment.getApplication());
	}

	/** The app's screen stack is static: the screen leaves it as it would on close. */
	@After
	public void tearDown() {
		if (controller != null)
			controller.destroy();
	}

	private Activity start(Intent intent) {
		controller = Robolectric.buildActivity(WatchDogMySelfActivity.class, intent).setup();
		return controller.get();
	}

	/** Draws through the points (0..8) with the finger. */
	public static void draw(Activity a, int... points) {
		GestureLockView v = (GestureLockView) a.findViewById(R.id.watchdog_gesture);
		v.layout(0, 0, 300, 300);
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < points.length; i++) {
			float x = 100 * (points[i] % 3) + 50, y = 100 * (points[i] / 3) + 50;
			v.onTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN
					: MotionEvent.ACTION_MOVE, x, y, 0));
		}
		v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	private static String hint(Activity a) {
		return ((TextView) a.findViewById(R.id.watchdog_hint)).getText().toString();
	}

	@Test
	public void aNewGestureCountsWhenDrawnTheSameTwice() {
		Activity a = start(new Intent().putExtra("openHandLock", true));
		draw(a, 0, 1);
		assertEquals(a.getString(R.string.watchdog_too_short, 4), hint(a));
		draw(a, 0, 1, 2, 5);
		draw(a, 0, 1, 2, 4);
		assertEquals(a.getString(R.string.watchdog_not_same), hint(a));
		assertFalse(a.isFinishing());

		draw(a, 0, 1, 2, 5);
		draw(a, 0, 1, 2, 5);
		assertTrue(a.isFinishing());
		assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("HASPWDSET", false));
		assertEquals(DigestUtils.md5Hex("0125"), sph.getString("password", ""));
		assertTrue(sph.getBoolean("isOpenHandLock", false));
	}

	@Test
	public void leavingTheSetupOfANewGestureLeavesTheLockOff() {
		sph.putBoolean("isOpenHandLock", false);
		ActivityController<GesturePwdSetActivity> screen = Robolectric.buildActivity(GesturePwdSetActivity.class).setup();
		GesturePwdSetActivity settings = screen.get();
		ToggleButton toggle = (ToggleButton) settings.findViewById(R.id.open_hand_pw);
		toggle.setChecked(false);
		toggle.performClick();
		Intent setup = shadowOf(settings).getNextStartedActivityForResult().intent;
		assertTrue(setup.getBooleanExtra("openHandLock", false));
		shadowOf(settings).receiveResult(setup, Activity.RESULT_CANCELED, null);
		assertFalse(toggle.isChecked());
		assertFalse(sph.getBoolean("isOpenHandLock", true));
		screen.destroy();
	}

	@Test
	public void unlockTakesTheSavedGestureOnly() {
		sph.putString("password", DigestUtils.md5Hex("3456"));
		sph.putBoolean("isOpenHandLock", true);
		Activity a = start(new Intent());
		draw(a, 3, 4, 5, 8);
		assertEquals(a.getString(R.string.watchdog_wrong, 4), hint(a));
		assertFalse(a.isFinishing());
		draw(a, 3, 4, 5, 6);
		assertTrue(a.isFinishing());
	}
}
