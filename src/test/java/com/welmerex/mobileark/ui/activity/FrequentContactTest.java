/*
 * Tests the frequent-contacts flow. ContactsFragment is added to the main screen, and its entry
 * opens ContactCommonActivity. addFound, run twice, goes through AddContactActivity's search to
 * add a member. A deletion through ContactFrameworkManager is then checked in the backend's
 * frequent set and in a newly built ContactCommonActivity, whose first row opens
 * PersonalInfoActivity. Both adds must come before the delete, because the delete takes the list's
 * first row.
 */
package com.welmerex.mobileark.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gzgas.mobileark.R;
import com.welmerex.mobileark.ContactRun;
import com.welmerex.mobileark.StartRun;
import com.welmerex.mobileark.ui.fragment.contact.ContactsFragment;
import com.welmerex.mobileark.ui.widget.ContactFrameworkManager;
import com.welmerex.mos.contact.model.EnterDetailInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;

/**
 * After the contact sign-in, the user opens the frequent contacts from the contacts page, adds two
 * members found by name on the add screen, deletes one; the contact service and the frequent contacts
 * screen keep the other, whose info shows the department the member is in.
 */
@RunWith(RobolectricTestRunner.class)
public class FrequentContactTest {

	@Rule
	public final ContactRun run = new ContactRun(true);

	/**
	 * Each call needs the name to match exactly one member, since it clicks row 0. The add screen
	 * finishes only once the add is answered, so the wait comes before the RESULT_OK check.
	 */
	private void addFound(ContactCommonActivity common, String name) throws Exception {
		common.findViewById(R.id.mobark_img_third).performClick();
		Intent open = StartGroupChatActivityTest.started(common, AddContactActivity.class);
		final AddContactActivity add = Robolectric.buildActivity(AddContactActivity.class, open).setup().get();
		((EditText) add.findViewById(R.id.search_input)).setText(name);
		ListView found = (ListView) add.findViewById(R.id.select_list);
		assertEquals(1, found.getAdapter().getCount());
		found.performItemClick(null, 0, 0);
		StartRun.waitFor("the frequent contact added", add::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
	}

	@Test
	public void addTwoFrequentContactsAndDeleteOne() throws Exception {
		// the contacts page (licensed: placed as the main screen would) leads to the frequent contacts
		ContactsFragment page = new ContactsFragment();
		// commitNow attaches the page synchronously, so getView is not null on the next line.
		run.main.getSupportFragmentManager().beginTransaction().add(R.id.main_content, page, "contact").commitNow();
		page.getView().findViewById(R.id.contacts_frequent).performClick();
		// The contacts page starts screens from run.main, and started passes over the other
		// screens run.main opened.
		Intent open = StartGroupChatActivityTest.started(run.main, ContactCommonActivity.class);
		ContactCommonActivity common = Robolectric.buildActivity(ContactCommonActivity.class, open).setup().get();
		addFound(common, "Chen");
		addFound(common, "LY");
		ListView contacts = (ListView) common.findViewById(R.id.common_cantact_listview);
		assertEquals(2, contacts.getAdapter().getCount());
		// The backend keys the set by the full account, zhangwei@welmerex. Set equality ignores
		// order, so this checks only which members are frequent.
		assertEquals(new LinkedHashSet<String>(Arrays.asList("m3", "m4")), run.backend.contacts.frequent("zhangwei@welmerex"));

		ArrayList<EnterDetailInfo> chen = new ArrayList<EnterDetailInfo>();
		// Only row 0 goes into the list to delete. The row left afterwards is checked below as Liu
		// Yang.
		chen.add((EnterDetailInfo) contacts.getAdapter().getItem(0));
		final int[] result = { 0 };
		ContactFrameworkManager.getContactInstance().deleteFrequentcontact("zhangwei", chen, new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				result[0] = msg.what;
			}
		});
		// The handler's what stays 0 until the delete is answered, so any reply ends the wait. The
		// next line requires that reply to be 1119.
		StartRun.waitFor("the frequent contact deleted", () -> result[0] != 0);
		assertEquals(1119, result[0]);
		assertEquals(new LinkedHashSet<String>(Arrays.asList("m4")), run.backend.contacts.frequent("zhangwei@welmerex"));
		// A new screen built without an intent loads its own list, so its single row reflects what
		// is left after the delete.
		ContactCommonActivity again = Robolectric.buildActivity(ContactCommonActivity.class).setup().get();
		ListView left = (ListView) again.findViewById(R.id.common_cantact_listview);
		assertEquals(1, left.getAdapter().getCount());
		assertEquals("Liu Yang", ((EnterDetailInfo) left.getAdapter().getItem(0)).mName);

		// a contact's info, with the department the member is in
		left.performItemClick(null, 0, 0);
		// The info screen for the remaining member must show North as the department.
		Intent info = StartGroupChatActivityTest.started(again, PersonalInfoActivity.class);
		PersonalInfoActivity person = Robolectric.buildActivity(PersonalInfoActivity.class, info).setup().get();
		assertEquals("North", ((TextView) person.findViewById(R.id.personal_department)).getText().toString());
	}
}
