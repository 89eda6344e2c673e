/*
 * Checks the contacts page, which is added straight onto the main screen of the ContactRun rule
 * and waits for the organisation's top level from the contact service. The helper page() returns
 * the tree once group 0 has its two departments. firstDepartment() taps the first of them and
 * returns the intent the tap started. The tests follow that intent into the department's member
 * list, either by tapping a member row or by searching for a name, and into the member's info
 * screen. The last test also checks that opening a found member leaves the static group chat
 * selection unchanged.
 */
package com.welmerex.mobileark.ui.fragment.contact;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.gzgas.mobileark.R;
import com.welmerex.mobileark.ContactRun;
import com.welmerex.mobileark.StartRun;
import com.welmerex.mobileark.manager.OrgLinearBean;
import com.welmerex.mobileark.manager.OrgLinearChildBean;
import com.welmerex.mobileark.ui.activity.ContactsListActivity;
import com.welmerex.mobileark.ui.activity.PersonalInfoActivity;
import com.welmerex.mobileark.ui.activity.StartGroupChatActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The contacts page (licensed: started directly after login as the main screen would show it): the
 * organisation's top level from the contact service of the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsFragmentTest {

	/**
	 * Provides run.main, the main activity after login, into which the page is placed.
	 */
	@Rule
	public final ContactRun run = new ContactRun(true);

	/** The contacts page placed as the main screen would, once the organisation's top level came */
	private ExpandableListView page() throws Exception {
		ContactsFragment page = new ContactsFragment();
		// commitNow makes the fragment's view available at once for the cast below.
		run.main.getSupportFragmentManager().beginTransaction().add(R.id.main_content, page, "contact").commitNow();
		final ExpandableListView tree = (ExpandableListView) page.getView();
		// Polls until group 0, the organisation, holds its two departments.
		StartRun.waitFor("the top level", () -> ((OrgLinearBean) tree.getExpandableListAdapter().getGroup(0)).childList.size() == 2);
		return tree;
	}

	/** Taps the top level's first department; the screen the page started */
	private static Intent firstDepartment(ExpandableListView tree) {
		// The packed position of group 0, child 0 is turned into a flat list position, because
		// performItemClick takes a flat position.
		tree.performItemClick(null, tree.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
		// The intent is read from the application's shadow, since the page starts the screen from
		// its context and not from a shadowed activity.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void listsTheOrganisationsTopLevel() throws Exception {
		final ExpandableListView tree = page();
		// Group 0 is the organisation; its children are Head office and then Sales, in the
		// service's order.
		assertEquals("Welmerex", ((OrgLinearBean) tree.getExpandableListAdapter().getGroup(0)).name);
		assertEquals("Head office", ((OrgLinearChildBean) tree.getExpandableListAdapter().getChild(0, 0)).displayname);
		assertEquals("Sales", ((OrgLinearChildBean) tree.getExpandableListAdapter().getChild(0, 1)).displayname);

		Intent open = firstDepartment(tree);
		assertEquals(ContactsListActivity.class.getName(), open.getComponent().getClassName());
		// The department itself travels as the serializable extra "group_item"; the first
		// department's contactid is g1.
		assertEquals("g1", ((OrgLinearChildBean) open.getSerializableExtra("group_item")).contactid);
	}

	@Test
	public void aMemberOfADepartmentOpensTheMembersInfo() throws Exception {
		ExpandableListView tree = page();
		Intent open = firstDepartment(tree);
		// The list screen is built from the intent the tap produced, as the system would start it.
		final ContactsListActivity office = Robolectric.buildActivity(ContactsListActivity.class, open).setup().get();
		final ListView rows = (ListView) office.findViewById(R.id.contacts_list);
		// Head office has two members; row 1 is Li Na.
		StartRun.waitFor("the department's members", () -> rows.getCount() == 2);
		rows.performItemClick(null, 1, 0);
		// Read from the list screen's shadow, since it is this activity that starts the info
		// screen.
		Intent info = shadowOf(office).getNextStartedActivity();
		assertEquals(PersonalInfoActivity.class.getName(), info.getComponent().getClassName());
		PersonalInfoActivity lina = Robolectric.buildActivity(PersonalInfoActivity.class, info).setup().get();
		assertEquals("Li Na", ((TextView) lina.findViewById(R.id.personal_name)).getText().toString());
		// The info screen shows the department taken from the member's record, here Head office.
		assertEquals("Head office", ((TextView) lina.findViewById(R.id.personal_department)).getText().toString());
	}

	@Test
	public void aMemberFoundInADepartmentOpensTheMembersInfoUnpicked() throws Exception {
		ContactsListActivity office = Robolectric.buildActivity(ContactsListActivity.class, firstDepartment(page())).setup().get();
		// The static selection size is the baseline, so the check holds whatever earlier tests
		// left in the list.
		int picked = StartGroupChatActivity.groupChatSelectPerson.size();
		((EditText) office.findViewById(R.id.contact_search_input)).setText("Li Na");
		final ListView found = (ListView) office.findViewById(R.id.contact_search_list);
		// The search list becomes visible only once results arrive, so visibility is what the poll
		// waits on.
		StartRun.waitFor("Li Na found", () -> found.getVisibility() == View.VISIBLE);
		found.performItemClick(null, 0, 0);
		// A fresh StartRun is used here only for its next(), which returns the screen the tap
		// started.
		PersonalInfoActivity lina = new StartRun(false).next(PersonalInfoActivity.class);
		assertEquals("Li Na", ((TextView) lina.findViewById(R.id.personal_name)).getText().toString());
		// Opening a member from search must not add that member to the group chat selection.
		assertEquals(picked, StartGroupChatActivity.groupChatSelectPerson.size());
	}
}
