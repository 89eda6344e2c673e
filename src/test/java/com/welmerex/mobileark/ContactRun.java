package com.welmerex.mobileark;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.welmerex.backend.Backend;
import com.welmerex.mobileark.ui.activity.MainActivity;
import com.welmerex.mobileark.ui.activity.WelcomeActivity;
import com.welmerex.util.InitUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Test helper for the contact jobs: the app's start against the backend stand-in with the organisation
 * code set (server settings, login as zhangwei, main screen), then the contact sign-in the main screen
 * starts where the contact page is licensed (the licence grants none, so it is started directly).
 */
public class ContactRun {

	public final Backend backend;
	public MainActivity main;
	/** what the contact sign-in reported: 1224 signed in, 1225 failed */
	public final List<Integer> results = new ArrayList<Integer>();

	public ContactRun() throws Exception {
		StartRun.freshProcess();
		backend = StartRun.backend();
		StartRun run = new StartRun(false);
		run.launch(WelcomeActivity.class);
		main = run.toMain(backend);
	}

	/** Stops the stand-in and leaves no screens behind (as a process that ended) */
	public void stop() throws Exception {
		backend.stop();
		StartRun.freshProcess();
	}

	/** The contact sign-in and sync (InitUtil.initContact); returns what it reported */
	public int signIn() throws Exception {
		results.clear();
		InitUtil.initContact(main, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				results.add(msg.what);
			}
		});
		StartRun.waitFor("the contact sign-in", () -> !results.isEmpty());
		return results.get(0);
	}
}
