/*
 * Robolectric tests that build a bare Activity, with or without the "action_issso" extra in its
 * launching intent, and check what SSOLoginEvents.loginSuccess and loginFailed do to it: their
 * return value, the result code and result intent they set, and whether the activity is finishing
 * afterwards.
 */
package com.welmerex.sso_v2.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** An SSO v2 request gets the login's end as its result; an ordinary login goes on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SSOLoginEventsTest {

	@Test
	public void anSsoRequestGetsTheSuccessAndTheScreenCloses() {
		// Only the "action_issso" extra separates this launch from the plain one at the end of the
		// next test, which sends an empty intent.
		Intent in = new Intent().putExtra("action_issso", 1);
		Activity a = Robolectric.buildActivity(Activity.class, in).setup().get();
		assertTrue(SSOLoginEvents.loginSuccess(a));
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// The default of -9 differs from the expected 0, so a result intent without "resultcode"
		// fails here instead of passing by accident.
		assertEquals(0, shadowOf(a).getResultIntent().getIntExtra("resultcode", -9));
	}

	@Test
	public void aFailureIsGivenBackAndAPlainLoginIsLeftAlone() {
		Activity sso = Robolectric.buildActivity(Activity.class,
				new Intent().putExtra("action_issso", 1)).setup().get();
		SSOLoginEvents.loginFailed(sso, "wrong password");
		assertEquals(Activity.RESULT_CANCELED, shadowOf(sso).getResultCode());
		assertEquals("wrong password", shadowOf(sso).getResultIntent().getStringExtra("resultmessage"));
		// A failure sets RESULT_CANCELED and the message, but unlike a success it leaves the
		// activity open.
		assertFalse(sso.isFinishing());

		Activity plain = Robolectric.buildActivity(Activity.class, new Intent()).setup().get();
		// Without the extra, loginSuccess returns false and neither finishes the activity nor is
		// expected to.
		assertFalse(SSOLoginEvents.loginSuccess(plain));
		assertFalse(plain.isFinishing());
	}
}
