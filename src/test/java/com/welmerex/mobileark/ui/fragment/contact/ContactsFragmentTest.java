package com.welmerex.mobileark.ui.fragment.contact;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ExpandableListView;

import com.gzgas.mobileark.R;
import com.welmerex.mobileark.ContactRun;
import com.welmerex.mobileark.StartRun;
import com.welmerex.mobileark.manager.OrgLinearBean;
import com.welmerex.mobileark.manager.OrgLinearChildBean;
import com.welmerex.mobileark.ui.activity.ContactsListActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The contacts page (licensed: started directly after login as the main screen would show it): the
 * organisation's top level from the contact service of the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsFragmentTest {

	@Rule
	public final ContactRun run = new ContactRun(true);

	@Test
	public void listsTheOrganisationsTopLevel() throws Exception {
		ContactsFragment page = new ContactsFragment();
		run.main.getSupportFragmentManager().beginTransaction().add(R.id.main_content, page, "contact").commitNow();
		final ExpandableListView tree = (ExpandableListView) page.getView();
		StartRun.waitFor("the top level", () -> ((OrgLinearBean) tree.getExpandableListAdapter().getGroup(0)).childList.size() == 2);
		assertEquals("Welmerex", ((OrgLinearBean) tree.getExpandableListAdapter().getGroup(0)).name);
		assertEquals("Head office", ((OrgLinearChildBean) tree.getExpandableListAdapter().getChild(0, 0)).displayname);
		assertEquals("Sales", ((OrgLinearChildBean) tree.getExpandableListAdapter().getChild(0, 1)).displayname);

		tree.performItemClick(null, tree.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ContactsListActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("g1", ((OrgLinearChildBean) open.getSerializableExtra("group_item")).contactid);
	}
}
