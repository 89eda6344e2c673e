/*
 * Opens TransferAdminActivity for circle g1 and polls until the member list holds three people. It
 * then binds every row, locates a member by user id, clicks that row, and expects the screen to
 * finish with RESULT_OK and that user id as trans_id.
 */
package com.welmerex.mobileark.ui.activity.workcircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.welmerex.mos.workgroup.WorkGroupLogin;

import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/** Handing a circle with an inactive member (wangfang) to another member, as the tab editor starts it. */
@RunWith(RobolectricTestRunner.class)
public class TransferAdminActivityTest {

	@Rule
	public final WorkGroupLogin stand = new WorkGroupLogin();

	@Test
	public void theAdminHandsTheCircleToAMember() throws Exception {
		Intent intent = new Intent().putExtra("circle_id", "g1");
		TransferAdminActivity a = Robolectric.buildActivity(TransferAdminActivity.class, intent).setup().get();
		ListView list = (ListView) ((android.view.ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		// Up to 100 rounds of 50 ms, about five seconds. Each round runs the main-looper tasks
		// that are due, so the loaded members reach the adapter.
		for (int i = 0; i < 100 && list.getAdapter().getCount() < 3; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(0, TimeUnit.MILLISECONDS);
		}
		assertEquals(3, list.getAdapter().getCount());
		int lina = -1;
		for (int i = 0; i < 3; i++) {
			// binds every row, the inactive member's too
			list.getAdapter().getView(i, null, list);
			// The position is looked up by userid, so the test does not depend on the order in
			// which members are returned.
			lina = "lina".equals(((com.welmerex.mos.workgroup.model.WorkGroupPersoninfo) list.getAdapter().getItem(i)).userid) ? i : lina;
		}
		list.performItemClick(null, lina, lina);
		// The same bounded polling, here until the click's work has finished the screen.
		for (int i = 0; i < 100 && !a.isFinishing(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(0, TimeUnit.MILLISECONDS);
		}
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("lina", shadowOf(a).getResultIntent().getStringExtra("trans_id"));
	}
}
