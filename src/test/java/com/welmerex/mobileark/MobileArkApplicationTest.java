/*
 * Checks the Application's stack of activities. Two plain activities are built in turn, and the
 * static helpers must report the newer one as current, find either by class, finish one by class,
 * and finally finish all. The started and stopped counters are reset first, so visibility depends
 * only on this test's screens.
 */
package com.welmerex.mobileark;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The Application keeps the stack of live screens through the lifecycle callbacks it registers. */
@RunWith(RobolectricTestRunner.class)
public class MobileArkApplicationTest {

	/** Screens of earlier tests in this JVM stay counted as started: count from zero, as a new process does. */
	@Before
	public void freshCounters() throws Exception {
		// The counters are private static ints, reset by reflection; because they are static, they
		// otherwise keep the values earlier tests left in the same JVM.
		for (String name : new String[] { "started", "stopped" }) {
			Field f = MobileArkApplication.class.getDeclaredField(name);
			f.setAccessible(true);
			f.setInt(null, 0);
		}
	}

	public static class ListScreen extends Activity {
	}

	public static class DetailScreen extends Activity {
	}

	@Test
	public void stackFollowsTheScreensAndFinishesByClass() {
		ActivityController<ListScreen> list = Robolectric.buildActivity(ListScreen.class).setup();
		ActivityController<DetailScreen> detail = Robolectric.buildActivity(DetailScreen.class).setup();
		// The screen set up last is the current one.
		assertSame(detail.get(), MobileArkApplication.currentActivity());
		assertSame(list.get(), MobileArkApplication.findActivity(ListScreen.class));
		assertTrue(MobileArkApplication.isApplicationVisible());

		// findActivity returns null right after finishActivity, before any destroy callback, so
		// finishing by class also drops the screen from the stack.
		MobileArkApplication.finishActivity(DetailScreen.class);
		assertTrue(detail.get().isFinishing());
		assertSame(list.get(), MobileArkApplication.currentActivity());
		assertNull(MobileArkApplication.findActivity(DetailScreen.class));

		// Running the finished screen through the rest of its lifecycle must leave the list screen
		// on top.
		detail.pause().stop().destroy();
		assertSame(list.get(), MobileArkApplication.getInstance().getTopActivity());
		MobileArkApplication.finishAllActivity();
		// finishAllActivity finishes the remaining screen and empties the stack, so
		// currentActivity becomes null.
		assertTrue(list.get().isFinishing());
		assertNull(MobileArkApplication.currentActivity());
	}
}
