/*
 * Rule that brings the app to the main screen before each test and, when asked, runs the contact
 * sign-in too, failing the setup unless that reports 1224. Tests can call signIn again to repeat
 * the sign-in. Each run clears results first, so results holds only the latest run's messages.
 */
package com.welmerex.mobileark;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.welmerex.mobileark.ui.activity.MainActivity;
import com.welmerex.mobileark.ui.activity.WelcomeActivity;
import com.welmerex.util.InitUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Test helper for the contact jobs: the app's start against the backend stand-in with the organisation
 * code set (server settings, login as zhangwei, main screen), then the contact sign-in the main screen
 * starts where the contact page is licensed (the licence grants none, so it is started directly). A
 * JUnit rule (StartRun.Stand).
 */
public class ContactRun extends StartRun.Stand {

	private final boolean signedIn;
	public MainActivity main;
	/** what the contact sign-in reported: 1224 signed in, 1225 failed */
	public final List<Integer> results = new ArrayList<Integer>();

	/** signedIn: the contact sign-in too (it must succeed) */
	public ContactRun(boolean signedIn) {
		this.signedIn = signedIn;
	}

	@Override
	protected void before() throws Throwable {
		super.before();
		StartRun run = new StartRun(false);
		run.launch(WelcomeActivity.class);
		main = run.toMain(backend);
		// The sign-in runs only when signedIn is set, and any first result other than 1224 aborts
		// the test before it starts.
		if (signedIn && signIn() != 1224) {
			throw new AssertionError("the contact sign-in failed");
		}
	}

	/** The contact sign-in and sync (InitUtil.initContact); returns what it reported */
	public int signIn() throws Exception {
		results.clear();
		// The handler is bound to the main looper, so its messages arrive only as that looper
		// runs.
		InitUtil.initContact(main, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				results.add(msg.what);
			}
		});
		StartRun.waitFor("the contact sign-in", () -> !results.isEmpty());
		// Only the first reported value is returned; any later messages stay in results.
		return results.get(0);
	}
}
