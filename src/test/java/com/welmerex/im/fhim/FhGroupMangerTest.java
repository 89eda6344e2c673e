/*
 * Runs group operations of `ImCoreHelperManger` against the IM server provided by the `ImStand`
 * rule, after logging in. Each call reports status codes to a main-looper handler that collects
 * `msg.what`. The tests wait with `StartRun.waitFor` until the expected code or stored row
 * appears, then compare the local store (`YuntxMsgManger`) and the server's group data. Group ids
 * "g1", "g2" follow creation order in each test.
 */
package com.welmerex.im.fhim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.welmerex.im.imbase.ImCoreHelperManger;
import com.welmerex.im.imbase.ImStand;
import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.im.iminfo.YuntxGroupPersionInfo;
import com.welmerex.mobileark.StartRun;
import com.welmerex.util.IMUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Group lists and members against the stand-in's IM server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FhGroupMangerTest {

	@Rule
	public final ImStand stand = new ImStand();
	private final List<Integer> results = new ArrayList<Integer>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Only `what` is kept; tests count entries or look for specific codes.
			results.add(msg.what);
		}
	};

	private void createGroup(final String name, String... members) throws Exception {
		// Entries are counted before the call, so the wait ends on the first new result and that
		// entry must be 10016.
		final int before = results.size();
		// The member array is passed in both member positions of the call.
		ImCoreHelperManger.getInstance().doCreateGroup(false, name, "", 1, 0, false, 0, members, handler, members);
		StartRun.waitFor("group " + name, () -> results.size() > before);
		assertEquals(10016, (int) results.get(before));
	}

	private YuntxMsgManger store() {
		return YuntxMsgManger.getInstance(RuntimeEnvironment.getApplication());
	}

	private void refreshGroups() throws Exception {
		final int before = results.size();
		ImCoreHelperManger.getInstance().getAllGroup(handler, "");
		StartRun.waitFor("group list", () -> results.size() > before);
		// The first new entry after asking for all groups must be 10013.
		assertEquals(10013, (int) results.get(before));
	}

	@Test
	public void groupListFetchesTheFirstServerGroupMissingHere() throws Exception {
		stand.login("zhangwei");
		createGroup("First", "1002");
		createGroup("Second", "1002");
		// Removes both local copies so the refresh must fetch them back from the server.
		store().deleteGroup("g1", 0, null);
		store().deleteGroup("g2", 0, null);
		StartRun.waitFor("local copies gone", () -> store().getGroupByGroupId("g2") == null);

		refreshGroups();
		StartRun.waitFor("the second group", () -> store().getGroupByGroupId("g2") != null);
		StartRun.waitFor("the first group", () -> store().getGroupByGroupId("g1") != null);
		assertEquals("First", store().getGroupByGroupId("g1").getName());
	}

	@Test
	public void addedMembersReachTheServerAsGiven() throws Exception {
		stand.login("zhangwei");
		createGroup("Team", "1002");
		ImCoreHelperManger.getInstance().addGroupMember("g1", "", 0, new String[] { "1003" }, handler, handler);
		// On the server, group 1 is the first group created. The added member is appended after
		// the existing list.
		StartRun.waitFor("1003 added", () -> stand.backend.im().group(1).get("members").toString().contains("1003"));
		// 1001, which sends messages in the last test, sits after the first member and before the
		// added one.
		assertEquals("[1002,1001,1003]", stand.backend.im().group(1).get("members").toString());
		// The local row's count reaches 3, one per member in the server list.
		StartRun.waitFor("count 3", () -> store().getGroupByGroupId("g1").getCount() == 3);
		assertNotNull(store().getGroupPersionList("g1"));
	}

	@Test
	public void membersAddedAtOnceAreEachStoredInTheGroup() throws Exception {
		stand.login("zhangwei");
		createGroup("Team", "1002");
		ImCoreHelperManger.getInstance().addGroupMember("g1", "", 0, new String[] { "1003", "1004" }, handler, handler);
		// 9: the group's tip stored, after its members
		StartRun.waitFor("the added members' tip", () -> results.contains(9));
		List<String> stored = new ArrayList<String>();
		for (YuntxGroupPersionInfo member : store().getGroupPersionList("g1")) {
			stored.add(member.getImaccount());
		}
		assertTrue(stored.toString(), stored.contains("1003") && stored.contains("1004"));
	}

	@Test
	public void renamedDiscussionKeepsItsNameWhenTheOwnerWritesInIt() throws Exception {
		stand.login("zhangwei");
		final int before = results.size();
		// a discussion without a name, as starting a chat with several people makes it
		String[] members = { "1002", "1003" };
		ImCoreHelperManger.getInstance().doCreateGroup(true, "", "", 1, 0, true, 0, members, handler, members);
		StartRun.waitFor("discussion", () -> results.size() > before && store().getGroupByGroupId("g1") != null);
		// The current local group object for "g1" is passed along with the new name.
		ImCoreHelperManger.getInstance().changeGroupName(RuntimeEnvironment.getApplication(), "g1", "Project",
				IMUtil.getIMGroupByIMGroupId(RuntimeEnvironment.getApplication(), "g1"), handler);
		StartRun.waitFor("renamed", () -> results.contains(10007));

		ImCoreHelperManger.getInstance().sendMessage_Txt("1001", "g1", "hello all", "", 0);
		// Waits until the message stored for "g1" reaches the sent-success state, so the rename is
		// tested after the owner's message has gone out.
		StartRun.waitFor("message sent", () -> store().getMessages("g1", true, 0).stream()
				.anyMatch(m -> m.getMessagestate() == YuntxBaseMsg.ECMESSAGESTATE_SENDSUCCESS));
		// the group screen refreshes the group from the server (10018: its members stored, after its row)
		ImCoreHelperManger.getInstance().getGroupDetail("g1", handler, "g1");
		StartRun.waitFor("group refreshed", () -> results.contains(10018));
		// After the server refresh, the group still carries the name it was renamed to.
		assertEquals("Project", store().getGroupByGroupId("g1").getName());
	}
}
