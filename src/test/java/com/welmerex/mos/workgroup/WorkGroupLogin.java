package com.welmerex.mos.workgroup;


import com.welmerex.backend.Backend;
import com.welmerex.mobileark.StartRun;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.OaSetInfo;

import org.junit.rules.ExternalResource;

/**
 * Test rule: the backend stand-in (with its work-group service) for each test, with zhangwei logged in as
 * the app logs in (LoginEvent, then the reply saved: session and the work-group server's URL).
 */
public class WorkGroupLogin extends ExternalResource {

	public Backend backend;

	@Override
	protected void before() throws Exception {
		StartRun.freshProcess();
		backend = StartRun.backend();
		OaSetInfo set = new OaSetInfo();
		set.setIp("127.0.0.1");
		set.setPort(backend.port());
		set.setEcid("welmerex");
		Global.getInstance().saveSettinfo(set);
		login("zhangwei", "zw2024");
	}

	@Override
	protected void after() {
		backend.stop();
		try {
			StartRun.freshProcess();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static void login(String account, String password) throws Exception {
		StartRun.loginAs(account, password);
		MAWorkGroupManager.cleaninit();
	}
}
