package com.welmerex.mobileark.ui.fragment;

import android.widget.ListView;

import com.gzgas.mobileark.R;
import com.welmerex.backend.Backend;
import com.welmerex.mobileark.StartRun;
import com.welmerex.mobileark.ui.activity.MainActivity;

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

	@Test
	public void afterLoginTheServersMessagesShowAsRows() throws Exception {
		MainActivity main = run.login(backend, "zhangwei", "zw2024");
		run.runServices(5);
		// a row each for the system messages, the to-dos and the notices
		StartRun.waitFor("three rows", () -> rows(main).getAdapter().getCount() == 3);
	}
}
