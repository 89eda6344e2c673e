/*
 * Exercises WorkCircleActivity's tab grid against the server's list of followed circles. The
 * helper tabs opens the grid when it is hidden and lays it out tall enough that every tab is a
 * child view; followed asks the server for the followed circles and blocks until the Handler
 * receives them; names reduces circles to their names. The first test creates a circle from the
 * last tab, unfollows one in edit mode, saves, then follows one found by search. The second drags
 * a tab past the chosen one and checks that the post screen still preselects it.
 */
package com.welmerex.mobileark.ui.activity.workcircle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.gzgas.mobileark.R;
import com.welmerex.mobileark.StartRun;
import com.welmerex.mobileark.ui.adapter.workcircle.DragTabSelectAdapter;
import com.welmerex.mos.workgroup.MAWorkGroupManager;
import com.welmerex.mos.workgroup.WorkGroupLogin;
import com.welmerex.mos.workgroup.model.WorkGroupinfo;
import com.welmerex.mos.workgroup.response.GetGroupMyfollowAndRecommendResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The circle tabs: create a circle from the tab grid, unfollow one in the tab editor, save the edit, follow
 * one found by the search, reorder the tabs past the chosen one.
 */
@RunWith(RobolectricTestRunner.class)
public class CircleTabsTest {

	/**
	 * A new WorkGroupLogin for every test; it supplies the signed-in account and the server data
	 * the circles come from.
	 */
	@Rule
	public final WorkGroupLogin stand = new WorkGroupLogin();

	/** The tab grid, opened and laid out */
	static RecyclerView tabs(WorkCircleActivity circle) {
		// The click happens only when the grid is not visible, so this helper can be called before
		// every step without a second click.
		RecyclerView tabs = (RecyclerView) circle.findViewById(R.id.mobark_tab_select_recyclerview);
		if (tabs.getVisibility() != View.VISIBLE) {
			circle.findViewById(R.id.mobark_circle_RL).performClick();
		}
		// Laid out 1600 tall so that all seven tabs get child views and getChildAt can reach any
		// of them. A RecyclerView creates children only for the rows that fit.
		tabs.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		tabs.layout(0, 0, 480, 1600);
		return tabs;
	}

	/**
	 * Keeps the server's order, so the list comparisons below check the order of the circles as
	 * well as their names.
	 */
	private static List<String> names(List<WorkGroupinfo> circles) {
		List<String> out = new ArrayList<String>();
		for (WorkGroupinfo c : circles) {
			out.add(c.name);
		}
		return out;
	}

