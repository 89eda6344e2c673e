/*
 * Checks that a one-to-one chat opened from an Intent, with one message sent, appears as the only
 * row of the main screen's message tab under the name from the Intent, and that tapping the row
 * reopens the chat with the same id and name. The ContactRun rule provides the signed-in main
 * activity as run.main. The test clears the adapter's shared person-detail cache and the IM login
 * flag, then logs in to IM. Work that finishes later is polled with StartRun.waitFor.
 */
package com.welmerex.mobileark.ui.activity.im;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.gzgas.mobileark.R;
import com.welmerex.im.imbase.ImCoreHelperManger;
import com.welmerex.im.yuntx.YuntxConstant;
import com.welmerex.mobileark.ContactRun;
import com.welmerex.mobileark.StartRun;
import com.welmerex.mobileark.ui.activity.MainActivity;
import com.welmerex.mobileark.ui.adapter.im.ImMessageListAdapter;
import com.welmerex.util.InitUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * zhangwei (signed in to contacts and IM) starts a chat with lina (IM 1002) and writes; the message
 * tab's row of it and the chat opened from there carry her name.
 */
@RunWith(RobolectricTestRunner.class)
public class StartedChatNameTest {

	/**
	 * Provides run.main, the MainActivity whose message fragment and started Intents are read
	 * below.
	 */
	@Rule
	public final ContactRun run = new ContactRun(true);

	@Test
	public void chatTheUserStartedCarriesTheOtherPersonsName() throws Exception {
		// a new process knows no one's details yet
		ImMessageListAdapter.persondetail.clear();
		// Clearing the static flag before initIm means the wait below only passes on this login,
		// not on a value left by an earlier test in the same JVM.
		YuntxConstant.isLogSuc = false;
		InitUtil.initIm();
		ImCoreHelperManger.getInstance().imLogin();
		// The chat opens only after the login flag turns true, so the send runs against a
		// logged-in IM core.
		StartRun.waitFor("the IM login", () -> YuntxConstant.isLogSuc);
		// as ExmobiBridgeAbilities.openChat opens it
		Intent open = new Intent(RuntimeEnvironment.getApplication(), MessageChatActivity.class).putExtra("chatid", "1002")
				.putExtra("chatname", "Li Na").putExtra("isgroup", false);
		// setup() drives the activity through create, start and resume, so its views exist before
		// they are looked up.
		MessageChatActivity chat = Robolectric.buildActivity(MessageChatActivity.class, open).setup().get();
		((EditText) chat.findViewById(R.id.im_chat_input)).setText("hello");
		chat.findViewById(R.id.im_chat_send).performClick();
		// Closing the chat leaves the message tab of the main activity as the screen under test.
		chat.finish();

		// The fragment is found by the MainActivity.TAB_MESSAGE tag; the variable is final because
		// the polling lambda below captures it.
		final ListView rows = (ListView) run.main.getSupportFragmentManager().findFragmentByTag(MainActivity.TAB_MESSAGE)
				.getView().findViewById(R.id.wc_message_list);
		// The row arrives asynchronously, so this polls until there is exactly one row and its
		// first text equals the chatname extra; getView(0, null, rows) builds a fresh row view
		// instead of reading a laid-out child.
		StartRun.waitFor("the row named", () -> rows.getAdapter().getCount() == 1
				&& StartRun.texts(rows.getAdapter().getView(0, null, rows)).get(0).equals("Li Na"));
		rows.performItemClick(null, 0, 0);
		// The tap makes the main activity start the chat again; that Intent is the next one
		// recorded on its shadow.
		Intent again = shadowOf(run.main).getNextStartedActivity();
		assertEquals("1002", again.getStringExtra("chatid"));
		assertEquals("Li Na", again.getStringExtra("chatname"));
	}
}
