/*
 * A JUnit rule built on StartRun.Stand: after the base setup it points the app at the backend's
 * port and logs the test account in, and login() always calls MAWorkGroupManager.cleaninit() right
 * after StartRun.loginAs.
 */
package com.welmerex.mos.workgroup;

import com.welmerex.mobileark.StartRun;

/**
 * Test rule: the backend stand-in (with its work-group service) for each test, with zhangwei logged in as
 * the app logs in (LoginEvent, then the reply saved: session and the work-group server's URL).
 */
public class WorkGroupLogin extends StartRun.Stand {

	@Override
	protected void before() throws Throwable {
		super.before();
		StartRun.serverAt(backend.port(), "welmerex");
		login("zhangwei", "zw2024");
	}

	public static void login(String account, String password) throws Exception {
		StartRun.loginAs(account, password);
		MAWorkGroupManager.cleaninit();
	}
}
