/*
 * Tests StartGroupChatActivity after the contact sign-in, and provides static helpers that other
 * tests import. open builds the picker and waits for its tree. clickChild and clickRow click rows
 * and build the ContactsListActivity they started, which started finds. back carries a finished
 * sub-screen's result to its parent, and found types a search and counts the hits. Tests chain
 * these in the order a user would: open a department, pick, go back, confirm, and then read the
 * result intent.
 */
package com.welmerex.mobileark.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.gzgas.mobileark.R;
import com.welmerex.mobileark.ContactRun;
import com.welmerex.mobileark.StartRun;
import com.welmerex.mobileark.manager.OrgLinearChildBean;
import com.welmerex.mobileark.net.obj.ConcermedUser;
import com.welmerex.mobileark.ui.activity.contact.BaseContactActivity;
import com.welmerex.mobileark.ui.activity.more.MoreSettingsTest;
import com.welmerex.mobileark.ui.activity.more.NotificationRemindActivity;
import com.welmerex.mobileark.ui.activity.more.SpecialAttentionActivity;
import com.welmerex.mos.contact.model.EnterDetailInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * The contact picker after the contact sign-in: the organisation tree from the contact service
 * (top level, "My department", a department's members), search, and picks across departments.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGroupChatActivityTest {

	@Rule
	public final ContactRun run = new ContactRun(true);

	/** The picker as a caller opens it, once its online tree has come */
	static StartGroupChatActivity open(Intent intent) throws Exception {
		// setup runs the whole lifecycle, but the tree comes asynchronously, so the adapter is
		// awaited before returning.
		final StartGroupChatActivity picker = Robolectric.buildActivity(StartGroupChatActivity.class, intent).setup().get();
		final ExpandableListView tree = (ExpandableListView) picker.findViewById(R.id.mobark_content_list);
		StartRun.waitFor("the organisation tree", () -> tree.getExpandableListAdapter() != null);
		return picker;
	}

	/**
	 * Collects every child of the group except the last. A group with n children yields n - 1
	 * beans, and a group with none yields an empty list.
	 */
	static List<OrgLinearChildBean> children(ExpandableListView tree, int group) {
		ExpandableListAdapter a = tree.getExpandableListAdapter();
		List<OrgLinearChildBean> out = new ArrayList<OrgLinearChildBean>();
		for (int i = 0; i < a.getChildrenCount(group) - 1; i++) {
			out.add((OrgLinearChildBean) a.getChild(group, i));
		}
		return out;
	}

	/** Clicks a child row of the tree; a department opens its list, which is returned */
	static ContactsListActivity clickChild(Activity picker, int group, int child) {
		ExpandableListView tree = (ExpandableListView) picker.findViewById(R.id.mobark_content_list);
		// Converts group and child indexes into a flat list position, which depends on which
		// groups are expanded at the time.
		int flat = tree.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		tree.performItemClick(null, flat, 0);
		return openedList(picker);
	}

	static ContactsListActivity openedList(Activity from) {
		Intent next = started(from, ContactsListActivity.class);
		// Returns null when the click started no ContactsListActivity.
		return next == null ? null : Robolectric.buildActivity(ContactsListActivity.class, next).setup().get();
	}

	/** The next screen of this class the app started (others, as the main screen's, passed over) */
	static Intent started(Activity from, Class<?> screen) {
		Intent next;
		// Each call consumes the started intents, including those it passes over, so a later call
		// cannot find them again.
		while ((next = shadowOf(from).getNextStartedActivity()) != null) {
			if (screen.getName().equals(next.getComponent().getClassName())) {
				return next;
			}
		}
		return null;
	}

	static ContactsListActivity waitForRows(final ContactsListActivity list, final int rows) throws Exception {
		// Rows load asynchronously, so the count is awaited before any row is read.
		StartRun.waitFor("the department's rows", () -> ((ListView) list.findViewById(R.id.contacts_list)).getCount() == rows);
		return list;
	}

	static String row(Activity list, int i) {
		// Uses the item's string form, which is the row text the tests compare, such as "North (1)
		// >" or "✓ Chen Jie".
		return String.valueOf(((ListView) list.findViewById(R.id.contacts_list)).getAdapter().getItem(i));
	}

	/** Clicks a row of a department's list; a sub-department opens its list, which is returned */
	static ContactsListActivity clickRow(ContactsListActivity list, int i) {
		((ListView) list.findViewById(R.id.contacts_list)).performItemClick(null, i, 0);
		return openedList(list);
	}

	/** The sub-list closes: its result goes back to the page that opened it */
	static void back(Activity parent, Activity sub) {
		// Finishing alone does not deliver the result here. The sub-screen's code and intent are
		// passed to the parent by hand, keyed by the intent that opened the sub-screen.
		sub.finish();
		shadowOf(parent).receiveResult(sub.getIntent(), shadowOf(sub).getResultCode(), shadowOf(sub).getResultIntent());
	}

	static int found(Activity picker, String text) {
		((EditText) picker.findViewById(R.id.contact_search_input)).setText(text);
		// Runs queued main-looper work so the search result is in the list before it is read.
		ShadowLooper.idleMainLooper();
		ListView list = (ListView) picker.findViewById(R.id.contact_search_list);
		// A hidden result list counts as no hits, so an empty text gives 0 whatever the adapter
		// still holds.
		return list.getVisibility() == View.VISIBLE ? list.getAdapter().getCount() : 0;
	}

	@Test
	public void treeShowsTopLevelMyDepartmentAndMembersAndSearchFindsByNameAndLetters() throws Exception {
		StartGroupChatActivity picker = open(new Intent(RuntimeEnvironment.getApplication(), StartGroupChatActivity.class)
				.putExtra("type", "contactFre"));
		ExpandableListView tree = (ExpandableListView) picker.findViewById(R.id.mobark_content_list);
		// Row 0 of group 0 is Head office, carrying contact id g1.
		assertEquals("Head office", children(tree, 0).get(0).displayname);
		assertEquals("g1", children(tree, 0).get(0).contactid);
		assertEquals(2, children(tree, 1).size());
		// Group 1 has two children, and Sales is the second.
		assertEquals("Sales", children(tree, 1).get(1).displayname);

		ContactsListActivity sales = waitForRows(clickChild(picker, 1, 1), 2);
		// A sub-department row shows its member count and an arrow.
		assertEquals("North (1) >", row(sales, 0));
		assertEquals("Chen Jie", row(sales, 1));
		ContactsListActivity mine = waitForRows(clickChild(picker, 0, 0), 2);
		assertEquals("Zhang Wei", row(mine, 0));

		// "li" matches two names, and "LY" finds one person by letters.
		assertEquals(2, found(picker, "li"));
		assertEquals(1, found(picker, "LY"));
		assertEquals(0, found(picker, "nobody"));
		assertEquals(0, found(picker, ""));
	}

	@Test
	public void picksAcrossDepartmentsAreSeenRemovedAndCappedAtTheMaximum() throws Exception {
		StartGroupChatActivity picker = open(new Intent(RuntimeEnvironment.getApplication(), StartGroupChatActivity.class)
				.putExtra("type", "personal").putExtra(BaseContactActivity.EXTRA_MAX_SELECT, 2));
		ContactsListActivity sales = waitForRows(clickChild(picker, 1, 1), 2);
		clickRow(sales, 1);
		assertEquals("✓ Chen Jie", row(sales, 1));
		// Row 0 of Sales is the sub-department North, whose single member is picked next.
		ContactsListActivity north = waitForRows(clickRow(sales, 0), 1);
		clickRow(north, 0);
		// Results go back innermost first: North to Sales, then Sales to the picker.
		back(sales, north);
		back(picker, sales);
		ContactsListActivity office = waitForRows(clickChild(picker, 1, 0), 2);
		clickRow(office, 1);
		// No check mark appears because the maximum of two picks was already reached.
		assertEquals("Li Na", row(office, 1));
		back(picker, office);
		TextView bar = (TextView) picker.findViewById(R.id.contact_select_bar);
		assertEquals("Picked: Chen Jie, Liu Yang", bar.getText().toString());

		bar.performClick();
		Intent open = started(picker, GroupSelectPersonActivity.class);
		GroupSelectPersonActivity picks = Robolectric.buildActivity(GroupSelectPersonActivity.class, open).setup().get();
		RecyclerView list = (RecyclerView) picks.findViewById(R.id.group_chat_select_list);
		// The RecyclerView must be measured and laid out before findViewHolderForAdapterPosition
		// can return a holder.
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		assertEquals(2, list.getAdapter().getItemCount());
		// The right-hand control of row 0 removes Chen Jie from the picks.
		list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.forward_item_right).performClick();
		picks.finish();
		shadowOf(picker).receiveResult(open, Activity.RESULT_OK, shadowOf(picks).getResultIntent());
		assertEquals("Picked: Liu Yang", bar.getText().toString());

		picker.findViewById(R.id.mobark_righttitle).performClick();
		assertTrue(picker.isFinishing());
		// Confirming returns the remaining picks in the result intent under RESULT_SELECT_LIST.
		ArrayList<EnterDetailInfo> chosen = (ArrayList<EnterDetailInfo>) shadowOf(picker).getResultIntent()
				.getSerializableExtra(BaseContactActivity.RESULT_SELECT_LIST);
		assertEquals(1, chosen.size());
		assertEquals("1004", chosen.get(0).im_account);
	}

	/** Message notifications -> Special attention -> "+": the picker, as the screen opens it */
	private static StartGroupChatActivity specialAttentionPicker(SpecialAttentionActivity a) throws Exception {
		a.findViewById(R.id.mobark_img_third).performClick();
		return open(StartRun.received(started(a, StartGroupChatActivity.class)));
	}

	@Test
	public void specialAttentionPicksShowTheirDepartmentsAtOnceAndArePickedWhenThePickerOpensAgain() throws Exception {
		NotificationRemindActivity remind = MoreSettingsTest.loadedRemind();
		remind.findViewById(R.id.person_rl).performClick();
		Intent open = started(remind, SpecialAttentionActivity.class);
		SpecialAttentionActivity a = Robolectric.buildActivity(SpecialAttentionActivity.class, open).setup().get();
		StartGroupChatActivity picker = specialAttentionPicker(a);
		ContactsListActivity sales = waitForRows(clickChild(picker, 1, 1), 2);
		clickRow(sales, 1);
		clickRow(waitForRows(clickRow(sales, 0), 1), 0);
		picker.findViewById(R.id.mobark_righttitle).performClick();
		// Each pick shows its department as soon as the picker's result arrives: Sales for the
		// first, North for the second.
		shadowOf(a).receiveResult(picker.getIntent(), Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		ListView list = (ListView) a.findViewById(R.id.attention_list);
		assertEquals("Sales", ((ConcermedUser) list.getAdapter().getItem(0)).getDepname());
		assertEquals("North", ((ConcermedUser) list.getAdapter().getItem(1)).getDepname());
		a.finish();
		shadowOf(remind).receiveResult(open, Activity.RESULT_OK, shadowOf(a).getResultIntent());
		// Handing the attention screen's result to the notification screen saves the picks. The
		// wait polls the backend until two users are stored.
		StartRun.waitFor("both saved", () -> run.backend.settings().disturbOf("zhangwei").getAsJsonArray("users").size() == 2);

		// the screen opened again, from the server's reply
		remind = MoreSettingsTest.loadedRemind();
		remind.findViewById(R.id.person_rl).performClick();
		open = started(remind, SpecialAttentionActivity.class);
		a = Robolectric.buildActivity(SpecialAttentionActivity.class, open).setup().get();
		picker = specialAttentionPicker(a);
		sales = waitForRows(clickChild(picker, 1, 1), 2);
		// Chen Jie is already picked when the picker opens again.
		assertEquals("✓ Chen Jie", row(sales, 1));
		// OK with the same people: not saved twice
		picker.findViewById(R.id.mobark_righttitle).performClick();
		shadowOf(a).receiveResult(picker.getIntent(), Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		a.finish();
		shadowOf(remind).receiveResult(open, Activity.RESULT_OK, shadowOf(a).getResultIntent());
		// Waits for outstanding requests to end, so a second save, had one been sent, would
		// already be counted.
		StartRun.requestsEnded();
		assertEquals(2, run.backend.settings().disturbOf("zhangwei").getAsJsonArray("users").size());
	}
}
