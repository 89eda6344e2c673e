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

import com.google.gson.JsonObject;
import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.iminfo.YuntxGroupInfo;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.PersonInfo;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.util.InitUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** IM login and group creation against a loopback IM server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImCoreHelperMangerTest {

	private ImServer server;
	private final List<Integer> results = new ArrayList<Integer>();
	private volatile String createBody;

	@Before
	public void setUp() throws IOException {
		Application app = RuntimeEnvironment.getApplication();
		Global.getInstance().setContext(app);
		PersonInfo person = new PersonInfo();
		person.setAccount("alice");
		person.setPassword("secret");
		Global.getInstance().savePerson(person);
		GlobalConfig.im_account = "1001";
		server = new ImServer(this::answer);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** An IM server where 1001 has the password "impw"; sessions are the number 42. */
	private String answer(String path, JsonObject req, String body) {
		if (path.endsWith("/user/Login")) {
			if (req.get("userId").getAsInt() == 1001 && "impw".equals(req.get("password").getAsString())) {
				return "{\"result\":200,\"sec\":42}";
			}
			return "{\"result\":403,\"msg\":\"wrong password\"}";
		}
		if (!req.has("sec") || req.get("sec").getAsInt() != 42) {
			return "{\"result\":401,\"msg\":\"not logged in\"}";
		}
		if (path.endsWith("/group/GetGroups")) {
			return "{\"result\":200,\"groups\":[],\"lastupdates\":[]}";
		}
		if (path.endsWith("/group/Create")) {
			createBody = body;
			return "{\"result\":200,\"groupId\":77}";
		}
		return "{\"result\":404,\"msg\":\"unknown\"}";
	}

	private void idleUntil(int tries, boolean[] done) throws InterruptedException {
		for (int i = 0; i < tries && !done[0]; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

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
			done[0] = broadcastSent("im_isloginsuccessed") || broadcastSent("im_isloginedfailed");
			Thread.sleep(10);
		}
	}

	@Test
	public void loggedInUserCreatesGroupStoredLocally() throws Exception {
		GlobalConfig.im_password = "impw";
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
		ImCoreHelperManger.getInstance().doCreateGroup(false, "Team", "hello", 1, 0, false, 0,
				new String[] { "1002", "1003" }, handler, new String[] { "Bob", "Carol" });
		idleUntil(500, done);

		assertEquals(10016, (int) results.get(0));
		assertTrue(createBody, createBody.contains("members:[1002,1003,1001]"));
		YuntxGroupInfo group = YuntxMsgManger.getInstance(RuntimeEnvironment.getApplication()).getGroupByGroupId("g77");
		assertNotNull(group);
		assertEquals("Team", group.getName());
		assertEquals(3, group.getCount());
		assertEquals(3, YuntxMsgManger.getInstance(RuntimeEnvironment.getApplication()).getGroupPersionList("g77").size());
	}

	@Test
	public void wrongImPasswordReportsLoginFailure() throws Exception {
		GlobalConfig.im_password = "nope";
		login();
		assertTrue(broadcastSent("im_isloginedfailed"));
	}
}
