package com.welmerex.mobileark;

import android.widget.EditText;

import com.gzgas.mobileark.R;
import com.welmerex.backend.Backend;
import com.welmerex.mobileark.ui.activity.LoginActivity;
import com.welmerex.mobileark.ui.activity.MainActivity;
import com.welmerex.mobileark.ui.activity.WelcomeActivity;
import com.welmerex.mobileark.ui.activity.more.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start example (README "Start"): the backend stand-in on a loopback port, then the app as Android
 * starts it (its Application, the launcher WelcomeActivity) under Robolectric, through the screens of a
 * first start: splash, guide, server settings (127.0.0.1 and the stand-in's port), login as a user of
 * stubs/backend/users.json, main screen. Prints each screen: its class and the texts it shows.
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

			run.passGuide();

			SettingActivity settings = run.next(SettingActivity.class);
			((EditText) settings.findViewById(R.id.set_ip)).setText("127.0.0.1");
			((EditText) settings.findViewById(R.id.set_port)).setText(String.valueOf(backend.port()));
			settings.findViewById(R.id.set_save).performClick();

			LoginActivity login = run.next(LoginActivity.class);
			((EditText) login.findViewById(R.id.LoginID)).setText("zhangwei");
			((EditText) login.findViewById(R.id.PassWord)).setText("zw2024");
			login.findViewById(R.id.ex_emp_ok).performClick();

			run.next(MainActivity.class);
			System.out.println("logged in as zhangwei, sessions on the backend: " + backend.sessions().size());
		} finally {
			backend.stop();
		}
	}
}
