/*
 * Opens PhoneBindActivity three ways from a LoginActivity and checks its message view. The view is
 * hidden when the screen is reached through forgotten password or message login. It is shown with
 * phone_bind_message when actionStart starts the screen with the phone_bind type.
 */
package com.welmerex.mobileark.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.gzgas.mobileark.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The phone screen's "the server asks" message: shown where the login asks for the phone, not where the user asked. */
@RunWith(RobolectricTestRunner.class)
public class PhoneScreenMessageTest {

	/** The message of the phone screen the activity started last */
	private static TextView message(Activity from) {
		// Builds the screen from the next intent the activity started, so each call must follow
		// exactly one launch.
		PhoneBindActivity screen = Robolectric.buildActivity(PhoneBindActivity.class, shadowOf(from).getNextStartedActivity())
				.setup().get();
		return (TextView) screen.findViewById(R.id.simple_text);
	}

	@Test
	public void onlyThePhoneTheServerAsksForShowsTheServersMessage() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.tv_forget_pw).performClick();
		assertEquals(View.GONE, message(login).getVisibility());
		login.findViewById(R.id.tv_message_login).performClick();
		assertEquals(View.GONE, message(login).getVisibility());

		// as InitUtil opens it when the login reply asks to bind a phone
		PhoneBindActivity.actionStart(login, "", "phone_bind", "");
		TextView bind = message(login);
		assertEquals(View.VISIBLE, bind.getVisibility());
		// The shown text must be the phone_bind_message string.
		assertEquals(login.getString(R.string.phone_bind_message), bind.getText().toString());
	}
}
