/*
 * Opens the home app page through the FHSingletonComponentsTest helpers, then drives
 * SetPatternActivity and DrawPatternActivity by dragging across LocusPassWordView with synthetic
 * touches. Both activities read their page and callback id from static fields, so these are set
 * before each activity is built. Results reach the page script through App events, and the test
 * polls for them with idleUntil because they arrive on the looper.
 */
package com.welmerex.sprite.way.locus;

import static com.welmerex.sprite.sdk.component.singleton.FHSingletonComponentsTest.js;
import static com.welmerex.sprite.sdk.component.singleton.FHSingletonComponentsTest.openHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.gzgas.mobileark.R;
import com.welmerex.sprite.FHSpriteUtilTest;
import com.welmerex.sprite.SpriteAppCase;
import com.welmerex.sprite.sdk.javascript.FHJScriptInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Gesture lock: a page sets a pattern (drawn twice) and gets {code:0}; the unlock screen then
 * refuses a wrong pattern, counting down the tries left, and opens on the right one.
 */
@RunWith(RobolectricTestRunner.class)
public class PatternLockTest extends SpriteAppCase {

	/** drags through the grid points (0..8, row by row) as the view lays them out */
	private static void draw(LocusPassWordView view, int... points) {
		// The 3x3 grid is a square of the view's smaller side, centred in the view. Point p lies
		// in column p % 3 and row p / 3, and the touch lands at its cell's centre; for example,
		// point 5 is column 2, row 1.
		float side = Math.min(view.getWidth(), view.getHeight());
		float cell = side / 3f;
		float left = (view.getWidth() - side) / 2f;
		float top = (view.getHeight() - side) / 2f;
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < points.length; i++) {
			float x = left + cell * (points[i] % 3) + cell / 2f;
			float y = top + cell * (points[i] / 3) + cell / 2f;
			// The first point presses down and the rest move, 20 ms apart. A release comes 10 ms
			// after the last point.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, x, y, 0));
			if (i == points.length - 1) {
				view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20 + 10, MotionEvent.ACTION_UP, x, y, 0));
			}
		}
	}

	@Test
	public void pageSetsAPatternAndTheLockScreenChecksIt() throws Exception {
		FHJScriptInstance home = openHome(tmp);
		// The handler's __spriteFunctionId is returned as the callback id the set screen will
		// call.
		int callbackId = ((Number) js(home, "var setCode = null; var onSet = function (r) { setCode = r.code; };"
				+ " App.on('patternSet', onSet); onSet.__spriteFunctionId")).intValue();

		SetPatternActivity.page = home.pageInstance;
		SetPatternActivity.setCallback = callbackId;
		ActivityController<SetPatternActivity> set = Robolectric.buildActivity(SetPatternActivity.class).setup();
		LocusPassWordView setView = set.get().findViewById(R.id.exmobi_mLocusPassWordView);
		TextView setTip = set.get().findViewById(R.id.exmobi_tip);
		// Two points are too short, and the tip says so.
		draw(setView, 0, 1);
		assertEquals(set.get().getString(R.string.exmobi_setpattern_tip_short), setTip.getText().toString());
		// A five-point pattern asks for it once more. The identical second drawing finishes the
		// screen.
		draw(setView, 0, 1, 2, 5, 8);
		assertEquals(set.get().getString(R.string.exmobi_setpattern_tip_again), setTip.getText().toString());
		draw(setView, 0, 1, 2, 5, 8);
		assertTrue(set.get().isFinishing());
		set.destroy();
		// The callback reaches the script after the activity is gone, so the test waits for
		// setCode before reading it.
		FHSpriteUtilTest.idleUntil(() -> js(home, "setCode") != null);
		assertEquals(0, ((Number) js(home, "setCode")).intValue());

		DrawPatternActivity.page = home.pageInstance;
		DrawPatternActivity.setCallback = -1;
		Activity lock = Robolectric.buildActivity(DrawPatternActivity.class).setup().get();
		LocusPassWordView lockView = lock.findViewById(R.id.exmobi_mLocusPassWordView);
		TextView lockTip = lock.findViewById(R.id.exmobi_tip);
		// A pattern that differs from the saved 0-1-2-5-8 keeps the lock open and shows 4 tries
		// left.
		draw(lockView, 6, 7, 8, 5);
		assertFalse(lock.isFinishing());
		// the test locale is English: the count stands between spaces
		assertEquals(lock.getString(R.string.exmobi_setpattern_tip_error) + " 4 " + lock.getString(R.string.exmobi_setpattern_tip_time),
				lockTip.getText().toString());
		// The saved pattern finishes the lock screen.
		draw(lockView, 0, 1, 2, 5, 8);
		assertTrue(lock.isFinishing());
	}

	@Test
	public void screenOffReachesTheAppComponentOfThePage() throws Exception {
		FHJScriptInstance home = openHome(tmp);
		js(home, "var screen = []; App.on('screenOff', function () { screen.push('off'); });");
		// The system's screen-off broadcast is raised as the App screenOff event in the page
		// script.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		FHSpriteUtilTest.idleUntil(() -> ((Number) js(home, "screen.length")).intValue() > 0);
		assertEquals("off", js(home, "screen.join(',')"));
	}
}
