/*
 * Exercises the ExmobiBridgeAbilities calls for group chats against the backend's IM side. Each
 * test logs an account in through im() and calls a bridge ability with a listener that does
 * nothing. It then uses pick to drive the StartGroupChatActivity that the ability opens: wait for
 * the tree, search each text, and pick the single hit. Results are read from backend group 1
 * through members() and from YuntxMsgManger's local groups. logout runs after every test, so one
 * test's IM login does not carry into the next through the shared ImCoreHelperManger instance.
 */
package com.welmerex.mobileark.ui.activity;

import static com.welmerex.mobileark.ui.activity.StartGroupChatActivityTest.found;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.DataSetObserver;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.gzgas.mobileark.R;
import com.welmerex.im.imbase.ImCoreHelperManger;
import com.welmerex.im.imbase.ImStand;
import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.iminfo.YuntxGroupInfo;
import com.welmerex.mobileark.ContactRun;
import com.welmerex.mobileark.StartRun;
import com.welmerex.mobileark.ui.activity.contact.BaseContactActivity;
import com.welmerex.mobileark.localability.ExmobiBridgeAbilities;
import com.welmerex.mobileark.ui.activity.im.IMGroupInfoActivity;
import com.welmerex.mobileark.ui.activity.im.IMTransferManagerActivity;
import com.welmerex.mobileark.ui.activity.im.MessageChatActivity;
import com.welmerex.mobileark.ui.adapter.im.TransferManageAdapter;
import com.welmerex.mos.contact.model.EnterDetailInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Group chats a gaea page asks for through the bridge: after the contact sign-in and the IM login,
 * the picker it opens makes the group chat or adds to one; the owner hands the group over.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupChatFromBridgeTest {

	@Rule
	public final ContactRun run = new ContactRun(true);
	/**
	 * Ignores every callback. The tests check the effects in the backend and on screen instead.
	 */
	private final ExmobiBridgeAbilities.AbilityListener listener = (id, ok, result) -> {
	};

	/**
	 * Each call builds a new ImStand tied to this run's backend, so every login in a test goes to
	 * the same server state.
	 */
	private ImStand im() {
		ImStand im = new ImStand();
		im.backend = run.backend;
		return im;
	}

	@After
	public void logout() {
		ImCoreHelperManger.getInstance().imLogout();
	}

	/** The picker the bridge opened, its tree come, the people found by these texts picked */
	private StartGroupChatActivity pick(String... people) throws Exception {
		// Uses the next StartGroupChatActivity the app started, because the bridge launches it
		// rather than the test.
		return pick(new StartRun(false).next(StartGroupChatActivity.class), people);
	}

	private StartGroupChatActivity pick(StartGroupChatActivity picker, String... people) throws Exception {
		ExpandableListView tree = (ExpandableListView) picker.findViewById(R.id.mobark_content_list);
		// Waits for the organisation tree so that each search runs on a picker that has loaded.
		StartRun.waitFor("the organisation tree", () -> tree.getExpandableListAdapter() != null);
		for (String text : people) {
			// Each text must match exactly one person, since the loop always clicks row 0 of the
			// results.
			assertEquals(1, found(picker, text));
			((ListView) picker.findViewById(R.id.contact_search_list)).performItemClick(null, 0, 0);
		}
		return picker;
	}

	private String members() {
		// Reads the members array of backend group 1 as JSON text, so comparisons also check its
		// order.
		return run.backend.im().group(1).get("members").toString();
	}

	@Test
	public void bridgePickersMakeAndGrowGroupChatAndOwnerHandsItOver() throws Exception {
		im().login("zhangwei");
		ExmobiBridgeAbilities.createGroupChat(1, null, listener);
		pick("Li Na", "Chen Jie").findViewById(R.id.mobark_righttitle).performClick();
		MessageChatActivity chat = new StartRun(false).next(MessageChatActivity.class);
		// The picked accounts come first and the logged-in account 1001 comes last. The chat name
		// instead starts with Zhang Wei.
		assertEquals("[1002,1003,1001]", members());
		assertEquals("Zhang Wei, Li Na, Chen Jie", chat.getIntent().getStringExtra("chatname"));
		ListView rows = (ListView) chat.findViewById(R.id.im_chat_list);
		// Two notice rows are awaited, but only the first, the creation notice, is checked.
		StartRun.waitFor("the group's notices", () -> rows.getAdapter().getCount() == 2);
		assertEquals("Zhang Wei created the group", ((TextView) rows.getAdapter().getView(0, null, rows)).getText());

		ExmobiBridgeAbilities.inviteJoinGroupChat(2, new JSONObject().put("groupid", "g1"), listener);
		// Li Na is already a member, so this pick must not add her a second time.
		pick("LY", "Li Na").findViewById(R.id.mobark_righttitle).performClick();
		StartRun.waitFor("Liu Yang added", () -> members().contains("1004"));
		// Only 1004 is appended, and the earlier order is kept.
		assertEquals("[1002,1003,1001,1004]", members());
		// The local group record is updated separately from the server, so its count of four is
		// awaited on its own.
		StartRun.waitFor("four counted", () -> YuntxMsgManger.getInstance(chat).getGroupByGroupId("g1").getCount() == 4);

		chat.findViewById(R.id.mobark_righttitle).performClick();
		ActivityController<IMGroupInfoActivity> screen = Robolectric.buildActivity(IMGroupInfoActivity.class,
				shadowOf(chat).getNextStartedActivity()).create();
		IMGroupInfoActivity info = screen.get();
		// its fetch of the group answers whichever screen asked last: the transfer screen asks after it came
		final int[] loads = { 0 };
		((ListView) info.findViewById(R.id.im_group_members)).getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				loads[0]++;
			}
		});
		// The remaining lifecycle steps run now, with the observer in place.
		screen.start().postCreate(null).resume().visible();
		StartRun.waitFor("the group fetched", () -> loads[0] > 0);
		assertEquals(4, ((ListView) info.findViewById(R.id.im_group_members)).getCount());
		info.findViewById(R.id.im_group_transfer).performClick();
		Intent open = shadowOf(info).getNextStartedActivityForResult().intent;
		IMTransferManagerActivity transfer = Robolectric.buildActivity(IMTransferManagerActivity.class, open).setup().get();
		ListView list = (ListView) transfer.findViewById(R.id.select_list);
		// The owner is left out, so three of the four members are listed.
		StartRun.waitFor("the other three", () -> list.getAdapter() != null && list.getCount() == 3);
		// Rows have no fixed order, so the loop scans for the row whose account is 1002 and clicks
		// it.
		for (int i = 0; i < 3; i++) {
			if ("1002".equals(((TransferManageAdapter) list.getAdapter()).getPosition(i).info.im_account)) {
				list.performItemClick(null, i, 0);
			}
		}
		transfer.findViewById(R.id.mobark_img_third).performClick();
		// Delivers the transfer screen's result to the info screen by hand, keyed by the intent
		// that opened it.
		shadowOf(info).receiveResult(open, Activity.RESULT_OK, shadowOf(transfer).getResultIntent());
		// Both the server's creator and the local owner must change to 1002 before the other
		// accounts are checked.
		StartRun.waitFor("Li Na owns it", () -> run.backend.im().group(1).get("creator").getAsInt() == 1002
				&& "1002".equals(YuntxMsgManger.getInstance(chat).getGroupByGroupId("g1").getOwner()));

		// Logs in as each other member in turn. Each one's local list must hold g1 with the same
		// name and Li Na as owner. get(0) assumes g1 is their only group.
		for (String account : new String[] { "lina", "chenjie", "liuyang" }) {
			im().login(account);
			StartRun.waitFor(account + "'s group", () -> YuntxMsgManger.getInstance(chat).getGroupByGroupId("g1") != null);
			YuntxGroupInfo group = YuntxMsgManger.getInstance(chat).getGroupList().get(0);
			assertEquals("Zhang Wei, Li Na, Chen Jie", group.getName());
			assertEquals("1002", group.getOwner());
		}
	}

	@Test
	public void pickerAScreenWaitsOnHandsThePicksBackWithoutAddingThem() throws Exception {
		im().login("zhangwei");
		ExmobiBridgeAbilities.createGroupChat(1, null, listener);
		pick("Li Na").findViewById(R.id.mobark_righttitle).performClick();
		new StartRun(false).next(MessageChatActivity.class);

		Intent add = new Intent(RuntimeEnvironment.getApplication(), StartGroupChatActivity.class)
				.putExtra("type", "imgrouppersonal").putExtra("groupid", "g1");
		StartGroupChatActivity picker = Robolectric.buildActivity(StartGroupChatActivity.class, add).setup().get();
		// With a calling activity set, the picker acts as a screen whose caller waits for its
		// result. It hands the picks back in the result intent instead of inviting them.
		shadowOf(picker).setCallingActivity(new ComponentName(picker, IMGroupInfoActivity.class));
		pick(picker, "LY").findViewById(R.id.mobark_righttitle).performClick();
		List<EnterDetailInfo> back = (List<EnterDetailInfo>) shadowOf(picker).getResultIntent()
				.getSerializableExtra(BaseContactActivity.RESULT_SELECT_LIST);
		// Liu Yang, 1004, comes back as the pick.
		assertEquals("1004", back.get(0).im_account);

		// the IM requests go out one after another: a later invite's answer follows any earlier add
		ExmobiBridgeAbilities.inviteJoinGroupChat(2, new JSONObject().put("groupid", "g1"), listener);
		pick("Chen Jie").findViewById(R.id.mobark_righttitle).performClick();
		StartRun.waitFor("Chen Jie added", () -> members().contains("1003"));
		// No 1004 appears: the earlier pick was only handed back. Chen Jie's 1003 is appended
		// after the existing members.
		assertEquals("[1002,1001,1003]", members());
	}

	@Test
	public void groupChatTheServerRefusesIsToldAndNotOpened() throws Exception {
		im().login("zhangwei");
		// Ending the logged-in account's session makes the server refuse the group creation that
		// follows.
		run.backend.im().endSession(1001);
		ExmobiBridgeAbilities.createGroupChat(1, null, listener);
		pick("Li Na").findViewById(R.id.mobark_righttitle).performClick();
		Application app = RuntimeEnvironment.getApplication();
		// The wait ends only when the latest toast is the im_group_failed text.
		StartRun.waitFor("the failure told", () -> app.getString(R.string.im_group_failed).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(run.backend.im().group(1));
		// Drains every started activity and checks that none of them is the chat screen.
		for (Intent it; (it = shadowOf(app).getNextStartedActivity()) != null;) {
			assertNotEquals(MessageChatActivity.class.getName(), it.getComponent().getClassName());
		}
	}
}
