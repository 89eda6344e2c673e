/*
 * Checks the contact framework's sign-in and sync against the backend's contact service, through
 * the ContactRun rule. signIn returns a code: 1224 after a good sign-in and 1225 after a failed
 * one. A good sign-in fills the contact database, which the manager's queries then read, and sets
 * the login status and the IM account. A separate Handler on the main looper records every
 * message's what code, so the sync started afterwards can be awaited and its first reported code
 * checked.
 */
package com.welmerex.mobileark.ui.widget;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.welmerex.mobileark.ContactRun;
import com.welmerex.mobileark.StartRun;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.model.PersonInfo;
import com.welmerex.mos.contact.config.GlobalConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Contact sign-in and sync against the backend stand-in's contact service, from the app's start with
 * the organisation code set (the contacts are started directly after login: the licence grants no
 * contact page).
 */
@RunWith(RobolectricTestRunner.class)
public class ContactFrameworkManagerTest {

	/**
	 * With false, this rule does not build a main activity; each test signs in through run.signIn.
	 */
	@Rule
	public final ContactRun run = new ContactRun(false);
	private final List<Integer> results = new ArrayList<Integer>();

	/**
	 * Posts to the main looper, so the results are filled as the looper runs and StartRun.waitFor
	 * has something to poll.
	 */
	private final Handler callback = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			results.add(msg.what);
		}
	};

	@Test
	public void signInSyncsOrganisationIntoContactDatabase() throws Exception {
		// Code 1224 means the sign-in went through.
		assertEquals(1224, run.signIn());

		ContactFrameworkManager manager = ContactFrameworkManager.getContactInstance();
		assertEquals(ContactFrameworkManager.CONTACTLOGINSTATUS_OK, manager.getLoginstatus());
		assertEquals("1001", GlobalConfig.im_account);
		assertEquals("Liu Yang", manager.getMemberByIMAccount("1004").mName);
		// Department g2 counts two members below it, and its first child group is named North.
		assertEquals(2, manager.getALLChildMembersCountByGroupID("g2"));
		assertEquals("North", manager.getChildGroupsByGroupID("g2").get(0).name);

		// Cleared so only the messages from this sync are counted.
		results.clear();
		manager.initSyncFramework(callback, false);
		StartRun.waitFor("the update check", () -> !results.isEmpty());
		// The update check reports 1000 as its first message.
		assertEquals(1000, (int) results.get(0));
	}

	@Test
	public void wrongContactPasswordFails() throws Exception {
		PersonInfo person = Global.getInstance().getPersonInfo();
		person.setPassword("wrong");
		// The wrong password is saved to the person record that the contact sign-in reads.
		Global.getInstance().savePerson(person);
		// Emptied alongside, so no token from an earlier sign-in is present.
		GlobalSet.secrettoken = "";

		// Code 1225 is the failed sign-in, and the manager's status must read ERROR.
		assertEquals(1225, run.signIn());
		assertEquals(ContactFrameworkManager.CONTACTLOGINSTATUS_ERROR, ContactFrameworkManager.getContactInstance().getLoginstatus());
	}
}
