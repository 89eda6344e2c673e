/*
 * Drives the More page of the main screen after a full login through the launcher, using the
 * rule's backend. One test clicks every entry but the last and records which screen each starts.
 * The others cover the device compliance entry at position 5, which opens its screen only after a
 * server reply: when the reply holds the rules, when the server is stopped, and when the session
 * has expired. Started activities and toasts are read from Robolectric shadows, so each test
 * clears or counts them before the click it checks.
 */
package com.welmerex.mobileark.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.gzgas.mobileark.R;
import com.welmerex.mobileark.StartRun;
import com.welmerex.mobileark.ui.activity.LoginActivity;
import com.welmerex.mobileark.ui.activity.MainActivity;
import com.welmerex.mobileark.ui.activity.more.GetOutlineActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The main screen's More page, from the app's start logged in as zhangwei. */
@RunWith(RobolectricTestRunner.class)
public class MoreFragmentTest {

	/**
	 * Supplies the backend that the login and the compliance request go to, and that the tests
	 * stop or whose sessions they clear.
	 */
	@Rule
	public final StartRun.Stand stand = new StartRun.Stand();
	private final StartRun run = new StartRun(false);

	/** The More page of the main screen reached by logging in from the launcher */
	private ListView morePage() throws Exception {
		// Logs in as zhangwei against the rule's backend and returns the main activity the
		// launcher leads to.
		MainActivity main = run.loginToMain(stand.backend, "zhangwei", "zw2024");
		main.selectTab("more");
		// Runs the tab switch now, so the fragment and its view exist before they are looked up by
		// tag.
		main.getSupportFragmentManager().executePendingTransactions();
		// The fragment's root view is itself the ListView.
		return (ListView) main.getSupportFragmentManager().findFragmentByTag("more").getView();
	}

	@Test
	public void eachEntryOpensItsScreen() throws Exception {
		ListView more = morePage();
		List<String> opened = new ArrayList<String>();
		// The last entry is left out, so the loop clicks positions 0 to count-2.
		for (int i = 0; i < more.getCount() - 1; i++) {
			// Cleared before each click so the started activity read next belongs to this click
			// alone. A click that starts nothing directly records null.
			shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
			more.performItemClick(null, i, i);
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			opened.add(next == null ? null : next.getComponent().getShortClassName());
		}
		assertEquals(Arrays.asList("com.welmerex.mobileark.ui.activity.more.SecuritySettingActivity",
				"com.welmerex.mobileark.ui.activity.more.GesturePwdSetActivity",
				"com.welmerex.mobileark.ui.activity.more.NotificationRemindActivity",
				"com.welmerex.mobileark.ui.activity.more.ProposaReportActivity",
				"com.welmerex.mobileark.ui.activity.more.PluginVersionActivity",
				null, // device compliance: on the server's reply (deviceComplianceListsTheRulesWithTheirState)
				"com.welmerex.mobileark.ui.activity.LanguageSettingActivity",
				"be.mirenia.swiftp.SettingActivity"), opened);
	}

	@Test
	public void deviceComplianceListsTheRulesWithTheirState() throws Exception {
		// Position 5 is device compliance. run.next gives the screen the click started once the
		// server's reply has come in.
		morePage().performItemClick(null, 5, 5);
		GetOutlineActivity screen = run.next(GetOutlineActivity.class);
		// zhangwei's rules checked against the device of the login: it runs Android, it is not the bound phone
		assertEquals(Arrays.asList("Android client", "2026-11-01 09:00:00", "The client runs on Android (met)",
				"Bound device", "2026-11-02 09:00:00", "The phone bound to the account (not met)"),
				StartRun.texts(screen.findViewById(R.id.rules_layout)));
	}

	@Test
	public void deviceComplianceWithTheServerStoppedShowsTheErrorAndNoScreen() throws Exception {
		ListView more = morePage();
		// The backend is stopped only after the page is built, so the login works and only the
		// compliance request fails.
		stand.backend.stop();
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		more.performItemClick(null, 5, 5);
		String error = more.getContext().getString(R.string.http_error_connect);
		// Polls until the latest toast shows the connection error string.
		StartRun.waitFor("the error", () -> error.equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void deviceComplianceOnAnExpiredSessionGoesToTheLoginScreenOnce() throws Exception {
		ListView more = morePage();
		// Clearing the backend's sessions leaves the app holding a session the server no longer
		// knows.
		stand.backend.sessions().clear();
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		// Baseline for the exact count checked after the reply.
		int toasts = ShadowToast.shownToastCount();
		more.performItemClick(null, 5, 5);
		// Waits for the request to end and then drains the main looper, so every handler of the
		// reply has run before toasts and started screens are counted.
		StartRun.requestsEnded();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("the failed reply is handled once", toasts + 1, ShadowToast.shownToastCount());
		List<String> opened = new ArrayList<String>();
		// Drains every started activity, so a second start of the login screen would show up as an
		// extra entry in the list.
		for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
			opened.add(next.getComponent().getClassName());
		}
		assertEquals(Arrays.asList(LoginActivity.class.getName()), opened);
	}
}
