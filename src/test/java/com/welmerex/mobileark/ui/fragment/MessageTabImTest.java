/*
 * Checks how IM messages reach the message tab and how the message store names a conversation,
 * under Robolectric with the ImStand rule supplying the backend and the sign-ins. The first test
 * sends two texts as zhangwei, waits until the backend holds both, and logs out. It then signs in
 * as lina, builds the main screen and logs lina in to IM, expecting exactly one conversation row.
 * The second test writes messages straight into the store and reads back the session row. Static
 * globals such as GlobalConfig.user_displayname, GlobalSet.SESSIONID and YuntxConstant.isLogSuc
 * are set and reset inside the tests, so their order matters.
 */
package com.welmerex.mobileark.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.ListView;

import com.gzgas.mobileark.R;
import com.welmerex.im.imbase.ImCoreHelperManger;
import com.welmerex.im.imbase.ImStand;
import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.im.yuntx.YuntxConstant;
import com.welmerex.mobileark.StartRun;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.ui.activity.MainActivity;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.util.ActivityManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/** The message tab's IM conversations: zhangwei (IM 1001) writes to lina (1002) through the stand-in's IM server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessageTabImTest {

	/**
	 * Both tests rely on this rule for login, signIn and the backend whose IM server records the
	 * sent messages.
	 */
	@Rule
	public final ImStand stand = new ImStand();

	@Test
	public void messagesArrivingWhileTheTabIsShownAppearWithTheSendersName() throws Exception {
		stand.login("zhangwei");
		// as the contact sign-in sets it
		GlobalConfig.user_displayname = "Zhang Wei";
		// The sender is IM account 1001 and the receiver is 1002. Two texts go to one peer, so the
		// single row must show the later one.
		ImCoreHelperManger.getInstance().sendMessage_Txt("1001", "1002", "hello", "", 0);
		ImCoreHelperManger.getInstance().sendMessage_Txt("1001", "1002", "lunch?", "", 0);
		// Polls until the backend holds both messages, so the logout that follows cannot cut a
		// send short.
		StartRun.waitFor("both on the server", () -> stand.backend.im().messages().size() == 2);
		// Cleared so the receiver's session does not show the sender's display name as its own.
		GlobalConfig.user_displayname = "";
		ImCoreHelperManger.getInstance().imLogout();

		stand.signIn("lina");
		GlobalSet.SESSIONID = "s1";
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ListView rows = (ListView) main.getSupportFragmentManager().findFragmentByTag(MainActivity.TAB_MESSAGE)
				.getView().findViewById(R.id.wc_message_list);
		// The list is empty before IM login, so the row counted below can only come from messages
		// delivered while the tab is on screen.
		assertEquals(0, rows.getAdapter().getCount());
		// The sender's IM session ran in this same process and may have left this static flag set,
		// so it is cleared before lina's login.
		YuntxConstant.isLogSuc = false;
		ImCoreHelperManger.getInstance().imLogin();
		// Two messages from one sender make one conversation, so the count settles at 1, not 2.
		StartRun.waitFor("the conversation's row", () -> rows.getAdapter().getCount() == 1);
		List<String> row = StartRun.texts(rows.getAdapter().getView(0, null, rows));
		// The first text in the row must be the name set as user_displayname during the sends, and
		// the row must include the later text "lunch?".
		assertTrue(row.toString(), row.get(0).equals("Zhang Wei") && row.contains("lunch?"));
		// The app's screen stack is static, so the activity is removed here and cannot carry over
		// into another test.
		ActivityManager.getScreenManager().popActivityOut(main);
		GlobalSet.SESSIONID = "";
	}

	/**
	 * Every message goes to session 1002 and its text equals its id, so getText on the session row
	 * shows which message was saved last.
	 */
	private static YuntxBaseMsg message(String id, String from, String name) {
		YuntxBaseMsg m = new YuntxBaseMsg();
		m.setMessageid(id);
		m.setSessionid("1002");
		m.setFrom(from);
		m.setSessionname(name);
		m.setText(id);
		return m;
	}

	@Test
	public void conversationTakesTheNameALaterMessageBringsAndKeepsIt() throws Exception {
		// Trace: message 1 from 1001 has an empty name, so the row's name is "". Message 2 from
		// 1002 brings "Li Na". Message 3 again has no name, yet "Li Na" stays, while the row's
		// text moves on to "3".
		stand.signIn("zhangwei");
		YuntxMsgManger store = YuntxMsgManger.getInstance(RuntimeEnvironment.getApplication());
		store.saveMessage(message("1", "1001", ""));
		assertEquals("", store.getSessionNoticeById("1002", 0).getSessionname());
		store.saveMessage(message("2", "1002", "Li Na"));
		assertEquals("Li Na", store.getSessionNoticeById("1002", 0).getSessionname());
		store.saveMessage(message("3", "1001", ""));
		assertEquals("Li Na", store.getSessionNoticeById("1002", 0).getSessionname());
		assertEquals("3", store.getSessionNoticeById("1002", 0).getText());
	}
}
