package com.welmerex.mobileark.ui.fragment.contact;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.ExpandableListView;

import com.gzgas.mobileark.R;
import com.welmerex.backend.Backend;
import com.welmerex.mobileark.StartRun;
import com.welmerex.mobileark.manager.OrgLinearBean;
import com.welmerex.mobileark.manager.OrgLinearChildBean;
import com.welmerex.mobileark.ui.activity.ContactsListActivity;
import com.welmerex.mobileark.ui.activity.MainActivity;
import com.welmerex.mobileark.ui.widget.ContactFrameworkManager;
import com.welmerex.mobileark.ui.widget.ContactServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The contacts page (licensed: started directly after login as the main screen would show it): the
 * organisation's top level from the contact service.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsFragmentTest {

	/** A contact server whose organisation has one department and one member at the top */
	private static JSONObject answer(Map<String, String> form) throws Exception {
		JSONObject r = new JSONObject().put("errcode", "0").put("list", new JSONArray());
		if ("login".equals(form.get("method"))) {
			return r.put("sessionid", "s-1").put("im_account", "1001").put("orgname", "Welmerex Ltd");
		}
		if ("getgroupormember".equals(form.get("method")) && "zhangwei@ec1".equals(form.get("username"))) {
			return r.put("list", new JSONArray()
					.put(new JSONObject().put("type", "1").put("contactid", "1").put("displayname", "Head office"))
					.put(new JSONObject().put("type", "2").put("contactid", "m1").put("displayname", "Zhang Wei")));
		}
		return r;
	}

	@Test
	public void listsTheOrganisationsTopLevel() throws Exception {
		StartRun.freshProcess();
		Backend backend = StartRun.backend();
		ContactServer contacts = null;
		try {
			MainActivity main = new StartRun(false).loginToMain(backend, "zhangwei", "zw2024");
			contacts = new ContactServer(ContactsFragmentTest::answer);
			final List<Integer> signedIn = new ArrayList<Integer>();
			ContactFrameworkManager manager = ContactFrameworkManager.getContactInstance();
			manager.init(RuntimeEnvironment.getApplication(), "zhangwei@ec1", contacts.url());
			manager.initSyncFramework(new Handler(Looper.getMainLooper()) {
				public void handleMessage(android.os.Message msg) {
					signedIn.add(msg.what);
				}
			}, true);
			StartRun.waitFor("the contact sign-in", () -> !signedIn.isEmpty());

			ContactsFragment page = new ContactsFragment();
			main.getSupportFragmentManager().beginTransaction().add(R.id.main_content, page, "contact").commitNow();
			final ExpandableListView tree = (ExpandableListView) page.getView();
			StartRun.waitFor("the top level", () -> ((OrgLinearBean) tree.getExpandableListAdapter().getGroup(0)).childList.size() == 2);
			assertEquals("Welmerex Ltd", ((OrgLinearBean) tree.getExpandableListAdapter().getGroup(0)).name);
			assertEquals("Head office", ((OrgLinearChildBean) tree.getExpandableListAdapter().getChild(0, 0)).displayname);
			assertEquals("Zhang Wei", ((OrgLinearChildBean) tree.getExpandableListAdapter().getChild(0, 1)).displayname);

			tree.performItemClick(null, tree.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
			Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(ContactsListActivity.class.getName(), open.getComponent().getClassName());
			assertEquals("1", ((OrgLinearChildBean) open.getSerializableExtra("group_item")).contactid);
		} finally {
			if (contacts != null) {
				contacts.stop();
			}
			backend.stop();
		}
	}
}
