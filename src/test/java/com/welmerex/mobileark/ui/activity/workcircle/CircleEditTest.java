/*
 * Opens the follow screen in its "More" mode, opens the edit screen from the first row's edit
 * icon, and passes the edit screen's result back by hand, because Robolectric does not carry
 * results between activities. The field follow links the helpers: followScreen sets it, and
 * openEdit and finish use it to pop the started-for-result Intent and to deliver the result.
 */
package com.welmerex.mobileark.ui.activity.workcircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.mobileark.StartRun;
import com.welmerex.mos.workgroup.WorkGroupLogin;
import com.gzgas.mobileark.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The follow screen's edit icon on a circle I administer (zhangwei: g1): rename it (not to a taken name), then delete it. */
@RunWith(RobolectricTestRunner.class)
public class CircleEditTest {

	@Rule
	public final WorkGroupLogin stand = new WorkGroupLogin();

	private CircleFollowActivity follow;

	/** The follow screen ("More") with its list shown */
	private ListView followScreen() throws InterruptedException {
		follow = Robolectric.buildActivity(CircleFollowActivity.class, new Intent().putExtra("type", "More")).setup().get();
		// The screen's content view is the list itself, so the list is the first child of the
		// content frame.
		ListView list = (ListView) ((android.view.ViewGroup) follow.findViewById(android.R.id.content)).getChildAt(0);
		CircleFollowActivityTest.idle(list);
		return list;
	}

	private static SelectNewCircleTypeActivity openEdit(CircleFollowActivity follow, ListView list) {
		// getView with no recycled view builds a fresh row for position 0, and its edit icon's
		// listener still starts the edit screen.
		list.getAdapter().getView(0, null, list).findViewById(R.id.img_circle_edit).performClick();
		Intent edit = shadowOf(follow).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(SelectNewCircleTypeActivity.class, edit).setup().get();
	}

	/** The edit screen's reply, handed back to the follow screen: its first row's name */
	private static String finish(CircleFollowActivity follow, SelectNewCircleTypeActivity edit, ListView list)
			throws InterruptedException {
		CircleFollowActivityTest.idle(edit.getWindow().getDecorView());
		assertTrue(edit.isFinishing());
		// The result is handed back under the Intent the edit screen was started with, so the
		// follow screen can match it to its request; no data goes with it.
		shadowOf(follow).receiveResult(edit.getIntent(), Activity.RESULT_OK, null);
		// The follow screen reloads its list on the result, so it is idled before row 0 is read.
		CircleFollowActivityTest.idle(list);
		return ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_circle_name)).getText()
				.toString();
	}

	@Test
	public void aCircleIsRenamedThenDeleted() throws Exception {
		ListView list = followScreen();

		SelectNewCircleTypeActivity edit = openEdit(follow, list);
		EditText name = (EditText) edit.findViewById(R.id.wc_circle_input);
		// Row 0 is the administered circle, and the edit screen opens prefilled with its name.
		assertEquals("Product news", name.getText().toString());
		name.setText("Product news and plans");
		edit.findViewById(R.id.wc_circle_send).performClick();
		assertEquals("Product news and plans", finish(follow, edit, list));

		edit = openEdit(follow, list);
		edit.findViewById(R.id.wc_circle_delete).performClick();
		// After the delete, the next circle moves up to the first row.
		assertEquals("Cyclists", finish(follow, edit, list));
		assertEquals(2, list.getAdapter().getCount()); // g2 followed, g3 recommended
	}

	@Test
	public void aRenameToATakenNameIsRefusedWithTheServersMessage() throws Exception {
		ListView list = followScreen();
		SelectNewCircleTypeActivity edit = openEdit(follow, list);
		((EditText) edit.findViewById(R.id.wc_circle_input)).setText("Cyclists");
		edit.findViewById(R.id.wc_circle_send).performClick();
		StartRun.waitFor("the server's message",
				() -> "a circle of this name already exists".equals(ShadowToast.getTextOfLatestToast()));
		// A refused rename leaves the edit screen open.
		assertFalse(edit.isFinishing());
	}
}
