/*
 * Opens WorkCircleActivity and checks that its feed shows an article from the server, both on the
 * first start and after the activity is recreated as on a configuration change. findText walks the
 * view tree depth first and returns the first TextView whose whole text equals the given string,
 * or null.
 */
package com.welmerex.mobileark.ui.activity.workcircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welmerex.mos.workgroup.MAWorkGroupManager;
import com.welmerex.mos.workgroup.WorkGroupLogin;
import com.gzgas.mobileark.R;

import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The work circle opened as a screen: its feed lists the followed circles' articles on the stand-in, newest first. */
@RunWith(RobolectricTestRunner.class)
public class WorkCircleActivityTest {

	@Rule
	public final WorkGroupLogin stand = new WorkGroupLogin();

	/**
	 * Checks the view itself, then its children in order, recursing into groups. It returns null
	 * when nothing matches, which the polling loop treats as the signal to keep waiting.
	 */
	static TextView findText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return (TextView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView t = findText(((ViewGroup) v).getChildAt(i), text);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	@Test
	public void theFeedShowsTheServersArticle() throws Exception {
		WorkCircleActivity a = Robolectric.buildActivity(WorkCircleActivity.class).setup().get();
		RecyclerView list = (RecyclerView) a.findViewById(R.id.mobark_circle_list_recyclerview);
		// Each round sleeps 50 ms, runs the main-looper tasks that are due, then lays the list out
		// at 480 by 800 so newly bound rows become child views. After at most 100 rounds the
		// assertion decides.
		for (int i = 0; i < 100 && findText(list, "Sunday ride") == null; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(0, TimeUnit.MILLISECONDS);
			list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			list.layout(0, 0, 480, 800);
		}
		assertTrue(findText(list, "Sunday ride") != null);
		// the latest feed is kept for the next start
		assertEquals("a2", MAWorkGroupManager.getInstance().getLastestGroupArticleinfos().get(0).id);
	}

	@Test
	public void theFeedIsShownAgainAfterTheScreenTurns() throws Exception {
		ActivityController<WorkCircleActivity> screen = Robolectric.buildActivity(WorkCircleActivity.class).setup();
		// recreate destroys and rebuilds the activity with its saved state; the list must exist
		// again and the feed must fill again.
		screen.recreate();
		assertNotNull("the circle shown", screen.get().findViewById(R.id.mobark_circle_list_recyclerview));
		PostArticleTest.waitForText(screen.get(), "Sunday ride");
	}
}
