package com.welmerex.mobileark.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;
import android.widget.ListView;

import com.gzgas.mobileark.R;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.PersonInfo;
import com.welmerex.mobileark.ui.widget.ContactFrameworkManager;
import com.welmerex.mobileark.ui.widget.ContactServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * After the contact login and sync, the user finds a member by name on the add screen, adds
 * them as a frequent contact on the contact server, and the frequent contacts screen lists them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FrequentContactTest {

	private ContactServer server;
	private final List<String> added = new ArrayList<String>();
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

	/** One department, members alice and bob; frequent contacts added are recorded. */
	private JSONObject answer(Map<String, String> form) throws Exception {
		String method = form.get("method");
		JSONObject r = new JSONObject().put("errcode", "0");
		if ("login".equals(method)) {
			return r.put("sessionid", "s-1").put("im_account", "1001").put("im_password", "impw")
					.put("displayname", "Alice").put("updatainfo", "111");
		}
		if (!"s-1".equals(form.get("sessionid"))) {
			return new JSONObject().put("errcode", "session_invalid").put("errmsg", "no session");
		}
		if ("getgroups".equals(method)) {
			return r.put("version", "1").put("list", new JSONArray()
					.put(new JSONObject().put("group_id", "1").put("name", "Head office").put("parent_id", "0")));
		}
		if ("syncmembers".equals(method)) {
			return r.put("version", "1").put("list", new JSONArray()
					.put(new JSONObject().put("member_id", "m1").put("group_id", "1").put("username", "alice")
							.put("displayname", "Alice").put("jianpin", "A").put("im_account", "1001"))
					.put(new JSONObject().put("member_id", "m2").put("group_id", "1").put("username", "bob")
							.put("displayname", "Bob").put("jianpin", "B").put("im_account", "1002")));
		}
		if ("addfrequent".equals(method)) {
			synchronized (added) {
				added.add(form.get("username") + ":" + form.get("memberids"));
			}
		}
		return r;
	}

	private void idle(int tries, boolean[] until) throws InterruptedException {
		for (int i = 0; i < tries && !until[0]; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	@Test
	public void memberFoundByNameBecomesFrequentContact() throws Exception {
		ContactFrameworkManager manager = ContactFrameworkManager.getContactInstance();
		manager.init(RuntimeEnvironment.getApplication(), "alice@ec1", server.url());
		final boolean[] synced = { false };
		manager.initSyncFramework(new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				results.add(msg.what);
				synced[0] = true;
			}
		}, true);
		idle(500, synced);
		assertEquals(1092, (int) results.get(0));

		Activity list = Robolectric.buildActivity(Activity.class).setup().get();
		AddContactActivity.startThisForResult(list, "contactFre", null, null, false, 1);
		Intent open = shadowOf(list).getNextStartedActivity();
		ActivityController<AddContactActivity> controller = Robolectric.buildActivity(AddContactActivity.class, open).setup();
		AddContactActivity add = controller.get();
		((EditText) add.findViewById(R.id.search_input)).setText("bob");
		ListView found = (ListView) add.findViewById(R.id.select_list);
		assertEquals(1, found.getAdapter().getCount());
		found.performItemClick(null, 0, 0);
		final boolean[] done = { false };
		for (int i = 0; i < 500 && !done[0]; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
			done[0] = add.isFinishing();
		}
		assertTrue(add.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		synchronized (added) {
			assertEquals("[alice:m2]", added.toString());
		}

		ContactCommonActivity common = Robolectric.buildActivity(ContactCommonActivity.class).setup().get();
		ListView contacts = (ListView) common.findViewById(R.id.common_cantact_listview);
		assertEquals(1, contacts.getAdapter().getCount());
		assertEquals("Bob", ((com.welmerex.mos.contact.model.EnterDetailInfo) contacts.getAdapter().getItem(0)).mName);
	}
}
