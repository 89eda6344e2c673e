package com.welmerex.mobileark.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.PersonInfo;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.model.EnterDetailInfo;

import org.json.JSONArray;
import org.json.JSONObject;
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
import java.util.Map;

/** Contact login and the first sync against a loopback contact server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContactFrameworkManagerTest {

	private ContactServer server;
	private final List<String> methods = new ArrayList<String>();
	private final List<Integer> results = new ArrayList<Integer>();

	@Before
	public void setUp() throws IOException {
		Application app = RuntimeEnvironment.getApplication();
		Global.getInstance().setContext(app);
		PersonInfo person = Global.getInstance().getPersonInfo();
		person.setAccount("alice");
		person.setPassword("secret");
		Global.getInstance().savePerson(person);
		server = new ContactServer(this::answer);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** A contact server with one organisation: two departments, two members, alice's password "secret". */
	private JSONObject answer(Map<String, String> form) throws Exception {
		String method = form.get("method");
		synchronized (methods) {
			methods.add(method);
		}
		JSONObject r = new JSONObject().put("errcode", "0");
		if ("login".equals(method)) {
			if (!"alice@ec1".equals(form.get("loginid")) || !"secret".equals(form.get("password"))) {
				return new JSONObject().put("errcode", "401").put("errmsg", "wrong password");
			}
			return r.put("sessionid", "s-1").put("im_account", "1001").put("im_password", "impw")
					.put("im_serverurl", "http://127.0.0.1:1/im").put("displayname", "Alice").put("updatainfo", "111");
		}
		if (!"s-1".equals(form.get("sessionid"))) {
			return new JSONObject().put("errcode", "session_invalid").put("errmsg", "no session");
		}
		if ("getgroups".equals(method)) {
			return r.put("version", "7").put("list", new JSONArray()
					.put(new JSONObject().put("group_id", "1").put("name", "Head office").put("parent_id", "0"))
					.put(new JSONObject().put("group_id", "2").put("name", "Sales").put("parent_id", "1")));
		}
		if ("syncmembers".equals(method)) {
			return r.put("version", "3").put("list", new JSONArray()
					.put(new JSONObject().put("member_id", "m1").put("group_id", "1").put("username", "alice")
							.put("displayname", "Alice").put("im_account", "1001"))
					.put(new JSONObject().put("member_id", "m2").put("group_id", "2").put("username", "bob")
							.put("displayname", "Bob").put("im_account", "1002")));
		}
		return r;
	}

	private final Handler callback = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			results.add(msg.what);
		}
	};

	private void waitForResult() throws InterruptedException {
		for (int i = 0; i < 500 && results.isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	private ContactFrameworkManager start() {
		ContactFrameworkManager manager = ContactFrameworkManager.getContactInstance();
		manager.init(RuntimeEnvironment.getApplication(), "alice@ec1", server.url());
		manager.initSyncFramework(callback, true);
		return manager;
	}

	@Test
	public void loginSyncsOrganisationIntoContactDatabase() throws Exception {
		ContactFrameworkManager manager = start();
		waitForResult();

		assertEquals(1092, (int) results.get(0));
		assertEquals(ContactFrameworkManager.CONTACTLOGINSTATUS_OK, manager.getLoginstatus());
		assertEquals("1001", GlobalConfig.im_account);
		EnterDetailInfo bob = manager.getMemberByIMAccount("1002");
		assertNotNull(bob);
		assertEquals("Bob", bob.mName);
		assertEquals(2, manager.getALLChildMembersCountByGroupID("1"));
		assertEquals("Sales", manager.getChildGroupsByGroupID("1").get(0).name);
	}

	@Test
	public void syncAfterLoginOnlyChecksForChanges() throws Exception {
		ContactFrameworkManager manager = start();
		waitForResult();
		results.clear();
		synchronized (methods) {
			methods.clear();
		}

		manager.initSyncFramework(callback, false);
		waitForResult();

		assertEquals(1000, (int) results.get(0));
		assertEquals(ContactFrameworkManager.CONTACTLOGINSTATUS_OK, manager.getLoginstatus());
		synchronized (methods) {
			assertEquals("updatecheck", methods.get(0));
			assertEquals(false, methods.contains("login") || methods.contains("syncmembers"));
		}
	}

	@Test
	public void wrongPasswordFailsAfterThreeTries() throws Exception {
		PersonInfo person = Global.getInstance().getPersonInfo();
		person.setPassword("wrong");
		Global.getInstance().savePerson(person);

		ContactFrameworkManager manager = start();
		waitForResult();

		assertEquals(1001, (int) results.get(0));
		assertEquals(ContactFrameworkManager.CONTACTLOGINSTATUS_ERROR, manager.getLoginstatus());
		int logins = 0;
		for (String m : methods) {
			logins += "login".equals(m) ? 1 : 0;
		}
		assertEquals(3, logins);
	}
}
