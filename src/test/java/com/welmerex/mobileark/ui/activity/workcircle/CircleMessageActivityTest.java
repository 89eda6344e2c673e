/*
 * Drives the circle-message screen end to end. One account likes and replies to article a1 through
 * MAWorkGroupManager; each call's Handler bumps a counter on the main looper, so the test waits
 * for the server's answer before the next call. The article's author then logs in and opens
 * CircleMessageActivity, whose list is polled through showing until its texts match exactly. A
 * filter click narrows the list, a row click must start CircleDetailActivity, and that screen must
 * come to show the reply text.
 */
package com.welmerex.mobileark.ui.activity.workcircle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.gzgas.mobileark.R;
import com.welmerex.mobileark.StartRun;
import com.welmerex.mos.workgroup.MAWorkGroupManager;
import com.welmerex.mos.workgroup.WorkGroupLogin;

import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Circle messages: another user's like and reply on zhangwei's article are listed, filtered, and open it. */
@RunWith(RobolectricTestRunner.class)
public class CircleMessageActivityTest {

	/**
	 * A new WorkGroupLogin for every test; the test switches the signed-in account through its
	 * static login method.
	 */
	@Rule
	public final WorkGroupLogin stand = new WorkGroupLogin();

	/**
	 * Polls until the list's texts, in order, equal the given texts, so an extra or missing row
	 * also fails the match. Each poll measures and lays the list out at 480 by 800, because a
	 * ListView creates its row views only during layout and would otherwise have none to read.
	 */
	private static void showing(final ListView list, final String... texts) throws Exception {
		StartRun.waitFor(Arrays.toString(texts), new Callable<Boolean>() {
			public Boolean call() {
				list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
						View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
				list.layout(0, 0, 480, 800);
				return StartRun.texts(list).equals(Arrays.asList(texts));
			}
		});
	}

	@Test
	public void aLikeAndAReplyFromAnotherUserAreListedAndOpenTheArticle() throws Exception {
		WorkGroupLogin.login("lina", "ln-pass");
		// Counts Handler callbacks: the like must bring it to 1 and the reply to 2. Each request
		// therefore finishes before the next one starts and before the account switch.
		final AtomicInteger done = new AtomicInteger();
		Handler ok = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				done.incrementAndGet();
			}
		};
		MAWorkGroupManager.groupArticleLikefromnet(ok, null, "a1");
		StartRun.waitFor("the like", () -> done.get() == 1);
		MAWorkGroupManager.getGroupArticleReplyfromnet(ok, null, "a1", null, "Great work", "0");
		StartRun.waitFor("the reply", () -> done.get() == 2);
		// The switch comes only after both callbacks, so both actions are made as the first
		// account and show up as messages for the author.
		WorkGroupLogin.login("zhangwei", "zw2024");

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CircleMessageActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		CircleMessageActivity a = Robolectric.buildActivity(CircleMessageActivity.class, intent).setup().get();
		// The list is the second child of the first child under simple_content; the first child of
		// that same parent is the filter grid used below.
		ListView list = (ListView) ((android.view.ViewGroup) ((android.view.ViewGroup) a
				.findViewById(R.id.simple_content)).getChildAt(0)).getChildAt(1);
		// Each message shows as two texts, the action line and then the article title. The reply,
		// being newer, is listed above the like.
		showing(list, "Li Na replied: Great work", "Release 1.0 is out", "Li Na liked your article",
				"Release 1.0 is out");

		GridView filters = (GridView) ((android.view.ViewGroup) list.getParent()).getChildAt(0);
		// Position 2 of the filter grid leaves only the like, so the list drops from four texts to
		// two.
		filters.performItemClick(null, 2, 2);
		showing(list, "Li Na liked your article", "Release 1.0 is out");

		// Tapping the remaining row must start the detail screen. The started intent is read from
		// the shadow rather than run.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(CircleDetailActivity.class.getName(), open.getComponent().getClassName());
		// The detail screen is built from that very intent. Its content arrives asynchronously,
		// hence the wait for the reply text.
		final CircleDetailActivity detail = Robolectric.buildActivity(CircleDetailActivity.class, open).setup().get();
		StartRun.waitFor("the article", () -> StartRun.texts(detail.getWindow().getDecorView()).toString()
				.contains("Great work"));
		assertEquals(View.GONE, a.findViewById(R.id.simple_text).getVisibility());
	}
}
