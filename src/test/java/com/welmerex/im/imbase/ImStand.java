/*
 * JUnit rule that gives each IM test a fresh backend and a clean IM store, plus helpers that put
 * an account's app and IM settings in place. before() runs ahead of each test and after() at its
 * end. signIn only writes settings, while login also logs the IM client in and waits for it.
 */
package com.welmerex.im.imbase;

import com.google.gson.JsonObject;
import com.welmerex.backend.Backend;
import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.yuntx.YuntxConstant;
import com.welmerex.mobileark.StartRun;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.model.PersonInfo;
import com.welmerex.mobileark.net.obj.Policy;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.util.InitUtil;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * Test rule: the backend stand-in with its IM server for each test (ec1, an empty policy), and the
 * app's IM settings of one of its accounts as the contact login reply hands them out. After it the IM work
 * ends (StartRun.imEnded) and the stand-in stops.
 */
public class ImStand extends ExternalResource {

	public Backend backend;

	@Override
	protected void before() throws Exception {
		Global.getInstance().setContext(RuntimeEnvironment.getApplication());
		StartRun.serverAt(443, "ec1");
		GlobalSet.policy = new Policy();
		// a new process: the IM store opens its files in this run's folders
		Field store = YuntxMsgManger.class.getDeclaredField("instance");
		store.setAccessible(true);
		store.set(null, null);
		backend = StartRun.backend();
	}

	/** The app's account (as a login switches it) and its IM account, password and server address; returns the IM account */
	public String signIn(String account) {
		PersonInfo person = Global.getInstance().getPersonInfo();
		person.setAccount(account);
		person.setPassword("secret");
		Global.getInstance().savePerson(person);
		// The IM account, password and server address that the backend's IM server gives this
		// account in a login reply.
		JsonObject f = backend.im().loginFields(account);
		GlobalConfig.im_account = f.get("im_account").getAsString();
		GlobalConfig.im_password = f.get("im_password").getAsString();
		GlobalConfig.im_serverurl = f.get("im_serverurl").getAsString();
		return GlobalConfig.im_account;
	}

	/** Signs the account in (the IM session of a previous one ends) and waits for the IM login */
	public void login(String account) throws Exception {
		// Logging out and clearing isLogSuc first makes the wait below see only this login's
		// success, not a flag left over from an earlier account.
		ImCoreHelperManger.getInstance().imLogout();
		YuntxConstant.isLogSuc = false;
		signIn(account);
		InitUtil.initIm();
		ImCoreHelperManger.getInstance().imLogin();
		StartRun.waitFor("IM login", () -> YuntxConstant.isLogSuc);
	}

	@Override
	protected void after() {
		try {
			// IM work is ended before the backend stops. after() cannot throw checked exceptions,
			// so a failure is rethrown unchecked.
			StartRun.imEnded();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		backend.stop();
	}
}