	/** The circles zhangwei follows on the server */
	private static List<String> followed() throws Exception {
		final AtomicReference<GetGroupMyfollowAndRecommendResponse> r = new AtomicReference<GetGroupMyfollowAndRecommendResponse>();
		// The two trailing ints are passed as 0; only the followed part of the response is read.
		MAWorkGroupManager.getMyFollowAndRecommendGroupfromnet(new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				r.set((GetGroupMyfollowAndRecommendResponse) msg.obj);
			}
		}, null, 0, 0);
		StartRun.waitFor("the followed circles", () -> r.get() != null);
		return names(r.get().getMyfollowWorkGroupinfos());
	}

	@Test
	public void createACircleThenUnfollowOneAndSaveTheTabs() throws Exception {
		// Later screens started by clicks are taken from run through next, typed by their class.
		StartRun run = new StartRun(false);
		WorkCircleActivity circle = Robolectric.buildActivity(WorkCircleActivity.class).setup().get();
		// Waiting for an article in the feed first ensures the screen's initial loads have come
		// back before the tabs are counted.
		PostArticleTest.waitForText(circle, "Sunday ride");

		// bar, All, Hot, Product news, Cyclists, Create (once the followed circles came)
		StartRun.waitFor("the tabs", () -> tabs(circle).getChildCount() == 6);
		// The last child is the Create tab; clicking it opens SelectNewCircleTypeActivity.
		RecyclerView tabs = tabs(circle);
		tabs.getChildAt(tabs.getChildCount() - 1).performClick();
		SelectNewCircleTypeActivity create = run.next(SelectNewCircleTypeActivity.class);
		((EditText) create.findViewById(R.id.wc_circle_input)).setText("Chess club");
		create.findViewById(R.id.wc_circle_send).performClick();
		// The screen finishes only after the create request returns. followed below therefore
		// already sees the new circle, appended last to the followed list.
		StartRun.waitFor("the new circle", () -> create.isFinishing());
		assertEquals(java.util.Arrays.asList("Product news", "Cyclists", "Chess club"), followed());

		// Seven items now: bar, All, Hot, Product news, Cyclists, Chess club, Create.
		tabs = tabs(circle);
		assertEquals(7, tabs.getAdapter().getItemCount());
		// The first edit click enters edit mode. The grid is fetched and laid out again after each
		// click, so its children match the adapter's current items.
		tabs.findViewById(R.id.mobark_edit_textview).performClick();
		tabs = tabs(circle);
		// Child 4 is Cyclists (bar 0, All 1, Hot 2, Product news 3). Clicked in edit mode, it is
		// unfollowed and the count drops from 7 to 6.
		tabs.getChildAt(4).performClick();
		StartRun.waitFor("the tab removed", () -> tabs(circle).getAdapter().getItemCount() == 6);
		// The second edit click saves. Both the manager's local circle list and the server must
		// then hold only Product news and Chess club.
		tabs(circle).findViewById(R.id.mobark_edit_textview).performClick();
		assertEquals(java.util.Arrays.asList("Product news", "Chess club"),
				names(MAWorkGroupManager.getInstance().getWorkGroupinfos()));
		assertEquals(java.util.Arrays.asList("Product news", "Chess club"), followed());

		// mobark_img_first opens the circle search.
		circle.findViewById(R.id.mobark_img_first).performClick();
		final CircleSearchAllActivity search = run.next(CircleSearchAllActivity.class);
		((EditText) search.findViewById(R.id.wc_circle_input)).setText("Lunch");
		search.findViewById(R.id.wc_circle_send).performClick();
		// The result list is the third child of the send button's parent.
		final ListView found = (ListView) ((ViewGroup) search.findViewById(R.id.wc_circle_send).getParent()).getChildAt(2);
		StartRun.waitFor("the search", () -> found.getCount() == 1);
		// Tapping the single hit follows that circle, raising the server's followed count from 2
		// to 3.
		found.performItemClick(null, 0, 0);
		StartRun.waitFor("the follow", () -> followed().size() == 3);
		// Robolectric does not carry results between activities on its own, so the search's result
		// intent is handed to the circle screen by hand. That screen must then add the new tab,
		// bringing the grid back to 7 items.
		search.onBackPressed();
		shadowOf(circle).receiveResult(search.getIntent(), Activity.RESULT_OK, shadowOf(search).getResultIntent());
		assertEquals(7, tabs(circle).getAdapter().getItemCount());
	}

	@Test
	public void movingATabPastTheChosenOneKeepsItChosenForThePost() throws Exception {
		// Clicking child 4, Cyclists, outside edit mode makes it the chosen tab before any
		// reordering.
		StartRun run = new StartRun(false);
		WorkCircleActivity circle = Robolectric.buildActivity(WorkCircleActivity.class).setup().get();
		PostArticleTest.waitForText(circle, "Sunday ride");
		StartRun.waitFor("the tabs", () -> tabs(circle).getChildCount() == 6);
		tabs(circle).getChildAt(4).performClick(); // bar, All, Hot, Product news, Cyclists, Create

		RecyclerView tabs = tabs(circle);
		// reorderItems is called on the adapter directly, since no touch drag is simulated. The
		// next edit click saves the new order.
		tabs.findViewById(R.id.mobark_edit_textview).performClick();
		((DragTabSelectAdapter) tabs.getAdapter()).reorderItems(3, 4); // Product news dragged behind Cyclists
		tabs(circle).findViewById(R.id.mobark_edit_textview).performClick();

		// The post screen must preselect Cyclists, now at position 3. This shows the choice
		// follows the circle itself, not the index it had when clicked.
		circle.findViewById(R.id.mobark_img_second).performClick();
		SelectWorkCirleTypeActivity post = run.next(SelectWorkCirleTypeActivity.class);
		RadioGroup group = (RadioGroup) post.findViewById(R.id.wc_circle_choice);
		assertEquals("Cyclists", ((RadioButton) group.findViewById(group.getCheckedRadioButtonId())).getText().toString());
	}
}
