/*
 * Takes one group through its owner's actions. IM account 1001 creates a group with 1002 and 1003,
 * opens its chat and then the info screen from the title bar. It renames the group, removes and
 * re-adds 1003, hands ownership to 1002 and quits. Each step is checked against the IM server's
 * record of group 1 through group(), polled because replies arrive asynchronously. Finally 1002
 * logs in and must see the group under its new name and owner.
 */
package com.welmerex.mobileark.ui.activity.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.gzgas.mobileark.R;
import com.welmerex.im.imbase.ImCoreHelperManger;
import com.welmerex.im.imbase.ImStand;
import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.iminfo.YuntxGroupPersionInfo;
import com.welmerex.mobileark.StartRun;
import com.welmerex.mobileark.ui.activity.StartGroupChatActivity;
import com.welmerex.mos.contact.model.EnterDetailInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** A group chat's info screen, opened from the chat, against the stand-in's IM server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IMGroupInfoActivityTest {

	/**
	 * The rule supplies the backend and the IM login used throughout the test.
	 */
	@Rule
	public final ImStand stand = new ImStand();

	/**
	 * Group 1 is the server's record of the only group created here, the one the chat opens as g1.
	 */
	private JsonObject group() {
		return stand.backend.im().group(1);
	}

	/**
	 * Only im_account is set, which is all the add and transfer results below carry.
	 */
	private static EnterDetailInfo member(String account) {
		EnterDetailInfo info = new EnterDetailInfo();
		info.im_account = account;
		return info;
	}

	@Test
	public void ownerRenamesChangesMembersHandsOverAndQuits() throws Exception {
		stand.login("zhangwei");
		final List<Integer> created = new ArrayList<Integer>();
		// The handler collects every message code the creation reports. 10016 is the one the wait
		// takes as done.
		ImCoreHelperManger.getInstance().doCreateGroup(false, "Team", "", 1, 0, false, 0, new String[] { "1002", "1003" },
				new Handler(Looper.getMainLooper()) {
					@Override
					public void handleMessage(Message msg) {
						created.add(msg.what);
					}
				}, null);
		StartRun.waitFor("group created", () -> created.contains(10016));

		Intent open = new Intent(RuntimeEnvironment.getApplication(), MessageChatActivity.class);
		open.putExtra("chatid", "g1");
		open.putExtra("chatname", "Team");
		open.putExtra("isgroup", true);
		MessageChatActivity chat = Robolectric.buildActivity(MessageChatActivity.class, open).setup().get();
		// The right title button starts the info screen, and its recorded intent is replayed to
		// build IMGroupInfoActivity.
		chat.findViewById(R.id.mobark_righttitle).performClick();
		Intent infoIntent = shadowOf(chat).getNextStartedActivity();
		final IMGroupInfoActivity info = Robolectric.buildActivity(IMGroupInfoActivity.class, infoIntent).setup().get();
		final ListView list = (ListView) info.findViewById(R.id.im_group_members);
		// Three members: the creator plus the two invited.
		StartRun.waitFor("three members", () -> list.getAdapter().getCount() == 3);

		((EditText) info.findViewById(R.id.im_group_name)).setText("Team 2");
		info.findViewById(R.id.im_group_rename).performClick();
		StartRun.waitFor("renamed", () -> "Team 2".equals(group().get("name").getAsString()));

		int carol = -1;
		// Row order comes from the local member store, so 1003's position is found there rather
		// than assumed. It stays -1 if 1003 is absent.
		List<YuntxGroupPersionInfo> shown = YuntxMsgManger.getInstance(info).getGroupPersionList("g1");
		for (int i = 0; i < shown.size(); i++) {
			carol = "1003".equals(shown.get(i).getImaccount()) ? i : carol;
		}
		shadowOf(list).performItemClick(carol);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StartRun.waitFor("1003 removed", () -> !group().get("members").toString().contains("1003"));
		StartRun.waitFor("two shown", () -> list.getAdapter().getCount() == 2);

		info.findViewById(R.id.im_group_add).performClick();
		Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals("imgrouppersonal", pick.getStringExtra("type"));
		// The chosen member goes through StartGroupChatActivity's static selection list, not the
		// result intent, so the list is filled before the result is delivered.
		StartGroupChatActivity.groupChatSelectPerson.add(member("1003"));
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent());
		StartRun.waitFor("1003 added", () -> group().get("members").toString().contains("1003"));

		info.findViewById(R.id.im_group_transfer).performClick();
		Intent transfer = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(IMTransferManagerActivity.class.getName(), transfer.getComponent().getClassName());
		// The transfer screen's result names the new owner in the transferManager extra, here
		// 1002.
		shadowOf(info).receiveResult(transfer, Activity.RESULT_OK, new Intent().putExtra("transferManager", member("1002")));
		StartRun.waitFor("lina owns it", () -> group().get("creator").getAsInt() == 1002);

		info.findViewById(R.id.im_group_quit).performClick();
		// Quitting removes 1001 from the server's member list and then finishes the info screen.
		StartRun.waitFor("zhangwei left", () -> !group().get("members").toString().contains("1001"));
		StartRun.waitFor("screen closed", info::isFinishing);
		// Quitting also drops g1 from 1001's local store.
		assertTrue(YuntxMsgManger.getInstance(info).getGroupByGroupId("g1") == null);

		stand.login("lina");
		// 1002's local store fills only after its login, so the wait comes before the name and
		// owner checks.
		StartRun.waitFor("lina's group", () -> YuntxMsgManger.getInstance(info).getGroupByGroupId("g1") != null);
		assertEquals("Team 2", YuntxMsgManger.getInstance(info).getGroupByGroupId("g1").getName());
		assertEquals("1002", YuntxMsgManger.getInstance(info).getGroupByGroupId("g1").getOwner());
	}
}
