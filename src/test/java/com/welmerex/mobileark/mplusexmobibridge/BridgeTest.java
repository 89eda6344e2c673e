/*
 * Sends JSON calls to the bridge class and collects every JSON answer its listener receives.
 * callByBridge's return value and the code inside the answer are checked separately: a call
 * without a method returns -1 and answers nothing, while an accepted call returns 0 and reports
 * its outcome through the listener. Opening the document home depends on a licence the server does
 * not grant.
 */
package com.welmerex.mobileark.mplusexmobibridge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.welmerex.mobiark.mebridge.MplusExmobiBridgeCallBackListener;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.ui.activity.im.MessageChatActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** A gaea page's calls through the bridge: each answers once; the document home stays behind the licence. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BridgeTest {

	/**
	 * Holds the listener's answers in arrival order; the tests index into it to show that each
	 * accepted call answered exactly once.
	 */
	private final List<String> answers = new ArrayList<String>();
	private final MplusExmobiBridgeCallBackListener listener = new MplusExmobiBridgeCallBackListener() {
		@Override
		public void callback(String json) {
			answers.add(json);
		}
	};

	@Before
	public void setUp() {
		// The bridge reaches the app through Global's context, so that context is set before each
		// test.
		Global.getInstance().setContext(RuntimeEnvironment.getApplication());
	}

	@Test
	public void openMessageChatStartsTheChatWithThePerson() throws Exception {
		assertEquals(0, new bridge().callByBridge("{\"method\":\"openMessageChat\",\"param\":{\"userid\":\"lina\",\"username\":\"Li Na\"}}", listener));

		// The chat screen is the next activity started on the application, with the userid carried
		// as the "chatid" extra.
		Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MessageChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("lina", chat.getStringExtra("chatid"));
		assertEquals(1, answers.size());
		assertEquals(0, new JSONObject(answers.get(0)).getInt("code"));
	}

	@Test
	public void rulesOfTheCalls() throws Exception {
		// Because answers.get(0) below comes from openGroupChat, this rejected call is shown to
		// have sent no answer at all.
		assertEquals(-1, new bridge().callByBridge("{\"param\":{}}", listener));
		// openGroupChat with empty params is accepted, returning 0, but its answer carries code
		// -1.
		assertEquals(0, new bridge().callByBridge("{\"method\":\"openGroupChat\",\"param\":{}}", listener));
		assertEquals(-1, new JSONObject(answers.get(0)).getInt("code"));
		// the server grants no licence, so the document home does not open
		assertEquals(0, new bridge().callByBridge("{\"method\":\"openMCM\"}", listener));
		assertEquals(-1, new JSONObject(answers.get(1)).getInt("code"));
		// Besides the -1 answer, no activity was started.
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
