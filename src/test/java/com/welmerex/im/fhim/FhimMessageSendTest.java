package com.welmerex.im.fhim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.welmerex.im.imbase.ImCoreHelperManger;
import com.welmerex.im.imbase.ImServer;
import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.iminfo.YuntxBaseMsg;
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

/**
 * A text message goes from user 1001 through the IM server to user 1002, who gets it at login
 * (offline messages) and stores it; the sender's copy is marked sent under the server's id.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FhimMessageSendTest {

	private ImServer server;
	/** The server's messages, in order (msgid = index + 1). */
	private final List<JsonObject> stored = new ArrayList<JsonObject>();
	/** The account logged in elsewhere: the server ends this session. */
	private volatile boolean sessionEnded;

	@Before
	public void setUp() throws IOException {
		Global.getInstance().setContext(RuntimeEnvironment.getApplication());
		com.welmerex.im.yuntx.YuntxConstant.isLogSuc = false;
		server = new ImServer((path, req, body) -> answer(path, req));
	}

	@After
	public void tearDown() {
		ImCoreHelperManger.getInstance().imLogout();
		server.stop();
	}

	/** Users 1001 and 1002 (password "pw"); the session secret is 100 + the user id. */
	private synchronized String answer(String path, JsonObject req) {
		int user = req.get("userId").getAsInt();
		if (path.endsWith("/user/Login")) {
			return "pw".equals(req.get("password").getAsString()) ? "{\"result\":200,\"sec\":" + (100 + user) + "}"
					: "{\"result\":403,\"msg\":\"wrong password\"}";
		}
		if (req.get("sec").getAsInt() != 100 + user || sessionEnded) {
			return "{\"result\":401,\"msg\":\"not logged in\"}";
		}
		if (path.endsWith("/msg/SendMsg")) {
			JsonObject msg = req.deepCopy();
			msg.remove("userId");
			msg.remove("sec");
			msg.addProperty("msgid", 1000000000L + stored.size() + 1);
			stored.add(msg);
			return "{\"result\":200,\"msgid\":" + msg.get("msgid").getAsLong() + "}";
		}
		if (path.endsWith("/msg/GetOfflineMsgs")) {
			JsonArray msgs = new JsonArray();
			JsonArray readed = new JsonArray();
			for (JsonObject msg : stored) {
				if (msg.get("receiver").getAsInt() == user && msg.get("msgid").getAsLong() > req.get("max_msgid").getAsLong()) {
					msgs.add(msg);
					readed.add(0);
				}
			}
			JsonObject rsp = new JsonObject();
			rsp.addProperty("result", 200);
			rsp.add("offline_msgs", msgs);
			rsp.add("readed", readed);
			return rsp.toString();
		}
		if (path.endsWith("/group/GetGroups")) {
			return "{\"result\":200,\"groups\":[],\"lastupdates\":[]}";
		}
		return "{\"result\":404,\"msg\":\"unknown\"}";
	}

	private void loginAs(String account, String imAccount) throws InterruptedException {
		PersonInfo person = new PersonInfo();
		person.setAccount(account);
		person.setPassword("secret");
		Global.getInstance().savePerson(person);
		GlobalConfig.im_account = imAccount;
		GlobalConfig.im_password = "pw";
		InitUtil.initIm();
		ImCoreHelperManger.getInstance().imLogin();
	}

	private List<YuntxBaseMsg> waitForMessages(String session, int state) throws InterruptedException {
		List<YuntxBaseMsg> found = new ArrayList<YuntxBaseMsg>();
		for (int i = 0; i < 500 && found.isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
			for (YuntxBaseMsg m : YuntxMsgManger.getInstance(RuntimeEnvironment.getApplication()).getMessages(session, false, 0)) {
				if (m.getMessagestate() == state) {
					found.add(m);
				}
			}
		}
		return found;
	}

	@Test
	public void textMessageReachesTheOtherUser() throws Exception {
		loginAs("alice", "1001");
		waitForLogin();
		ImCoreHelperManger.getInstance().sendMessage_Txt("1001", "1002", "hello bob", "", 0);

		List<YuntxBaseMsg> sent = waitForMessages("1002", YuntxBaseMsg.ECMESSAGESTATE_SENDSUCCESS);
		assertEquals(1, sent.size());
		assertEquals("hello bob", sent.get(0).getText());
		assertEquals("1000000001", sent.get(0).getMessageid());
		assertEquals(1, stored.size());
		assertEquals("1", stored.get(0).get("mime").getAsString());

		ImCoreHelperManger.getInstance().imLogout();
		loginAs("bob", "1002");
		List<YuntxBaseMsg> received = waitForMessages("1001", YuntxBaseMsg.ECMESSAGESTATE_RECEIVESUCCESS);
		assertEquals(1, received.size());
		assertEquals("hello bob", received.get(0).getText());
		assertEquals("1001", received.get(0).getFrom());
		assertEquals(0, received.get(0).getIsread());
	}

	@Test
	public void messageWrittenWhileLoggedOutIsKeptAsFailed() throws Exception {
		PersonInfo person = new PersonInfo();
		person.setAccount("carol");
		Global.getInstance().savePerson(person);
		GlobalConfig.im_account = "1001";
		InitUtil.initIm();
		ImCoreHelperManger.getInstance().sendMessage_Txt("1001", "1002", "offline text", "", 0);

		List<YuntxBaseMsg> failed = waitForMessages("1002", YuntxBaseMsg.ECMESSAGESTATE_SENDFAIL);
		assertEquals(1, failed.size());
		assertTrue(stored.isEmpty());
		assertFalse(YuntxMsgManger.getInstance(RuntimeEnvironment.getApplication()).getUnsentTextMessages("1001").isEmpty());
	}

	@Test
	public void pageSendHearsTheServersAnswer() throws Exception {
		loginAs("alice", "1001");
		waitForLogin();
		final String[] heard = { null };
		ImCoreHelperManger.getInstance().sendMessage_Text_html("1002", "from a page", new SendMessageListener() {
			public void onSuccess() {
				heard[0] = "ok";
			}

			public void onFailed(String error) {
				heard[0] = error;
			}
		});
		for (int i = 0; i < 300 && heard[0] == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals("ok", heard[0]);
		assertEquals("sendbyhtml5", stored.get(0).get("userdata").getAsString());
	}

	@Test
	public void sessionEndedByTheServerIsReportedAsLoginElsewhere() throws Exception {
		loginAs("alice", "1001");
		waitForLogin();
		sessionEnded = true;
		for (int i = 0; i < 800 && !com.welmerex.im.yuntx.YuntxConstant.isLogedOutByOther; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(com.welmerex.im.yuntx.YuntxConstant.isLogedOutByOther);
		assertFalse(com.welmerex.im.yuntx.YuntxConstant.isLogSuc);
	}

	private void waitForLogin() throws InterruptedException {
		for (int i = 0; i < 300 && !com.welmerex.im.yuntx.YuntxConstant.isLogSuc; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(com.welmerex.im.yuntx.YuntxConstant.isLogSuc);
	}
}
