/*
 * Drives the circle create, follow and delete screens under the WorkGroupLogin rule, then checks
 * which circles the post screen offers. Several screens read and change
 * WorkCircleFragment.circleSelectList, the static list behind the tabs, so later steps see what
 * earlier screens did to it.
 */
package com.welmerex.mobileark.ui.activity.workcircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.gzgas.mobileark.R;
import com.welmerex.mobileark.StartRun;
import com.welmerex.mobileark.ui.fragment.workcircle.WorkCircleFragment;
import com.welmerex.mos.workgroup.WorkGroupLogin;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Creating and deleting circles, and the circles the post screen offers (zhangwei: g1 administered, g2 followed). */
@RunWith(RobolectricTestRunner.class)
public class CircleChoiceTest {

	@Rule
	public final WorkGroupLogin stand = new WorkGroupLogin();

	/** The create screen the tab grid's last tab opens, sent with this name */
	private static SelectNewCircleTypeActivity create(String name) {
		// Fills in the name and sends it; the caller waits for the outcome, which is the screen
		// finishing or a toast.
		SelectNewCircleTypeActivity create = Robolectric.buildActivity(SelectNewCircleTypeActivity.class).setup().get();
		((EditText) create.findViewById(R.id.wc_circle_input)).setText(name);
		create.findViewById(R.id.wc_circle_send).performClick();
		return create;
	}

	@Test
	public void thePostScreenOffersTheTabsCirclesAndChoosesTheTabShown() throws Exception {
		StartRun run = new StartRun(false);
		WorkCircleActivity circle = Robolectric.buildActivity(WorkCircleActivity.class).setup().get();
		PostArticleTest.waitForText(circle, "Sunday ride");
		// The two circles followed at start must be in the tabs before the create changes the
		// list.
		StartRun.waitFor("the tabs", () -> WorkCircleFragment.circleSelectList.size() == 2);
		SelectNewCircleTypeActivity created = create("Chess club");
		// The create screen finishes only once the name is accepted.
		StartRun.waitFor("the new circle", created::isFinishing);
		circle.findViewById(R.id.circle_cover).performClick(); // the strip's g3, Lunch club
		CircleListActivity page = run.next(CircleListActivity.class);
		CircleFollowActivityTest.idle(page.getWindow().getDecorView());
		// Follows the recommended circle from its page, so it joins the tabs.
		page.getWindow().getDecorView().findViewById(R.id.tv_circle_attention).performClick();
		CircleFollowActivityTest.idle(page.getWindow().getDecorView());
		SelectNewCircleTypeActivity deleted = Robolectric.buildActivity(SelectNewCircleTypeActivity.class,
				new Intent().putExtra("circle", WorkCircleFragment.circleSelectList.get(0))).setup().get(); // g1
		deleted.findViewById(R.id.wc_circle_delete).performClick();
		StartRun.waitFor("the circle deleted", deleted::isFinishing);

		// Index 5 is the Lunch club tab; the post screen should preselect the circle of the tab
		// shown.
		CircleTabsTest.tabs(circle).getChildAt(5).performClick(); // bar, All, Hot, Cyclists, Chess club, Lunch club
		circle.findViewById(R.id.mobark_img_second).performClick();
		SelectWorkCirleTypeActivity post = run.next(SelectWorkCirleTypeActivity.class);
		RadioGroup group = (RadioGroup) post.findViewById(R.id.wc_circle_choice);
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < group.getChildCount(); i++) {
			names.append(((RadioButton) group.getChildAt(i)).getText()).append(';');
		}
		// The deleted circle is gone, and the created and followed ones remain in the order they
		// were added.
		assertEquals("Cyclists;Chess club;Lunch club;", names.toString());
		assertEquals("Lunch club", ((RadioButton) group.findViewById(group.getCheckedRadioButtonId())).getText().toString());
	}

	@Test
	public void aCircleOfATakenNameIsRefusedWithTheServersWords() throws Exception {
		SelectNewCircleTypeActivity create = create("Cyclists");
		// Polls until some toast appears; it carries the server's message, and the screen stays
		// open for another try.
		StartRun.waitFor("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("a circle of this name already exists", ShadowToast.getTextOfLatestToast());
		assertFalse(create.isFinishing());
	}
}
