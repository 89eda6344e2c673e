/*
 * Drives the settings screens through Robolectric against a running Backend: feedback that is sent
 * and answered, special-attention users that are picked and saved, and rows and a gesture lock
 * that depend on the login reply. Each test builds activities itself. It moves between them by
 * popping the Intent the current screen started and building the next screen from it, and it hands
 * results back with receiveResult. Checks read both the views and the Backend's stored settings,
 * so they poll with StartRun.waitFor instead of sleeping for a fixed time.
 */
package com.welmerex.mobileark.ui.activity.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.gzgas.mobileark.R;
import com.welmerex.backend.Backend;
import com.welmerex.mobileark.StartRun;
import com.welmerex.mobileark.manager.OrgLinearBean;
import com.welmerex.mobileark.manager.OrgLinearChildBean;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.net.obj.ConcermedUser;
import com.welmerex.mobileark.net.obj.Policy;
import com.welmerex.mobileark.net.rsp.LoginRsp;
import com.welmerex.mobileark.ui.activity.StartGroupChatActivity;
import com.welmerex.mobileark.watchdog.service.SharedPreferencesHelper;
import com.welmerex.mobileark.watchdog.service.WatchDogMySelfActivity;
import com.welmerex.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Feedback history, special attention and the login reply's settings fields (users.json: lina has
 * each on, zhangwei none) against the backend stand-in, logged in as zhangwei, under the app's own
 * Application (its lifecycle callbacks lock the screens).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

	private Backend backend;

	@Before
	public void setUp() throws Exception {
		// Kept in a field so tearDown stops the same instance the tests read.
		backend = MoreSettingsTest.loggedIn();
	}

	@After
	public void tearDown() throws Exception {
		// what a login kept stays off for later tests
		StartRun.loginAs("zhangwei", "zw2024");
		// Stopped only after the login above has run, so that login still has a running Backend to
		// reach.
		backend.stop();
		StartRun.freshProcess();
	}

	/** Types the text into the form, sends it and waits until the form is cleared */
	private static void send(ProposaReportActivity form, String text) throws Exception {
		final EditText comment = (EditText) form.findViewById(R.id.emp_proposa_comment_input);
		comment.setText(text);
		form.findViewById(R.id.report_ok).performClick();
		// The form empties its input once the send is done, so an empty field marks completion
		// before the next send starts.
		StartRun.waitFor("the feedback sent", new Callable<Boolean>() {
			public Boolean call() {
				return comment.getText().length() == 0;
			}
		});
	}

	/** The screen the activity asked for last, brought up from its Intent */
	private static <T extends Activity> T next(Activity from, Class<T> type) {
		// Pops the most recent start request; if nothing was started, this is null and the lookup
		// on the next line throws.
		Intent it = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), it.getComponent().getClassName());
		// The same Intent is used, so the new screen gets the extras the old one put in; setup
		// takes it through create, start and resume.
		return Robolectric.buildActivity(type, it).setup().get();
	}

	/**
	 * Waits for an exact child count, so a count that overshoots never ends the wait.
	 */
	private static List<String> rowsOnceLoaded(final MineFeedbackActivity a, final int rows) throws Exception {
		final ViewGroup layout = (ViewGroup) a.findViewById(R.id.feedback_layout);
		StartRun.waitFor(rows + " rows", new Callable<Boolean>() {
			public Boolean call() {
				return layout.getChildCount() == rows;
			}
		});
		return StartRun.texts(layout);
	}

	@Test
	public void feedbackHistoryShowsRepliesTakesAnswersAndDeletes() throws Exception {
		ProposaReportActivity form = Robolectric.buildActivity(ProposaReportActivity.class).setup().get();
		send(form, "The login page is slow");
		assertEquals("Thank you, your feedback was sent", ShadowToast.getTextOfLatestToast());
		send(form, "Please add a dark theme");
		// Index 0 is the first feedback stored, the slow-login one; the reply and the later answer
		// must carry its porposalid.
		String slow = backend.settings().feedback().get(0).get("porposalid").getAsString();
		// The reply is added on the Backend directly, so a screen only shows it after it loads
		// again.
		assertTrue(backend.settings().reply(slow, "Fixed in the next version"));

		form.findViewById(R.id.mobark_img_first).performClick();
		MineFeedbackActivity history = next(form, MineFeedbackActivity.class);
		List<String> rows = rowsOnceLoaded(history, 2);
		// newest first
		assertTrue(rows.indexOf("Please add a dark theme") < rows.indexOf("The login page is slow"));

		((ViewGroup) history.findViewById(R.id.feedback_layout)).getChildAt(1).performClick();
		// With the newest first, child 1 is the slow-login entry, and its thread holds two rows:
		// the feedback and the reply.
		MineFeedbackActivity thread = next(history, MineFeedbackActivity.class);
		assertTrue(rowsOnceLoaded(thread, 2).contains("Fixed in the next version"));
		thread.findViewById(R.id.feedback_reply).performClick();
		send(next(thread, ProposaReportActivity.class), "Thanks, it works now");
		// Index 2 carrying the original porposalid shows that the answer was filed under that
		// feedback and not as a new thread.
		assertEquals(slow, backend.settings().feedback().get(2).get("porposalid").getAsString());
		// The thread does not reload by itself here, so refresh is called before counting three
		// rows.
		thread.refresh();
		assertTrue(rowsOnceLoaded(thread, 3).contains("Thanks, it works now"));

		((ViewGroup) history.findViewById(R.id.feedback_layout)).getChildAt(0).performLongClick();
		// The long press opens a dialog whose content's first child holds the menu; entry 0
		// deletes the newest feedback, the dark-theme one.
		ViewGroup menu = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		menu.getChildAt(0).performClick();
		assertTrue(rowsOnceLoaded(history, 1).contains("The login page is slow"));
	}

	@Test
	public void specialAttentionPicksAreShownAndSaved() throws Exception {
		NotificationRemindActivity remind = MoreSettingsTest.loadedRemind();
		remind.findViewById(R.id.person_rl).performClick();
		Intent open = shadowOf(remind).getNextStartedActivity();
		SpecialAttentionActivity a = Robolectric.buildActivity(SpecialAttentionActivity.class, open).setup().get();
		// The picker's start Intent is kept so the result below can be delivered under it.
		a.findViewById(R.id.mobark_img_third).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		// the organisation the picker shows: one department with two members
		OrgLinearBean dept = new OrgLinearBean();
		dept.name = "Welmerex";
		dept.childList.add(new OrgLinearChildBean("2", "", "m-lina", "Li Na", "lina", "", "", "lina"));
		dept.childList.add(new OrgLinearChildBean("2", "", "m-wangfang", "Wang Fang", "wangfang", "", "", "wangfang"));
		ArrayList<OrgLinearBean> org = new ArrayList<OrgLinearBean>();
		org.add(dept);
		GlobalSet.policy = new Policy();
		// The organisation arrives through the ORG_LIST extra, so the tree holds exactly the
		// department built above.
		StartGroupChatActivity picker = Robolectric.buildActivity(StartGroupChatActivity.class,
				StartRun.received(pick).putExtra(StartGroupChatActivity.ORG_LIST, org)).setup().get();
		ExpandableListView tree = (ExpandableListView) picker.findViewById(R.id.mobark_content_list);
		for (int child = 0; child < 2; child++) {
			// Group 0, children 0 then 1, picks both members in that order; performItemClick
			// counts header rows, hence the flat position plus the header count.
			long pos = ExpandableListView.getPackedPositionForChild(0, child);
			tree.performItemClick(tree, tree.getFlatListPosition(pos) + tree.getHeaderViewsCount(), 0);
		}
		picker.findViewById(R.id.mobark_righttitle).performClick();
		// The title-bar button above set the picker's result, which is handed to the special
		// attention screen under the pick Intent.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		// Lets posted updates run before the adapter is read.
		ShadowLooper.idleMainLooper();
		ListView list = (ListView) a.findViewById(R.id.attention_list);
		assertEquals(2, list.getAdapter().getCount());
		// Rows follow the pick order, so the second member picked is item 1.
		assertEquals("Wang Fang", ((ConcermedUser) list.getAdapter().getItem(1)).getUsername());

		a.finish();
		// Finishing set the screen's result, which goes to the remind screen under the Intent that
		// opened it.
		shadowOf(remind).receiveResult(open, Activity.RESULT_OK, shadowOf(a).getResultIntent());
		// The save reaches the Backend asynchronously, so the stored list is polled until both
		// users are in it.
		StartRun.waitFor("both saved", new Callable<Boolean>() {
			public Boolean call() {
				return saved().getAsJsonArray("users").size() == 2;
			}
		});
		// Stored by login name, not by the display name the list shows.
		assertEquals("lina", saved().getAsJsonArray("users").get(0).getAsString());
	}

	private JsonObject saved() {
		// Read afresh on each call, so the polling above sees each new save.
		return backend.settings().disturbOf("zhangwei");
	}

	private static int shown(Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	@Test
	public void settingsFieldsShowTheRowsAndTimeTheGestureLock() throws Exception {
		StartRun.loginAs("zhangwei", "zw2024");
		// The first login's reply has the fields off, so all three rows are GONE.
		SecuritySettingActivity off = Robolectric.buildActivity(SecuritySettingActivity.class).setup().get();
		assertEquals(View.GONE, shown(off, R.id.pwdmodify_layout));
		assertEquals(View.GONE, shown(off, R.id.reloadconfig_layout));
		assertEquals(View.GONE, shown(off, R.id.tv_security_setting_phone_modify));

		StartRun.loginAs("lina", "ln-pass");
		// The controller is kept so that pause and resume can be driven by hand below.
		ActivityController<SecuritySettingActivity> c = Robolectric.buildActivity(SecuritySettingActivity.class).setup();
		SecuritySettingActivity on = c.get();
		assertEquals(View.VISIBLE, shown(on, R.id.pwdmodify_layout));
		assertEquals(View.VISIBLE, shown(on, R.id.reloadconfig_layout));
		assertEquals(View.VISIBLE, shown(on, R.id.tv_security_setting_phone_modify));

		// with the gesture lock on, a return within the interval (30 s) is let through, a later one locks
		Application app = RuntimeEnvironment.getApplication();
		SharedPreferencesHelper.getInstance(app).putBoolean("isOpenHandLock", true);
		// Drains the application's queue of started activities, so only what the resumes below
		// start is seen.
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
		c.pause();
		// Advances the main looper's clock 29 seconds while paused, one second under the interval.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
		c.resume();
		assertNull(shadowOf(app).getNextStartedActivity());
		c.pause();
		// 30 seconds reaches the interval, so this resume must start the lock screen through the
		// application.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		c.resume();
		Intent lock = shadowOf(app).getNextStartedActivity();
		assertEquals(WatchDogMySelfActivity.class.getName(), lock.getComponent().getClassName());
	}
}
