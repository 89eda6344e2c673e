/*
 * Builds MainActivity with a session id set. It checks that the message tab's fragment shows first
 * and is hidden once the More tab is selected. The plain Application leaves out the app's own
 * startup, so the Global context is set by hand. tearDown clears the static session id so it does
 * not reach other tests.
 */
package com.welmerex.mobileark.ui.activity;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v4.app.Fragment;

import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.ui.fragment.MessageFragment;
import com.welmerex.mobileark.ui.fragment.MoreFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The main screen's tabs show their pages. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MainActivityTabsTest {

	@After
	public void tearDown() {
		GlobalSet.SESSIONID = "";
	}

	@Test
	public void theMessageTabShowsTheMessageListAndAnotherTabHidesIt() {
		Global.getInstance().setContext(RuntimeEnvironment.getApplication());
		// A non-empty session keeps the main screen from sending the user back to the welcome
		// screen.
		GlobalSet.SESSIONID = "s1";
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();

		Fragment page = a.getSupportFragmentManager().findFragmentByTag("message");
		assertTrue(page instanceof MessageFragment);
		assertTrue(page.isVisible());

		a.selectTab("more");
		// The tab switch is a queued transaction. Executing it lets isHidden reflect the new tab.
		a.getSupportFragmentManager().executePendingTransactions();
		assertTrue(page.isHidden());
		assertTrue(a.getSupportFragmentManager().findFragmentByTag("more") instanceof MoreFragment);
	}
}
