package com.welmerex.mobileark.ui.fragment;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.gzgas.mobileark.R;
import com.welmerex.backend.Backend;
import com.welmerex.mobileark.StartRun;
import com.welmerex.mobileark.ui.activity.MainActivity;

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
}
