/*
 * Checks MAWorkGroupManager's work-group calls against the test backend with a logged-in account.
 * Each call gets a success handler and an error handler, and the test waits until one of them has
 * caught a message. The first test posts a reply and then reads it back from the article list. The
 * second asks for a circle the server rejects and reads the error from the error handler.
 */
package com.welmerex.mos.workgroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.welmerex.mos.workgroup.model.WorkGroupArticleinfo;
import com.welmerex.mos.workgroup.model.WorkGroupArticlesinfo;

import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The work circle's server calls against the backend stand-in's work-group service, as zhangwei. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MAWorkGroupManagerTest {

	/**
	 * A JUnit rule's before() runs ahead of every test, so each test starts with the backend up
	 * and the account logged in.
	 */
	@Rule
	public final WorkGroupLogin stand = new WorkGroupLogin();
	/** Handler that keeps the last message it got. */
	private static class Catch extends Handler {
		Message last;

		Catch() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			// Message.obtain(msg) keeps a copy because the looper recycles the delivered message
			// after handleMessage returns, which would clear what and obj before the test reads
			// them.
			last = Message.obtain(msg);
		}
	}

	private static void waitFor(Catch a, Catch b) throws InterruptedException {
		// Polls at most 100 times, 50 ms apart (about 5 s), and stops as soon as either handler
		// holds a message; idling the main looper delivers what the call posted, and if nothing
		// comes the loop just ends and the test fails on the null that follows.
		for (int i = 0; i < 100 && a.last == null && b.last == null; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(0, TimeUnit.MILLISECONDS);
		}
	}

	@Test
	public void aReplyPostedIsListedUnderItsArticle() throws Exception {
		Catch ok = new Catch(), err = new Catch();
		MAWorkGroupManager.getGroupArticleReplyfromnet(ok, err, "a2", null, "nice", "");
		waitFor(ok, err);
		// The new reply's id comes back as the success message's obj.
		String id = (String) ok.last.obj;

		Catch ok2 = new Catch(), err2 = new Catch();
		MAWorkGroupManager.getGroupArticleListfromnet(ok2, err2, "g2", 10, 0, 8);
		waitFor(ok2, err2);
		WorkGroupArticlesinfo page = (WorkGroupArticlesinfo) ok2.last.obj;
		assertEquals(2020, ok2.last.what);
		WorkGroupArticleinfo article = page.workGroupArticleinfos.get(0);
		// The new reply is expected second in the first article's reply list, with its id and text
		// as posted.
		assertEquals(id, article.workGroupArticleReplayinfos.get(1).id);
		assertEquals("nice", article.workGroupArticleReplayinfos.get(1).rpcontent);
		assertEquals("Li Na", article.getAuthor_id().name);
	}

	@Test
	public void aFailedCallGivesTheServersCodeAndText() throws Exception {
		Catch ok = new Catch(), err = new Catch();
		MAWorkGroupManager.getGroupArticleListfromnet(ok, err, "gone", 10, 0, 8);
		waitFor(ok, err);
		assertTrue(ok.last == null);
		assertEquals(2021, err.last.what);
		assertEquals(120101, err.last.arg1);
		// The server's code arrives in arg1 and its text in obj, while the success handler stays
		// empty.
		assertEquals("the circle was deleted", err.last.obj);
	}
}
