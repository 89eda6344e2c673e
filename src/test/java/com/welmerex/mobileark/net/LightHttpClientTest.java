package com.welmerex.mobileark.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.gzgas.mobileark.R;
import com.welmerex.mobileark.menu.MenuUtil;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.model.OaSetInfo;
import com.welmerex.mobileark.model.ServerSet;
import com.welmerex.mobileark.net.event.BaseRequest;
import com.welmerex.mobileark.net.event.LoginEvent;
import com.welmerex.mobileark.net.event.more.LogoutReqEvent;
import com.welmerex.mobileark.net.rsp.LoginRsp;
import com.welmerex.mobileark.net.rsp.ResponseMsg;
import com.welmerex.mobileark.net.rsp.more.LogoutRsp;
import com.welmerex.util.Utils;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Requests sent by LightHttpClient to a loopback HTTPS server with a self-signed key: the login
 * request and the saving of its reply, the session rules and the network error codes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LightHttpClientTest {

	private LoopbackServer server;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Global.getInstance().setContext(app);
		Global.getInstance().clearSettingInfo();
		GlobalSet.SESSIONID = "";
		server = new LoopbackServer();
		OaSetInfo set = new OaSetInfo();
		set.setIp("127.0.0.1");
		set.setPort(server.port());
		set.setEcid("e1");
		ServerSet.saveOaSetInfo(set, app);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Sends as the app does and waits for the listener; returns what it was told last. */
	private boolean send(BaseRequest request, ResponseMsg response) throws Exception {
		final CountDownLatch done = new CountDownLatch(1);
		final boolean[] result = new boolean[1];
		new LightHttpClient().sendHttpMsg(request, response, new LightHttpClient.HttpClientListener() {
			@Override
			public void onReceiveRsp(boolean isSuccess) {
				result[0] = isSuccess;
				if (isSuccess) {
					done.countDown();
				}
			}
		});
		done.await(15, TimeUnit.SECONDS);
		return result[0];
	}

	@Test
	public void loginRequestAndSavedReply() throws Exception {
		server.reply = "{\"resultcode\":\"0\",\"sessionid\":\"S1\",\"username\":\"User One\","
				+ "\"clientautologinvalidtime\":24,\"allowrememberpasswd\":\"1\",\"autologin\":\"1\","
				+ "\"isupdateclient\":\"2\",\"license\":{\"modules\":[\"im\"],\"pages\":[]}}";
		LoginEvent login = new LoginEvent(activity);
		login.setLoginName("u1");
		login.setPassword("p1");
		LoginRsp rsp = new LoginRsp();
		rsp.passWord = "p1";

		assertTrue(send(login, rsp));

		LoopbackServer.Request got = server.requests.get(0);
		assertEquals("12310", got.eventType);
		assertEquals("u1", got.body.getString("loginname"));
		assertEquals("p1", got.body.getString("password"));
		assertEquals("e1", got.body.getString("ecid"));
		assertTrue(rsp.isOK());
		assertTrue(rsp.isNotUpdate());

		Utils.saveUserInfo(rsp, "u1", activity);
		assertEquals("S1", GlobalSet.getSESSIONID());
		assertEquals("User One", GlobalSet.USERNAME);
		assertTrue(Global.getInstance().getPersonInfo().isAutoLogin());
		assertEquals("24", Global.getInstance().getPersonInfo().getClientAutologinValidtime());
		assertTrue(MenuUtil.isLicenseModule(activity, "im"));
		assertFalse(MenuUtil.isLicenseModule(activity, "contact"));
		assertFalse(MenuUtil.isLicensePage(activity, "worktable"));
	}

	@Test
	public void failedLoginReportsServerMessage() throws Exception {
		server.reply = "{\"resultcode\":\"5\",\"resultmessage\":\"bad password\"}";
		LoginRsp rsp = new LoginRsp();
		LoginEvent login = new LoginEvent(activity);
		login.setLoginName("u1");
		login.setPassword("wrong");

		assertTrue(send(login, rsp));
		assertFalse(rsp.isOK());
		assertEquals("bad password", rsp.getResultmessage());
		assertFalse(rsp.isBombSync());
	}

	@Test
	public void sessionRequestWithoutSessionIsNotSent() throws Exception {
		LogoutRsp rsp = new LogoutRsp();
		final CountDownLatch done = new CountDownLatch(1);
		new LightHttpClient().sendHttpMsg(new LogoutReqEvent(), rsp,
				new LightHttpClient.HttpClientListener() {
					@Override
					public void onReceiveRsp(boolean isSuccess) {
						done.countDown();
					}
				});
		assertTrue(done.await(15, TimeUnit.SECONDS));
		Thread.sleep(200);
		assertTrue(server.requests.isEmpty());
		assertFalse(rsp.isOK());
	}

	@Test
	public void expiredSessionWipesSavedPassword() throws Exception {
		GlobalSet.SESSIONID = "S1";
		Utils.savePasswordInfo("p1");
		server.reply = "{\"resultcode\":\"1021\",\"resultmessage\":\"session expired\"}";
		LogoutRsp rsp = new LogoutRsp();

		send(new LogoutReqEvent(), rsp);

		LoopbackServer.Request got = server.requests.get(0);
		assertEquals("1013", got.eventType);
		assertEquals("S1", got.sessionId);
		assertTrue(rsp.isSessionTimeOut());
		assertEquals("", Global.getInstance().getPersonInfo().getPassword());
	}

	@Test
	public void unreachableServerGivesConnectError() throws Exception {
		int port = server.port();
		server.stop();
		OaSetInfo set = ServerSet.getSettingInfo(activity);
		set.setPort(port);
		ServerSet.saveOaSetInfo(set, activity);
		LoginRsp rsp = new LoginRsp();

		assertTrue(send(new LoginEvent(activity), rsp));
		assertFalse(rsp.isOK());
		assertEquals(1001, rsp.getInteralErrorNo());
		assertEquals(Utils.getString(R.string.http_error_connect), rsp.getResultmessage());
	}
}
