/*
 * Checks MainActivity under a plain Application. With an empty session it starts WelcomeActivity
 * and asks for auto-login. With a session it shows tabs only for licensed modules. setUp gives
 * Global the application context before each build, and tearDown clears the static session id.
 */
package com.welmerex.mobileark.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gzgas.mobileark.R;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The main screen: tabs only for licensed modules, and back to the start without a session. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MainActivityTest {

	@Before
	public void setUp() {
		Global.getInstance().setContext(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		GlobalSet.SESSIONID = "";
	}

	@Test
	public void withoutASessionTheStartRunsAgainWithAutoLogin() {
		GlobalSet.SESSIONID = "";
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();

		// The redirect appears as a started activity, read from the shadow.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("needAutoLogin", false));
	}

	@Test
	public void unlicensedModulesGetNoTab() {
		GlobalSet.SESSIONID = "s1";
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();

		ViewGroup bar = (ViewGroup) a.findViewById(R.id.main_tabbar);
		// Only two tabs exist, message and more, so contact has none.
		assertEquals(2, bar.getChildCount());
		assertEquals("message", a.getCurrentTab());
		// Selecting a tab that does not exist is ignored, and the current tab stays message.
		a.selectTab("contact");
		assertEquals("message", a.getCurrentTab());
		a.selectTab("more");
		assertEquals("more", a.getCurrentTab());
		// The More tab is the bar's second child, and it is marked selected.
		assertTrue(bar.getChildAt(1).isSelected());
		assertEquals("More", ((TextView) a.findViewById(R.id.mobark_maintitle)).getText().toString());
	}
}
