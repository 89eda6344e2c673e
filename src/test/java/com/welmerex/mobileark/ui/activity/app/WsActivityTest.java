/*
 * Checks offline sign-in from the login screen. setUp saves an account allowed to log in offline
 * and a gesture lock whose stored password is the MD5 hex of "0125", matching the points 0, 1, 2,
 * 5 drawn in the passing test. Each test taps the login screen's offline link and builds the
 * WsActivity it starts from that intent. A correct gesture sets the static WsActivity.offLine and
 * starts MainActivity. Five wrong gestures finish the screen with offLine still false.
 */
package com.welmerex.mobileark.ui.activity.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.gzgas.mobileark.R;
import com.welmerex.mobileark.StartRun;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.PersonInfo;
import com.welmerex.mobileark.ui.activity.LoginActivity;
import com.welmerex.mobileark.ui.activity.MainActivity;
import com.welmerex.mobileark.watchdog.service.SharedPreferencesHelper;
import com.welmerex.mobileark.watchdog.service.WatchDogMySelfActivityTest;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Offline sign-in from the login screen: the server allowed it and a gesture lock is set; no server runs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WsActivityTest {

	@Before
	public void setUp() throws Exception {
		StartRun.freshProcess();
		PersonInfo person = Global.getInstance().getPersonInfo();
		person.setAccount("zhangwei");
		// The person is saved with offline login allowed before LoginActivity is built, and
		// offlineFromLogin asserts the offline link is visible.
		person.setOfflinelogin("1");
		Global.getInstance().savePerson(person);
		SharedPreferencesHelper sph = SharedPreferencesHelper.getInstance(RuntimeEnvironment.getApplication());
		sph.putBoolean("isOpenHandLock", true);
		// The lock is enabled and its password stored as a hex MD5 digest, the form the gesture
		// screen compares against.
		sph.putString("password", DigestUtils.md5Hex("0125"));
	}

	@After
	public void tearDown() throws Exception {
		// offLine is static and outlives the activity, so it is reset here or a passing test would
		// leave the next one offline.
		WsActivity.offLine = false;
		StartRun.freshProcess();
	}

	private WsActivity offlineFromLogin() {
		Application app = RuntimeEnvironment.getApplication();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class)).setup().get();
		View offline = login.findViewById(R.id.tv_message_offlinelogin);
		assertEquals(View.VISIBLE, offline.getVisibility());
		offline.performClick();
		// The click only records the started intent. WsActivity is then built from that same
		// intent, so it gets whatever extras login put in.
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(WsActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(WsActivity.class, next).setup().get();
	}

	@Test
	public void theUsersGestureOpensTheMainScreenOffline() throws Exception {
		WsActivity ws = offlineFromLogin();

		WatchDogMySelfActivityTest.draw(ws, 0, 1, 2, 5);

		assertTrue(WsActivity.offLine);
		Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
	}

	@Test
	public void wrongGesturesLeaveTheUserOnline() throws Exception {
		WsActivity ws = offlineFromLogin();

		WatchDogMySelfActivityTest.draw(ws, 3, 4, 5, 8);
		// After one wrong gesture the hint reports 4 tries left. The loop draws four more, five in
		// all, which ends the screen.
		assertEquals(ws.getString(R.string.watchdog_wrong, 4),
				((TextView) ws.findViewById(R.id.watchdog_hint)).getText().toString());
		for (int i = 1; i < 5; i++) {
			WatchDogMySelfActivityTest.draw(ws, 3, 4, 5, 8);
		}

		assertTrue(ws.isFinishing());
		assertFalse(WsActivity.offLine);
	}
}
