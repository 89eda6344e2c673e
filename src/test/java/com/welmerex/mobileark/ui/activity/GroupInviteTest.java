/*
 * Creates a group chat with one invited member through ImCoreHelperManger, opens
 * IMGroupInfoActivity on it, and follows its add button into the contact picker. The department
 * list opened from there must show Li Na as a fixed member. Clicking her must leave her unchanged,
 * and the confirm button must stay hidden.
 */
package com.welmerex.mobileark.ui.activity;

import static com.welmerex.mobileark.ui.activity.StartGroupChatActivityTest.clickChild;
import static com.welmerex.mobileark.ui.activity.StartGroupChatActivityTest.clickRow;
import static com.welmerex.mobileark.ui.activity.StartGroupChatActivityTest.open;
import static com.welmerex.mobileark.ui.activity.StartGroupChatActivityTest.row;
import static com.welmerex.mobileark.ui.activity.StartGroupChatActivityTest.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.gzgas.mobileark.R;
import com.welmerex.im.imbase.ImCoreHelperManger;
import com.welmerex.im.iminfo.GoMessageChatActivityInfo;
import com.welmerex.im.yuntx.YuntxConstant;
import com.welmerex.mobileark.ContactRun;
import com.welmerex.mobileark.StartRun;
import com.welmerex.mobileark.ui.activity.im.IMGroupInfoActivity;
import com.welmerex.util.InitUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Inviting to a group chat from its info screen, after the contact sign-in and the IM login: the
 * picker shows the group's members as fixed; they are not picked and not counted.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupInviteTest {

	@Rule
	public final ContactRun run = new ContactRun(true);

	@Test
	public void theGroupsMembersAreFixedInTheInvitePicker() throws Exception {
		// Cleared first, so the wait below ends on this test's login rather than a flag left set
		// by an earlier test.
		YuntxConstant.isLogSuc = false;
		InitUtil.initIm();
		ImCoreHelperManger.getInstance().imLogin();
		StartRun.waitFor("the IM login", () -> YuntxConstant.isLogSuc);
		final int[] made = { 0 };
		ImCoreHelperManger.getInstance().doCreateGroup(false, "Team", "", 1, 0, false, 0, new String[] { "1002" },
				new Handler(Looper.getMainLooper()) {
					public void handleMessage(Message msg) {
						made[0] = msg.what;
					}
				}, null);
		// Waits until the handler receives what 10016. The info screen is then opened on g1.
		StartRun.waitFor("the group chat", () -> made[0] == 10016);
		IMGroupInfoActivity info = Robolectric.buildActivity(IMGroupInfoActivity.class, new Intent(
				RuntimeEnvironment.getApplication(), IMGroupInfoActivity.class).putExtra("chatinfo", new GoMessageChatActivityInfo("g1")))
				.setup().get();
		ListView members = (ListView) info.findViewById(R.id.im_group_members);
		// The member list loads after setup, so its two rows are awaited.
		StartRun.waitFor("its two members", () -> members.getAdapter().getCount() == 2);

		info.findViewById(R.id.im_group_add).performClick();
		StartGroupChatActivity picker = open(shadowOf(info).getNextStartedActivityForResult().intent);
		// Child 0 of group 1 opens the department list, which must reach two rows. Li Na is in row
		// 1.
		ContactsListActivity office = waitForRows(clickChild(picker, 1, 0), 2);
		String fixed = office.getString(R.string.contact_fixed_member, "Li Na");
		assertEquals(fixed, row(office, 1));
		// Clicking a fixed row must not pick it, so the row text stays the same afterwards.
		clickRow(office, 1);
		assertEquals(fixed, row(office, 1));
		// With nothing new picked, the confirm button stays hidden.
		assertEquals(View.GONE, office.findViewById(R.id.mobark_righttitle).getVisibility());
	}
}
