package com.welmerex.mos.workgroup;

import android.app.Activity;

import com.welmerex.backend.Backend;
import com.welmerex.mobileark.StartRun;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.OaSetInfo;
import com.welmerex.mobileark.net.HttpHandler;
import com.welmerex.mobileark.net.event.LoginEvent;
import com.welmerex.mobileark.net.rsp.LoginRsp;
import com.welmerex.util.Utils;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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
		Activity a = Robolectric.buildActivity(Activity.class).get();
		LoginEvent login = new LoginEvent(a);
		login.setLoginName(account);
		login.setPassword(password);
		LoginRsp rsp = new LoginRsp();
		new HttpHandler(RuntimeEnvironment.getApplication()).sendMessage(login, rsp);
		if (!rsp.isOK()) {
			throw new AssertionError("login of " + account + " refused");
		}
		Utils.saveUserInfo(rsp, account, a);
		MAWorkGroupManager.cleaninit();
	}
}
