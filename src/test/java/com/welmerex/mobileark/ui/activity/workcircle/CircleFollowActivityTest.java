/*
 * Checks that follow and unfollow taps on the follow screen reach the circle screen's tabs, which
 * are held in the static WorkCircleFragment.circleSelectList. It also holds idle and layout, the
 * helpers other work circle tests use to let background replies land and to give views a size.
 */
package com.welmerex.mobileark.ui.activity.workcircle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.welmerex.mobileark.ui.fragment.workcircle.WorkCircleFragment;
import com.welmerex.mos.workgroup.WorkGroupLogin;
import com.welmerex.mos.workgroup.model.WorkGroupinfo;
import com.gzgas.mobileark.R;

import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Following and unfollowing from the follow screen the circle screen's "more circles" opens (zhangwei: g1, g2 followed). */
@RunWith(RobolectricTestRunner.class)
public class CircleFollowActivityTest {

	@Rule
	public final WorkGroupLogin stand = new WorkGroupLogin();

	/**
	 * Sleeps 50 ms twenty times, about one second for background threads, and after each sleep
	 * runs what the main looper has due and lays the view out, so lists create their rows.
	 */
	static void idle(View v) throws InterruptedException {
		for (int i = 0; i < 20; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(0, TimeUnit.MILLISECONDS);
			layout(v);
		}
	}

	/** Lays the view out on a 480 x 2000 screen */
	static void layout(View v) {
		// EXACTLY specs force this size whatever the view asks for.
		v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 480, 2000);
	}

	private static void tapRow(ListView list, int position) throws InterruptedException {
		// Taps the follow toggle on a freshly built row, then idles for the reply.
		list.getAdapter().getView(position, null, list).findViewById(R.id.tv_circle_attention).performClick();
		idle(list);
	}

	@Test
	public void theTabsKeepEveryFollowedCircle() throws Exception {
		WorkCircleActivity home = Robolectric.buildActivity(WorkCircleActivity.class).setup().get();
		View root = home.getWindow().getDecorView();
		idle(root);
		root.findViewById(R.id.mobark_circle_list_home_more).performClick();
		Intent open = shadowOf(home).getNextStartedActivity();
		CircleFollowActivity follow = Robolectric.buildActivity(CircleFollowActivity.class, open).setup().get();
		ListView list = (ListView) ((android.view.ViewGroup) follow.findViewById(android.R.id.content)).getChildAt(0);
		idle(list);
		// Three rows: the two followed circles and the recommended one.
		assertEquals(3, list.getAdapter().getCount());
		tapRow(list, 2); // follow g3
		tapRow(list, 1); // unfollow g2
		follow.onBackPressed();
		// The result goes back under the Intent that opened the follow screen, and the tabs are
		// updated from it.
		shadowOf(home).receiveResult(open, Activity.RESULT_OK, shadowOf(follow).getResultIntent());
		StringBuilder tabs = new StringBuilder();
		for (WorkGroupinfo c : WorkCircleFragment.circleSelectList) {
			tabs.append(c.id).append(' ');
		}
		// g2 is dropped and g3 is appended after g1.
		assertEquals("g1 g3 ", tabs.toString());
	}
}
