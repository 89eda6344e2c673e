/*
 * Drives LightHttpClient against a local backend over HTTPS. setUp clears saved settings and the
 * session id, then points the saved server settings at the backend's port on the loopback address,
 * and builds an Activity for requests that need one. send() blocks until a successful callback,
 * after which the tests read what the response object parsed. They cover the login reply and what
 * saveUserInfo stores from it, a session-bound request made without a session, an expired session
 * clearing the saved password, and the error number given when the server is down.
 */
package com.welmerex.mobileark.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.gzgas.mobileark.R;
import com.welmerex.backend.Backend;
import com.welmerex.mobileark.StartRun;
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
 * Requests sent by LightHttpClient to the backend stand-in (HTTPS, a self-signed key): the login
 * request and the saving of its reply, the session rules and the network error codes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LightHttpClientTest {

	private Backend backend;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Global.getInstance().setContext(app);
		Global.getInstance().clearSettingInfo();
		// A session id left over from an earlier test would let session-bound requests go out.
		GlobalSet.SESSIONID = "";
		backend = StartRun.backend();
		OaSetInfo set = new OaSetInfo();
		set.setIp("127.0.0.1");
		set.setPort(backend.port());
		set.setEcid("welmerex");
		// The address is saved through ServerSet so the client reads it the way the app does.
		ServerSet.saveOaSetInfo(set, app);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/** Sends as the app does and waits for the listener; returns what it was told last. */
	private boolean send(BaseRequest request, ResponseMsg response) throws Exception {
		final CountDownLatch done = new CountDownLatch(1);
		final boolean[] result = new boolean[1];
		new LightHttpClient().sendHttpMsg(request, response, new LightHttpClient.HttpClientListener() {
			@Override
			public void onReceiveRsp(boolean isSuccess) {
				result[0] = isSuccess;
				// Only success releases the latch. A failure records false and the wait then runs
				// to its limit, so the method returns the last reported value.
				if (isSuccess) {
					done.countDown();
				}
			}
		});
		// The await result is ignored: after a timeout the method still returns what was recorded,
		// which is false if no callback came.
		done.await(15, TimeUnit.SECONDS);
		return result[0];
	}

	@Test
	public void loginRequestAndSavedReply() throws Exception {
		LoginEvent login = new LoginEvent(activity);
		login.setLoginName("zhangwei");
		login.setPassword("zw2024");
		LoginRsp rsp = new LoginRsp();
		rsp.passWord = "zw2024";

		assertTrue(send(login, rsp));
		assertTrue(rsp.isOK());
		assertTrue(rsp.isNotUpdate());

		// saveUserInfo stores several values from the reply: the session id the backend issued for
		// this account, the display name, and the auto-login flag with its validity.
		Utils.saveUserInfo(rsp, "zhangwei", activity);
		assertEquals("zhangwei", backend.sessions().get(GlobalSet.getSESSIONID()).account());
		assertEquals("Zhang Wei", GlobalSet.USERNAME);
		assertTrue(Global.getInstance().getPersonInfo().isAutoLogin());
		assertEquals("72", Global.getInstance().getPersonInfo().getClientAutologinValidtime());
	}

	@Test
	public void failedLoginReportsServerMessage() throws Exception {
		LoginRsp rsp = new LoginRsp();
		LoginEvent login = new LoginEvent(activity);
		login.setLoginName("zhangwei");
		login.setPassword("wrong");

		// A refused login is still a completed exchange, so send returns true and the failure
		// shows only in the reply's result.
		assertTrue(send(login, rsp));
		assertFalse(rsp.isOK());
		assertEquals("wrong account or password", rsp.getResultmessage());
		assertFalse(rsp.isBombSync());
	}

	@Test
	public void sessionRequestWithoutSessionIsNotSent() throws Exception {
		LogoutRsp rsp = new LogoutRsp();
		// Here any callback releases the latch, successful or not, because the request is expected
		// to end without being sent.
		final CountDownLatch done = new CountDownLatch(1);
		new LightHttpClient().sendHttpMsg(new LogoutReqEvent(), rsp,
				new LightHttpClient.HttpClientListener() {
					@Override
					public void onReceiveRsp(boolean isSuccess) {
						done.countDown();
					}
				});
		assertTrue(done.await(15, TimeUnit.SECONDS));
		assertFalse(rsp.isOK());
		// sent, the server would have answered session expired
		assertFalse(rsp.isSessionTimeOut());
	}

	@Test
	public void expiredSessionWipesSavedPassword() throws Exception {
		// A session id the backend never issued, so it answers that the session has expired.
		GlobalSet.SESSIONID = "S1";
		Utils.savePasswordInfo("p1");
		LogoutRsp rsp = new LogoutRsp();

		// The return value is not checked; if the callback reports failure, the call waits out the
		// full timeout before the asserts.
		send(new LogoutReqEvent(), rsp);

		assertTrue(rsp.isSessionTimeOut());
		assertEquals("", Global.getInstance().getPersonInfo().getPassword());
	}

	@Test
	public void unreachableServerGivesConnectError() throws Exception {
		// With the backend stopped, the connection fails. send still returns true, and the reply
		// carries internal error 1001 and the app's connect-error string.
		backend.stop();
		LoginRsp rsp = new LoginRsp();

		assertTrue(send(new LoginEvent(activity), rsp));
		assertFalse(rsp.isOK());
		assertEquals(1001, rsp.getInteralErrorNo());
		assertEquals(Utils.getString(R.string.http_error_connect), rsp.getResultmessage());
	}
}
