/*
 * Runs the app's first start from the launcher against a local backend, through splash, guide,
 * server settings and login to the main screen, and prints each screen it passes. It is a start
 * example rather than a check, and asserts nothing. The backend is stopped in finally, so its port
 * is released even if a screen step throws.
 */
package com.welmerex.mobileark;

import com.welmerex.backend.Backend;
import com.welmerex.mobileark.ui.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start example (README "Start"): the backend stand-in on a loopback port, then the app as Android
 * starts it (its Application, the launcher WelcomeActivity) under Robolectric, through the screens of a
 * first start: splash, guide, server settings (127.0.0.1, the stand-in's port, organisation code
 * welmerex), login as a user of stubs/backend/users.json, main screen. Prints each screen: its class and the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		Backend backend = StartRun.backend();
		System.out.println("backend stand-in: " + backend.baseUrl());
		try {
			StartRun run = new StartRun(true);
			run.launch(WelcomeActivity.class);

			run.toMain(backend);
			System.out.println("logged in as zhangwei, sessions on the backend: " + backend.sessions().size());
		} finally {
			backend.stop();
		}
	}
}
