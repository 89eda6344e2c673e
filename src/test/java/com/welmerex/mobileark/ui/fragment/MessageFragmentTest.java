package com.welmerex.mobileark.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;
import android.widget.ListView;

import com.gzgas.mobileark.R;
import com.welmerex.backend.Backend;
import com.welmerex.mobileark.StartRun;
import com.welmerex.mobileark.ui.activity.MainActivity;
import com.welmerex.mobileark.ui.activity.app.AppHtmlPreviewActivity;
import com.welmerex.mobileark.ui.activity.im.SysMsgActivity;
import com.welmerex.mobileark.ui.activity.im.notice.NoticeActivity;
import com.welmerex.mobileark.ui.activity.im.remind.RemindUndoActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The message tab's rows of system messages, to-dos and notices, refreshed from the server after login. */
@RunWith(RobolectricTestRunner.class)
public class MessageFragmentTest {

	private Backend backend;
	private final StartRun run = new StartRun(false);

	@Before
	public void setUp() throws Exception {
		StartRun.freshProcess();
		backend = StartRun.backend();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	private static ListView rows(MainActivity main) {
		return (ListView) main.getSupportFragmentManager().findFragmentByTag(MainActivity.TAB_MESSAGE).getView()
				.findViewById(R.id.wc_message_list);
	}

	private static List<String> row(MainActivity main, int i) {
		ListView list = rows(main);
		return StartRun.texts(list.getAdapter().getView(i, null, list));
	}

	@Test
	public void afterLoginTheServersMessagesShowAsRows() throws Exception {
		MainActivity main = run.login(backend, "zhangwei", "zw2024");
		run.runServices(5);
		// a row each for the notices (one of three read already), the system messages and the to-dos,
		// newest first: name, time, last text, unread count
		StartRun.waitFor("three rows", () -> rows(main).getAdapter().getCount() == 3);
		assertEquals(Arrays.asList("Announcements", "12-03 10:00", "Year-end meeting", "2"), row(main, 0));
		assertEquals(Arrays.asList("System messages", "12-03 09:00", "New client version", "3"), row(main, 1));
		assertEquals(Arrays.asList("To-do", "12-02 08:00", "Sign the contract", "2"), row(main, 2));
	}

	@Test
	public void eachRowOpensItsScreenAndItsCountDropsToZero() throws Exception {
		MainActivity main = run.login(backend, "zhangwei", "zw2024");
		run.runServices(5);
		StartRun.waitFor("three rows", () -> rows(main).getAdapter().getCount() == 3);
		Class<?>[] screens = { NoticeActivity.class, SysMsgActivity.class, RemindUndoActivity.class };
		String[][] items = { { "Year-end meeting", "Fire drill", "Office closed on Friday" },
				{ "New client version", "Server maintenance on Saturday", "Password expires in 7 days" },
				{ "Sign the contract", "Approve leave request" } };
		Activity[] opened = new Activity[screens.length];
		for (int i = 0; i < screens.length; i++) {
			ListView list = rows(main);
			list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			Activity screen = opened[i] = run.next(screens[i].asSubclass(Activity.class));
			assertTrue(StartRun.texts(screen.getWindow().getDecorView()).containsAll(Arrays.asList(items[i])));
			run.runServices(0);
			final int at = i;
			// name, time and text; no unread count
			StartRun.waitFor("row " + i + " read", () -> row(main, at).size() == 3);
		}
		// a notice opens its content
		ListView notices = (ListView) opened[0].findViewById(R.id.simple_list);
		assertEquals("Fire drill", StartRun.texts(notices.getAdapter().getView(1, null, notices)).get(0));
		notices.performItemClick(null, 1, 1);
		assertTrue(run.next(AppHtmlPreviewActivity.class).getIntent().getStringExtra(AppHtmlPreviewActivity.EXTRA_URL)
				.contains(Uri.encode("Fire drill at 15:00")));
	}
}
