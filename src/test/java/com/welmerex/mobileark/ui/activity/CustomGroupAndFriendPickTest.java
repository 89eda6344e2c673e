/*
 * Uses ContactRun to sign in to contacts, and StartGroupChatActivityTest's helpers to open
 * screens, read rows and go back. The first test creates a custom group with two members through
 * ContactFrameworkManager. Then, as an account allowed custom groups, it walks the picker into
 * that group, picks a member and checks the pick reaches the picker's bar. It then opens the
 * friends screen for another account and checks the pick lands in StartGroupChatActivity's static
 * selection. The second test checks that the picker's tree offers no custom-group entry to an
 * account not allowed them.
 */
package com.welmerex.mobileark.ui.activity;

import static com.welmerex.mobileark.ui.activity.StartGroupChatActivityTest.back;
import static com.welmerex.mobileark.ui.activity.StartGroupChatActivityTest.open;
import static com.welmerex.mobileark.ui.activity.StartGroupChatActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.gzgas.mobileark.R;
import com.welmerex.mobileark.ContactRun;
import com.welmerex.mobileark.StartRun;
import com.welmerex.mobileark.manager.OrgLinearBean;
import com.welmerex.mobileark.ui.widget.ContactFrameworkManager;
import com.welmerex.mos.contact.model.EnterDetailInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.function.Consumer;

/**
 * The picker's custom groups and friends after the contact sign-in: the user's custom group (made on
 * the contact service) lists its members to pick; the friends list (the stand-in's data: zhangwei and
 * lina are friends) picks a friend.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomGroupAndFriendPickTest {

	@Rule
	public final ContactRun run = new ContactRun(true);

	/**
	 * Hands the request a main-looper Handler and waits until a message arrives. Message.obtain
	 * keeps a copy because the looper recycles the original once handleMessage returns.
	 */
	private static Message call(ContactFrameworkManager manager, String what, Consumer<Handler> request)
			throws Exception {
		final Message[] reply = { null };
		request.accept(new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				reply[0] = Message.obtain(msg);
			}
		});
		StartRun.waitFor(what, () -> reply[0] != null);
		return reply[0];
	}

	/** The screen the last tap started (the next started activity), with its rows loaded */
	private static <T extends Activity> T opened(Activity from, Class<T> screen, int rows) throws Exception {
		Intent next = shadowOf(from).getNextStartedActivity();
		// A null intent fails this class-name check instead of throwing. The screen is then built
		// from the intent, and the wait lasts until its list has the given row count.
		assertEquals(screen.getName(), next == null ? null : next.getComponent().getClassName());
		final T a = Robolectric.buildActivity(screen, next).setup().get();
		StartRun.waitFor(screen.getSimpleName() + "'s rows", () -> ((ListView) a.findViewById(R.id.contacts_list)).getCount() == rows);
		return a;
	}

	@Test
	public void customGroupMembersAndFriendsArePicked() throws Exception {
		final ContactFrameworkManager manager = ContactFrameworkManager.getContactInstance();
		// The reply's obj carries the new group's id, which the member call then uses.
		final String group = (String) call(manager, "the custom group", h -> manager.customGroupsAdd(h, "zhangwei", "Project", "1")).obj;
		final ArrayList<EnterDetailInfo> members = new ArrayList<EnterDetailInfo>();
		// The two members are looked up by IM account and added to the group just made.
		members.add(manager.getMemberByIMAccount("1003"));
		members.add(manager.getMemberByIMAccount("1004"));
		assertEquals(1131, call(manager, "its members", h -> manager.customGroupsMemberHandle("zhangwei", members, h, group, "1")).what);

		// lina's entry allows custom groups: the login reply says so
		StartRun.loginAs("lina", "ln-pass");
		StartGroupChatActivity picker = open(new Intent(RuntimeEnvironment.getApplication(), StartGroupChatActivity.class)
				.putExtra("type", "personal"));
		shadowOf(picker).clearNextStartedActivities(); // the screens started before the tap
		ExpandableListView tree = (ExpandableListView) picker.findViewById(R.id.mobark_content_list);
		// Group 0 of the tree is tapped, and for this account it opens the custom-group list.
		tree.performItemClick(null, tree.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(0)), 0);
		CustomGroupSeleteActivity groups = opened(picker, CustomGroupSeleteActivity.class, 1);
		// The group row shows its name, member count and an arrow.
		assertEquals("Project (2) >", row(groups, 0));
		((ListView) groups.findViewById(R.id.contacts_list)).performItemClick(null, 0, 0);
		// Tapping the group opens a second CustomGroupSeleteActivity listing the group's two
		// members.
		CustomGroupSeleteActivity project = opened(groups, CustomGroupSeleteActivity.class, 2);
		((ListView) project.findViewById(R.id.contacts_list)).performItemClick(null, 0, 0);
		assertEquals("✓ Chen Jie", row(project, 0));
		// Going back from each screen in turn carries the pick up to the picker's selection bar.
		back(groups, project);
		back(picker, groups);
		assertEquals("Picked: Chen Jie", ((TextView) picker.findViewById(R.id.contact_select_bar)).getText().toString());

		StartRun.loginAs("zhangwei", "zw2024");
		// The static selection is reset, so the friend picked next is the only entry.
		StartGroupChatActivity.groupChatSelectPerson = new ArrayList<EnterDetailInfo>();
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		// The friends screen is started for a result from a plain caller activity, and opened()
		// reads that intent off the caller.
		caller.startActivityForResult(new Intent(caller, GroupChatFriendActivity.class).putExtra("type", "personal"), 1);
		GroupChatFriendActivity friends = opened(caller, GroupChatFriendActivity.class, 1);
		((ListView) friends.findViewById(R.id.contacts_list)).performItemClick(null, 0, 0);
		assertEquals("✓ Li Na", row(friends, 0));
		// The friend lands in the static selection, identified by IM account.
		assertEquals("1002", StartGroupChatActivity.groupChatSelectPerson.get(0).im_account);
	}

	@Test
	public void aUserWhoseEntryDoesNotAllowCustomGroupsIsNotOfferedThem() throws Exception {
		StartGroupChatActivity picker = open(new Intent(RuntimeEnvironment.getApplication(), StartGroupChatActivity.class)
				.putExtra("type", "personal"));
		ExpandableListView tree = (ExpandableListView) picker.findViewById(R.id.mobark_content_list);
		// Every top-level group of the tree is checked, so a custom-group entry in any position
		// would fail.
		for (int i = 0; i < tree.getExpandableListAdapter().getGroupCount(); i++) {
			assertNotEquals(picker.getString(R.string.contact_customcommongroup),
					((OrgLinearBean) tree.getExpandableListAdapter().getGroup(i)).name);
		}
	}
}
