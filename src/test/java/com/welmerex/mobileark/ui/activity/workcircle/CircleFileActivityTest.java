/*
 * Taps a file name in the circle feed, builds the file screen from the Intent that tap starts, and
 * waits for that screen to hand the file to a viewer. The check then reads the viewer Intent's
 * file path from disk, so the file must be complete by the time the view Intent is fired.
 */
package com.welmerex.mobileark.ui.activity.workcircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.welmerex.mos.workgroup.WorkGroupLogin;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** An article's file (a4's circle-plan.txt) tapped in the feed: downloaded from the stand-in, then viewed. */
@RunWith(RobolectricTestRunner.class)
public class CircleFileActivityTest {

	@Rule
	public final WorkGroupLogin stand = new WorkGroupLogin();

	@Test
	public void theFileIsDownloadedAndViewed() throws Exception {
		WorkCircleActivity home = Robolectric.buildActivity(WorkCircleActivity.class).setup().get();
		View root = home.getWindow().getDecorView();
		// Up to five idle rounds of about a second each, until the feed shows the file name.
		for (int i = 0; i < 5 && WorkCircleActivityTest.findText(root, "circle-plan.txt") == null; i++) {
			CircleFollowActivityTest.idle(root);
		}
		WorkCircleActivityTest.findText(root, "circle-plan.txt").performClick();
		Intent open = shadowOf(home).getNextStartedActivity();
		CircleFileActivity file = Robolectric.buildActivity(CircleFileActivity.class, open).setup().get();
		Intent view = null;
		// The download runs off the main thread, so the view Intent is polled the same way.
		for (int i = 0; i < 5 && view == null; i++) {
			CircleFollowActivityTest.idle(file.getWindow().getDecorView());
			view = shadowOf(file).getNextStartedActivity();
		}
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("text/plain", view.getType());
		String text = new String(Files.readAllBytes(new File(view.getData().getPath()).toPath()), StandardCharsets.UTF_8);
		// The content read from disk proves the file was saved, not just named.
		assertTrue(text.startsWith("Circle plan"));
	}
}
