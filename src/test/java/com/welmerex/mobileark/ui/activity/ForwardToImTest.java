/*
 * Drives a forward of an IM message from start to end. The IM is set up and logged in, and a group
 * chat is made through ImCoreHelperManger. Then forward opens StartGroupChatActivity with the
 * forward extras, picks one person found by search and one group chat, and confirms. Checks read
 * the backend's stored IM messages through sent(). forward records their count first so it can
 * wait for exactly two new ones. The text forward must run before the image forward, because the
 * image check reads entries 2 and 3 of the stored list.
 */
package com.welmerex.mobileark.ui.activity;

import static com.welmerex.mobileark.ui.activity.StartGroupChatActivityTest.back;
import static com.welmerex.mobileark.ui.activity.StartGroupChatActivityTest.children;
import static com.welmerex.mobileark.ui.activity.StartGroupChatActivityTest.found;
import static com.welmerex.mobileark.ui.activity.StartGroupChatActivityTest.open;
import static com.welmerex.mobileark.ui.activity.StartGroupChatActivityTest.row;
import static com.welmerex.mobileark.ui.activity.StartGroupChatActivityTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.gzgas.mobileark.R;
import com.welmerex.im.imbase.ImCoreHelperManger;
import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.mobileark.ContactRun;
import com.welmerex.mobileark.StartRun;
import com.welmerex.mobileark.ui.activity.contact.GroupChatSelectActivity;
import com.welmerex.util.InitUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/**
 * Forwarding a message to IM (as the share panel starts it): after the contact sign-in and the IM
 * login, the user picks a person found by name and a group chat; a text, then an image, goes to both.
 */
@RunWith(RobolectricTestRunner.class)
public class ForwardToImTest {

	@Rule
	public final ContactRun run = new ContactRun(true);
	/** the messages the stand-in's IM server got, as stored */
	private List<JsonObject> sent() {
		return run.backend.im().messages();
	}

	/**
	 * Scans every broadcast the application has sent so far, not only new ones. So it stays true
	 * once the action has been broadcast, and it returns false when none matches.
	 */
	private boolean broadcast(String action) {
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void forwardedTextAndImageGoToThePersonAndTheGroupChatPicked() throws Exception {
		InitUtil.initIm();
		ImCoreHelperManger.getInstance().imLogin();
		// The login finishes asynchronously. Waiting for its broadcast keeps doCreateGroup from
		// running before the login has succeeded.
		StartRun.waitFor("the IM login", () -> broadcast("im_isloginsuccessed"));
		// A one-element array lets the anonymous Handler write its result back, since a captured
		// local must be effectively final.
		final int[] made = { 0 };
		ImCoreHelperManger.getInstance().doCreateGroup(false, "Team", "", 1, 0, false, 0, new String[] { "1002" },
				new Handler(Looper.getMainLooper()) {
					public void handleMessage(Message msg) {
						made[0] = msg.what;
					}
				}, new String[] { "Li Na" });
		// Waits until the handler receives what 10016. The chat made here is the one the chat list
		// later shows in row 0 as Team.
		StartRun.waitFor("the group chat", () -> made[0] == 10016);

		YuntxBaseMsg text = new YuntxBaseMsg();
		text.setMessagebodytype(1);
		text.setText("meeting at ten");
		forward(text);
		String all = sent().toString();
		// The whole stored list becomes one string, so the check passes if any message has
		// receiver 1002 and any has group 1. The trailing comma keeps 1002 from matching a longer
		// number such as 10021.
		assertTrue(all, all.contains("\"receiver\":1002,") && all.contains("\"group\":1,") && all.contains("meeting at ten"));

		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "plan.png");
		// Writes a small file so the image message has a real local path to send.
		Files.write(picture.toPath(), "{}".getBytes("UTF-8"));
		YuntxBaseMsg image = new YuntxBaseMsg();
		image.setMessagebodytype(2);
		image.setLocalpath(picture.getPath());
		forward(image);
		// Entries 0 and 1 are the text forward's two messages, so 2 and 3 belong to the image.
		// subList throws if fewer than four were stored.
		String images = sent().subList(2, 4).toString();
		assertTrue(images, images.contains("\"receiver\":1002,") && images.contains("\"group\":1,")
				&& images.contains("\"mime\":\"2\"") && images.contains("plan.png"));
	}

	/** Forwards the message (as the share panel starts the picker) to Li Na, found by name, and the group chat */
	private void forward(YuntxBaseMsg message) throws Exception {
		// Taken before the picker opens, so the final wait counts only the messages this forward
		// causes.
		final int before = sent().size();
		StartGroupChatActivity picker = open(new Intent(RuntimeEnvironment.getApplication(), StartGroupChatActivity.class)
				.putExtra("type", "forward_to_im").putExtra("forward_data_type", "forward_data_im_message")
				.putExtra("forward_data", message));
		ExpandableListView tree = (ExpandableListView) picker.findViewById(R.id.mobark_content_list);
		// Clicks group header 1 of the tree. Its first child must then be Head office.
		tree.performItemClick(null, tree.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(1)), 0);
		assertEquals("Head office", children(tree, 1).get(0).displayname);
		// The search must return exactly one row, so that clicking row 0 picks Li Na and nobody
		// else.
		assertEquals(1, found(picker, "Li Na"));
		((ListView) picker.findViewById(R.id.contact_search_list)).performItemClick(null, 0, 0);

		// Clicking group header 0 leads to GroupChatSelectActivity. started passes over any other
		// screens to find that screen's intent.
		tree.performItemClick(null, tree.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(0)), 0);
		GroupChatSelectActivity chats = Robolectric.buildActivity(GroupChatSelectActivity.class,
				started(picker, GroupChatSelectActivity.class)).setup().get();
		((ListView) chats.findViewById(R.id.contacts_list)).performItemClick(null, 0, 0);
		// The check-mark prefix shows the Team row is now picked.
		assertEquals("✓ Team", row(chats, 0));
		// Hands the chat list's result to the picker, as closing it would, so the picked chat
		// joins the picks.
		back(picker, chats);

		picker.findViewById(R.id.mobark_righttitle).performClick();
		// Confirming finishes the picker at once. The messages go out afterwards, hence the wait
		// on the stored count.
		assertTrue(picker.isFinishing());
		StartRun.waitFor("both messages sent", () -> sent().size() == before + 2);
	}
}
