/*
 * Checks the share screen, ShowWorkCirleActivity, as reached from another app and from
 * actionStart. shareFromApp routes an ACTION_SEND intent through IntentSendActivity and takes the
 * share screen that activity starts. send waits for the circle radio buttons, checks one, appends
 * words to the prefilled text and waits for the screen to finish. newest reads circle g2's first
 * article back from the server. The second test logs one account out and another in, then checks
 * that the share screen offers the new account's circles.
 */
package com.welmerex.mobileark.ui.activity.workcircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.gzgas.mobileark.R;
import com.welmerex.mobileark.StartRun;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.ui.activity.IntentSendActivity;
import com.welmerex.mobileark.ui.activity.LoginActivity;
import com.welmerex.mobileark.ui.activity.MainActivity;
import com.welmerex.mobileark.ui.fragment.workcircle.WorkCircleFragment;
import com.welmerex.mos.workgroup.MAWorkGroupManager;
import com.welmerex.mos.workgroup.WorkGroupLogin;
import com.welmerex.mos.workgroup.model.WorkGroupArticleinfo;
import com.welmerex.mos.workgroup.model.WorkGroupArticlesinfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Sharing into the work circle: text and a picture from another app, a link from the share panel. */
@RunWith(RobolectricTestRunner.class)
public class ShowWorkCirleActivityTest {

	@Rule
	public final WorkGroupLogin stand = new WorkGroupLogin();

	/**
	 * A single instance per test, so shareFromApp and the test bodies take started screens from
	 * the same run.
	 */
	private final StartRun run = new StartRun(false);

	/** Sends the share screen's post into the circle "Cyclists" with these words added */
	private static void send(final ShowWorkCirleActivity share, String words) throws Exception {
		// The radio buttons appear only once the circles have loaded. check selects by view id,
		// not by index, so it relies on the button ids the screen assigns.
		StartRun.waitFor("the circles", () -> ((RadioGroup) share.findViewById(R.id.wc_circle_choice)).getChildCount() == 2);
		((RadioGroup) share.findViewById(R.id.wc_circle_choice)).check(2);
		EditText input = (EditText) share.findViewById(R.id.wc_circle_input);
		// The words are appended to whatever the share prefilled, so the expected content is the
		// shared text followed by the words.
		input.setText(input.getText() + words);
		share.findViewById(R.id.wc_circle_send).performClick();
		// The screen finishing is the signal that the post was sent.
		StartRun.waitFor("the post", () -> share.isFinishing());
	}

	/** The newest article of the circle "Cyclists" on the server */
	private static WorkGroupArticleinfo newest() throws Exception {
		final AtomicReference<WorkGroupArticlesinfo> page = new AtomicReference<WorkGroupArticlesinfo>();
		// Requests circle g2's article list and waits for the Handler to receive it; the first
		// entry is treated as the newest.
		MAWorkGroupManager.getGroupArticleListfromnet(new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				page.set((WorkGroupArticlesinfo) msg.obj);
			}
		}, null, "g2", 1, 0, 0);
		StartRun.waitFor("the list", () -> page.get() != null);
		return page.get().workGroupArticleinfos.get(0);
	}

	private ShowWorkCirleActivity shareFromApp(Activity main, Intent send) throws Exception {
		// setClass keeps the action, type and extras but routes the intent to IntentSendActivity,
		// which must then start the share screen.
		Robolectric.buildActivity(IntentSendActivity.class, send.setClass(main, IntentSendActivity.class)).setup();
		return run.next(ShowWorkCirleActivity.class);
	}

	@Test
	public void textAPictureAndALinkArePostedToACircle() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		// A text share: the article's content must be the shared text followed by the appended
		// words.
		send(shareFromApp(main, new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_TEXT, "Road closed on Sunday")), " - take the bridge");
		assertEquals("Road closed on Sunday - take the bridge", newest().content);

		// A small file in external storage, shared by its file URI like a picture from another
		// app.
		File picture = new File(Environment.getExternalStorageDirectory(), "shared.png");
		FileOutputStream out = new FileOutputStream(picture);
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 });
		out.close();
		send(shareFromApp(main, new Intent(Intent.ACTION_SEND).setType("image/png")
				.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picture))), "Our route");
		WorkGroupArticleinfo a = newest();
		// The picture post must have type "2", and its first URL must start with the backend's
		// base URL, so the file was stored there.
		assertEquals("2", a.type);
		assertTrue(a.urlslist.get(0).startsWith(stand.backend.baseUrl()));

		// actionStart opens the share screen directly with a subject, a text and a link. The
		// stored content must be the text, then the link on the next line.
		ShowWorkCirleActivity.actionStart(main, 7, 10009, "Ride report", "Forty kilometres", "News", "channel", "",
				"https://news.example/ride");
		send(run.next(ShowWorkCirleActivity.class), "");
		a = newest();
		assertEquals("Ride report", a.subject);
		assertEquals("Forty kilometres\nhttps://news.example/ride", a.content);
	}

	@Test
	public void afterLogoutTheNextUsersCirclesAreOffered() throws Exception {
		// Logs in through the login screen to the main screen. Opening WorkCircleActivity then
		// fills the static circle list with the first account's two circles.
		MainActivity main = run.loginToMain(stand.backend, "zhangwei", "zw2024");
		Robolectric.buildActivity(WorkCircleActivity.class).setup();
		StartRun.waitFor("zhangwei's tabs", () -> WorkCircleFragment.circleSelectList.size() == 2);
		main.selectTab("more");
		main.getSupportFragmentManager().executePendingTransactions();
		ListView more = (ListView) main.getSupportFragmentManager().findFragmentByTag("more").getView();
		// The last row of the more tab logs out. The last login time is noted first, so the end of
		// the next sign-in can be detected.
		more.performItemClick(null, more.getCount() - 1, 0); // Log out
		String last = Global.getInstance().getPersonInfo().getLastLoginTime();
		StartRun.signIn(run.next(LoginActivity.class), "lina", "ln-pass");
		// A changed last login time shows that the second sign-in has finished before anything is
		// shared.
		StartRun.waitFor("lina signed in", () -> !last.equals(Global.getInstance().getPersonInfo().getLastLoginTime()));
		RadioGroup offered = (RadioGroup) shareFromApp(run.next(MainActivity.class), new Intent(Intent.ACTION_SEND)
				.setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Hello")).findViewById(R.id.wc_circle_choice);
		// Three choices rather than two show that the share screen took the new account's circles,
		// not the static list left from before.
		StartRun.waitFor("lina's three circles", () -> offered.getChildCount() == 3);
	}
}
