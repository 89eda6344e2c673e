/*
 * Runs the More settings screens against a Backend started by StartRun.loggedIn: do-not-disturb
 * switches, password change, feedback, device unbinding, the special attention list and plugin
 * versions. Each test starts from a fresh process with a live session, and stops the backend
 * afterwards. Results are checked both on screen and in what the backend stored, read through
 * saved() and backend.settings(). Server replies arrive asynchronously, so each step polls with
 * StartRun.waitFor for a visible effect before asserting. loadedRemind is public and static and
 * can be used outside this class.
 */
package com.welmerex.mobileark.ui.activity.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.gzgas.mobileark.R;
import com.welmerex.backend.Backend;
import com.welmerex.mobileark.StartRun;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.net.HttpHandler;
import com.welmerex.mobileark.net.event.more.SetDisturbDetailsReq;
import com.welmerex.mobileark.net.obj.ConcermedInfo;
import com.welmerex.mobileark.net.obj.ConcermedUser;
import com.welmerex.mobileark.net.obj.Policy;
import com.welmerex.mobileark.net.rsp.more.SetDisturbDetailsResp;
import com.welmerex.mobileark.uaa.MobileArkUAAAgent;
import com.welmerex.mobileark.ui.activity.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/** The settings screens against the backend stand-in, logged in as zhangwei. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MoreSettingsTest {

	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = loggedIn();
		// Every test needs a session; an empty id means the login in loggedIn did not take effect.
		assertFalse(GlobalSet.SESSIONID.isEmpty());
	}

	/** A fresh process with the server settings on the backend stand-in, logged in as zhangwei */
	static Backend loggedIn() throws Exception {
		// freshProcess comes first, so the login lands in cleared state rather than being wiped by
		// the reset.
		StartRun.freshProcess();
		return StartRun.loggedIn();
	}

	/**
	 * Returns whether the backend accepts the pair; used to prove which password is current after
	 * a change.
	 */
	private static boolean login(String account, String password) throws Exception {
		return StartRun.login(account, password);
	}

	@After
	public void tearDown() throws Exception {
		backend.stop();
		StartRun.freshProcess();
	}

	/**
	 * Reads the do-not-disturb record the backend holds for the logged-in account. It is fetched
	 * again on each call, so the polls below see later saves.
	 */
	private JsonObject saved() {
		return backend.settings().disturbOf("zhangwei");
	}

	@Test
	public void doNotDisturbIsLoadedAndEachSwitchIsSaved() throws Exception {
		final NotificationRemindActivity a = Robolectric.buildActivity(NotificationRemindActivity.class).setup().get();
		// The settings load asynchronously; non-empty person_num text marks them as shown.
		StartRun.waitFor("the settings", new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) a.findViewById(R.id.person_num)).getText().length() > 0;
			}
		});
		// nothing saved yet: off, quiet hours default to 23:00 - 07:00 next day
		assertEquals(View.GONE, a.findViewById(R.id.receive_msg_lay).getVisibility());
		assertEquals("23:00", ((TextView) a.findViewById(R.id.startTime)).getText().toString());
		assertEquals("次日 07:00", ((TextView) a.findViewById(R.id.endTime)).getText().toString());

		a.findViewById(R.id.open_bt).performClick();
		// Turning the master switch on saves disturbflag as "1", together with the default times
		// in HHmm form: the shown "23:00" is stored as "2300".
		StartRun.waitFor("the master switch saved", new Callable<Boolean>() {
			public Boolean call() {
				return "1".equals(saved().get("disturbflag").getAsString());
			}
		});
		StartRun.waitFor("the type switches shown", new Callable<Boolean>() {
			public Boolean call() {
				return a.findViewById(R.id.receive_msg_lay).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("2300", saved().get("starttime").getAsString());
		assertEquals("0700", saved().get("endtime").getAsString());

		// The IM switch starts on, so one tap saves im as "0"; the circle flag quanzi stays "1".
		a.findViewById(R.id.im_bt).performClick();
		StartRun.waitFor("the IM switch saved", new Callable<Boolean>() {
			public Boolean call() {
				return "0".equals(saved().getAsJsonObject("flags").get("im").getAsString());
			}
		});
		assertEquals("1", saved().getAsJsonObject("flags").get("quanzi").getAsString());
	}

	@Test
	public void passwordChangeChecksTheFieldsThenTheServer() throws Exception {
		final PwdModifyActivity a = Robolectric.buildActivity(PwdModifyActivity.class).setup().get();
		((EditText) a.findViewById(R.id.et_modifypwd_old)).setText("zw2024");
		((EditText) a.findViewById(R.id.et_modifypwd_new)).setText("new-1");
		((EditText) a.findViewById(R.id.et_modifypwd_query)).setText("new-2");
		// mobark_img_third submits the form. New and confirm fields differ, so a toast from the
		// string resource appears; idling the main looper is enough to check it.
		a.findViewById(R.id.mobark_img_third).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(a.getString(R.string.more_pwd_query_equal), ShadowToast.getTextOfLatestToast());

		((EditText) a.findViewById(R.id.et_modifypwd_old)).setText("wrong");
		((EditText) a.findViewById(R.id.et_modifypwd_query)).setText("new-1");
		a.findViewById(R.id.mobark_img_third).performClick();
		// With a wrong current password, the refusal toast is polled for, and the screen must stay
		// open.
		StartRun.waitFor("the refusal", new Callable<Boolean>() {
			public Boolean call() {
				return "the current password is wrong".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertFalse(a.isFinishing());

		((EditText) a.findViewById(R.id.et_modifypwd_old)).setText("zw2024");
		// With the right current password the screen finishes with RESULT_OK, and after that the
		// backend accepts only the new password.
		a.findViewById(R.id.mobark_img_third).performClick();
		StartRun.waitFor("the change", new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertFalse(login("zhangwei", "zw2024"));
		assertTrue(login("zhangwei", "new-1"));
	}

	@Test
	public void feedbackReachesTheServerAndTheFormIsCleared() throws Exception {
		final ProposaReportActivity a = Robolectric.buildActivity(ProposaReportActivity.class).setup().get();
		final EditText comment = (EditText) a.findViewById(R.id.emp_proposa_comment_input);
		// An empty comment sends nothing, so the backend's feedback list stays empty.
		a.findViewById(R.id.report_ok).performClick();
		assertTrue(backend.settings().feedback().isEmpty());

		comment.setText("The login page is slow");
		((EditText) a.findViewById(R.id.emp_proposa_address_input)).setText("13800000001");
		a.findViewById(R.id.report_ok).performClick();
		// The cleared comment field marks a successful send; the first stored entry then carries
		// the account, message and contact info.
		StartRun.waitFor("the feedback", new Callable<Boolean>() {
			public Boolean call() {
				return comment.getText().length() == 0;
			}
		});
		JsonObject f = backend.settings().feedback().get(0);
		assertEquals("zhangwei", f.get("account").getAsString());
		assertEquals("The login page is slow", f.get("message").getAsString());
		assertEquals("13800000001", f.get("contactinfo").getAsString());
	}

	@Test
	public void unbindingEndsTheSessionAndGoesBackToLogin() throws Exception {
		// A default Policy is in place before the security screen is built.
		GlobalSet.policy = new Policy();
		final SecuritySettingActivity a = Robolectric.buildActivity(SecuritySettingActivity.class).setup().get();
		// The session id is kept, so its removal on the backend can be checked after unbinding.
		final String session = GlobalSet.SESSIONID;
		assertTrue(backend.sessions().containsKey(session));
		a.findViewById(R.id.deviceunbind_layout).performClick();
		// The latest dialog's content view holds the menu as its first child.
		ViewGroup sheet = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		ViewGroup menu = (ViewGroup) sheet.getChildAt(0);
		// title, "unbind", cancel
		assertEquals(a.getString(R.string.more_unbind_ok), ((TextView) menu.getChildAt(1)).getText().toString());
		menu.getChildAt(1).performClick();

		StartRun.waitFor("the login screen", new Callable<Boolean>() {
			public Boolean call() {
				// peek leaves the Intent queued, so polling it again and again does not consume
				// it.
				Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
				return next != null && LoginActivity.class.getName().equals(next.getComponent().getClassName());
			}
		});
		assertFalse(backend.sessions().containsKey(session));
	}

	/** The message notification screen once it shows the server's settings */
	public static NotificationRemindActivity loadedRemind() throws Exception {
		final NotificationRemindActivity remind = Robolectric.buildActivity(NotificationRemindActivity.class).setup().get();
		StartRun.waitFor("the settings", new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) remind.findViewById(R.id.person_num)).getText().length() > 0;
			}
		});
		return remind;
	}

	/** The special attention screen, opened from the notification settings, with these people saved */
	private static SpecialAttentionActivity attention(String... ids) throws Exception {
		// Only login ids are set; names and departments shown later must come from the backend.
		ArrayList<ConcermedUser> users = new ArrayList<ConcermedUser>();
		for (String id : ids) {
			ConcermedUser u = new ConcermedUser();
			u.setLoginid(id);
			users.add(u);
		}
		SetDisturbDetailsResp seeded = new SetDisturbDetailsResp();
		// Seeds the account's record with disturb off, times 2200 to 0600 and these people.
		// sendMessage fills the response before it returns, as the assertion right after shows.
		new HttpHandler(RuntimeEnvironment.getApplication()).sendMessage(
				new SetDisturbDetailsReq("0", "2200", "0600", new ArrayList<ConcermedInfo>(), users), seeded);
		assertTrue(seeded.isOK());

		NotificationRemindActivity remind = loadedRemind();
		// Tapping person_rl on the loaded notification screen starts the attention screen; its
		// Intent is reused to build it.
		remind.findViewById(R.id.person_rl).performClick();
		Intent open = shadowOf(remind).getNextStartedActivity();
		return Robolectric.buildActivity(SpecialAttentionActivity.class, open).setup().get();
	}

	@Test
	public void aSpecialAttentionPersonIsRemovedOnTheServerAndTheFlagStays() throws Exception {
		final SpecialAttentionActivity a = attention("lina", "wangfang");
		ListView list = (ListView) a.findViewById(R.id.attention_list);
		assertEquals(2, list.getAdapter().getCount());
		// The row holds the display name the backend has for the first id, not the id itself.
		assertEquals("Li Na", ((ConcermedUser) list.getAdapter().getItem(0)).getUsername());

		// The long click goes straight to the listener; the first entry of the resulting menu
		// removes the person.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
		ViewGroup menu = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		menu.getChildAt(0).performClick();
		StartRun.waitFor("the removal saved", new Callable<Boolean>() {
			public Boolean call() {
				// The backend's users array shrinks to one, keeping only the second id, while the
				// seeded disturb flag is left alone.
				return saved().getAsJsonArray("users").size() == 1;
			}
		});
		assertEquals("wangfang", saved().getAsJsonArray("users").get(0).getAsString());
		// do-not-disturb stays off
		assertEquals("0", saved().get("disturbflag").getAsString());
		// Finishing puts the remaining list into the result under concermedUsers, here one person.
		a.finish();
		assertEquals(1, ((ArrayList<?>) shadowOf(a).getResultIntent().getSerializableExtra("concermedUsers")).size());
	}

	@Test
	public void aDeletedSpecialAttentionPersonLeavesOneRowShown() throws Exception {
		final ListView list = (ListView) attention("lina", "wangfang").findViewById(R.id.attention_list);
		// Uses the laid-out child row, unlike the test above, so the laid-out rows are what gets
		// checked.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		ViewGroup menu = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		menu.getChildAt(0).performClick();
		// the row goes at once, while the server is still asked
		assertEquals(1, list.getCount());
		// The latest dialog is now the progress dialog shown during the request; its closing marks
		// the server reply.
		final Dialog progress = ShadowDialog.getLatestDialog();
		StartRun.waitFor("the reply", new Callable<Boolean>() {
			public Boolean call() {
				return !progress.isShowing();
			}
		});
		// After the reply, exactly one laid-out row remains, and it shows the second person's
		// name.
		assertEquals(1, list.getChildCount());
		assertTrue(StartRun.texts(list.getChildAt(0)).contains("Wang Fang"));
	}

	@Test
	public void pluginVersionsAreShown() {
		PluginVersionActivity a = Robolectric.buildActivity(PluginVersionActivity.class).setup().get();
		// The UAA row shows exactly MobileArkUAAAgent.getVersion(); the other version only needs
		// to be non-empty.
		assertEquals(MobileArkUAAAgent.getVersion(), ((TextView) a.findViewById(R.id.uaa_version)).getText().toString());
		assertTrue(((TextView) a.findViewById(R.id.mobark_exmobi_version)).getText().length() > 0);
		// vpn_ishidden is "true": no VPN row
		assertEquals(View.GONE, a.findViewById(R.id.vpn_versionlayout).getVisibility());
	}

	@Test
	public void specialAttentionListsEachPersonWithTheirDepartment() throws Exception {
		ListView list = (ListView) attention("lina", "wangfang").findViewById(R.id.attention_list);
		// Each row also shows the department the backend holds for that person, in list order.
		assertTrue(StartRun.texts(list.getAdapter().getView(0, null, list)).contains("Head office"));
		assertTrue(StartRun.texts(list.getAdapter().getView(1, null, list)).contains("Office"));
	}
}
