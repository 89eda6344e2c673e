/*
 * Checks IM login and group creation. setUp fills in zhangwei's app and IM settings, and login()
 * starts IM and waits for either of the two login broadcasts. Each test then checks which
 * broadcast was sent and what the group call left on the server and in the local store.
 * doCreateGroup reports back through a Handler on the main looper, whose message codes are
 * collected in results.
 */
package com.welmerex.im.imbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.iminfo.YuntxGroupInfo;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.util.InitUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** IM login and group creation against the backend stand-in's IM server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImCoreHelperMangerTest {

	@Rule
	public final ImStand stand = new ImStand();
	/**
	 * Message.what values the group handler received, in arrival order.
	 */
	private final List<Integer> results = new ArrayList<Integer>();

	@Before
	public void setUp() throws Exception {
		stand.signIn("zhangwei");
	}

	/**
	 * Idles the main looper up to tries times, 10 ms apart, and stops early once a callback sets
	 * done[0].
	 */
	private void idleUntil(int tries, boolean[] done) throws InterruptedException {
		for (int i = 0; i < tries && !done[0]; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/**
	 * Scans every broadcast the application has sent so far in this test, so once a broadcast is
	 * sent it stays found.
	 */
	private boolean broadcastSent(String action) {
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) {
				return true;
			}
		}
		return false;
	}

	private void login() throws InterruptedException {
		InitUtil.initIm();
		ImCoreHelperManger.getInstance().imLogin();
		final boolean[] done = { false };
		for (int i = 0; i < 300 && !done[0]; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			// Either broadcast ends the wait, and the caller checks which one it was. If neither
			// arrives within 300 rounds, login() simply returns and the caller's assertion fails.
			done[0] = broadcastSent("im_isloginsuccessed") || broadcastSent("im_isloginedfailed");
			Thread.sleep(10);
		}
	}

	@Test
	public void loggedInUserCreatesGroupStoredLocally() throws Exception {
		login();
		assertTrue(broadcastSent("im_isloginsuccessed"));

		final boolean[] done = { false };
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				results.add(msg.what);
				done[0] = true;
			}
		};
		// The two string arrays run in parallel: IM accounts 1002 and 1003, then their display
		// names Bob and Carol.
		ImCoreHelperManger.getInstance().doCreateGroup(false, "Team", "hello", 1, 0, false, 0,
				new String[] { "1002", "1003" }, handler, new String[] { "Bob", "Carol" });
		idleUntil(500, done);

		assertEquals(10016, (int) results.get(0));
		// The server appends the creator 1001 after the invited members, so the group has three
		// members in the order shown.
		assertEquals("[1002,1003,1001]", stand.backend.im().group(1).get("members").toString());
		// The group the server holds under id 1 is found locally as g1, and its count of 3
		// includes the creator.
		YuntxGroupInfo group = YuntxMsgManger.getInstance(RuntimeEnvironment.getApplication()).getGroupByGroupId("g1");
		assertNotNull(group);
		assertEquals("Team", group.getName());
		assertEquals(3, group.getCount());
		assertEquals(3, YuntxMsgManger.getInstance(RuntimeEnvironment.getApplication()).getGroupPersionList("g1").size());
	}

	@Test
	public void wrongImPasswordReportsLoginFailure() throws Exception {
		// Overwrites the password that setUp copied from the server's login fields, so the IM
		// login is refused.
		GlobalConfig.im_password = "nope";
		login();
		assertTrue(broadcastSent("im_isloginedfailed"));
	}
}
