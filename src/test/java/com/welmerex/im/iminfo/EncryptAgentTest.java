/*
 * Tests the IM text encryption agent against the backend. signIn logs the account into the app
 * server to get a session, then sets its IM fields. signInWithEncryption follows the start-up
 * order: the key is fetched first, then IM logs in. init() turns the agent's asynchronous callback
 * into a blocking result with a latch, and Result records what encryptText and decryptText report.
 */
package com.welmerex.im.iminfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.util.Base64;

import com.google.gson.JsonObject;
import com.gzgas.mobileark.R;
import com.welmerex.im.fhim.FhImDataEncryptListener;
import com.welmerex.im.imbase.ImCoreHelperManger;
import com.welmerex.im.imbase.ImStand;
import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.yuntx.YuntxConstant;
import com.welmerex.mobileark.StartRun;
import com.welmerex.mobileark.encrypt.AgentCallbackListener;
import com.welmerex.util.InitUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** IM text encryption: the key comes from the stand-in's key server for the signed-in session. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EncryptAgentTest {

	@Rule
	public final ImStand stand = new ImStand();

	/** Logs the account in at the stand-in (its session and encrypturl) with its IM settings */
	private void signIn(String account, String password) throws Exception {
		// Points the app server at the backend's real port with organisation code welmerex,
		// replacing what the rule's before() set.
		StartRun.serverAt(stand.backend.port(), "welmerex");
		StartRun.loginAs(account, password);
		stand.signIn(account);
	}

	/** Signs in, then IM starts as after the contact sign-in with an encrypt URL: the key first, then the IM login */
	private void signInWithEncryption(String account, String password) throws Exception {
		// Ends any earlier IM session and clears the flag, so the wait below sees only this
		// account's login.
		ImCoreHelperManger.getInstance().imLogout();
		YuntxConstant.isLogSuc = false;
		signIn(account, password);
		InitUtil.initIm();
		// initEncryptSDK is private, so it is invoked by reflection with the application context;
		// the IM login it leads to is what the wait below watches.
		Method init = InitUtil.class.getDeclaredMethod("initEncryptSDK", Context.class);
		init.setAccessible(true);
		init.invoke(null, RuntimeEnvironment.getApplication());
		StartRun.waitFor("IM login", () -> YuntxConstant.isLogSuc);
	}

	/**
	 * Starts the agent and blocks for up to 10 seconds. It returns null on success, or code:msg on
	 * error, and the assertion fails if neither callback arrives in time.
	 */
	private String init() throws InterruptedException {
		final CountDownLatch done = new CountDownLatch(1);
		final AtomicReference<String> error = new AtomicReference<String>();
		EncryptAgent.getInstance().init(RuntimeEnvironment.getApplication(),
				new AgentCallbackListener() {
					@Override
					public void onSuccess() {
						done.countDown();
					}

					@Override
					public void onError(String code, String msg) {
						error.set(code + ":" + msg);
						done.countDown();
					}
				});
		assertTrue(done.await(10, TimeUnit.SECONDS));
		return error.get();
	}

	/**
	 * Keeps whichever callback fired. Tests read the fields right after the call, so they expect
	 * the callback to run before encryptText or decryptText returns.
	 */
	private static class Result extends FhImDataEncryptListener {
		String ok;
		String failed;

		@Override
		public void onFinish(String s) {
			ok = s;
		}

		@Override
		public void onFailed(String s) {
			failed = s;
		}
	}

	@Test
	public void privateTextIsSealedOnTheServerAndReadsPlainAtTheReceiver() throws Exception {
		signInWithEncryption("zhangwei", "zw2024");
		// The last argument is 1 here, so the text is sent as private; the server must store it
		// with isencrypt 1 and without the readable words.
		ImCoreHelperManger.getInstance().sendMessage_Txt("1001", "1002", "pay rise", "", 1);
		StartRun.waitFor("the message stored", () -> !stand.backend.im().messages().isEmpty());
		JsonObject stored = stand.backend.im().messages().get(0);
		assertEquals(1, stored.get("isencrypt").getAsInt());
		assertFalse(stored.get("content").getAsString().contains("pay rise"));

		// Lina goes through the same encryption start, so her key is in place when the offline
		// message arrives and is decrypted.
		signInWithEncryption("lina", "ln-pass");
		StartRun.waitFor("the message received", () -> !YuntxMsgManger.getInstance(RuntimeEnvironment.getApplication())
				.getMessages("1001", false, 1).isEmpty());
		List<YuntxBaseMsg> received = YuntxMsgManger.getInstance(RuntimeEnvironment.getApplication()).getMessages("1001", false, 1);
		assertEquals("pay rise", received.get(0).getText());
		// No init-failed toast was shown, so the key fetch worked for both accounts.
		assertFalse(ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(R.string.im_encrypt_init_failed)));
	}

	@Test
	public void aChangedCipherTextIsRefused() throws Exception {
		signIn("zhangwei", "zw2024");
		assertEquals(null, init());
		Result enc = new Result();
		EncryptAgent.getInstance().encryptText(false, "1002", "hello bob", enc);
		assertNotEquals("hello bob", enc.ok);

		byte[] raw = Base64.decode(enc.ok, Base64.NO_WRAP);
		// Flipping the lowest bit of the last byte changes the cipher text by one bit. Decryption
		// must then fail with an E_CRYPT error and give no plain text.
		raw[raw.length - 1] ^= 1;
		Result bad = new Result();
		EncryptAgent.getInstance().decryptText(false, "1002", Base64.encodeToString(raw, Base64.NO_WRAP), bad);
		assertEquals(null, bad.ok);
		assertTrue(bad.failed.startsWith("E_CRYPT"));
	}

	@Test
	public void aRefusedKeyRequestIsReportedAsAnError() throws Exception {
		signIn("zhangwei", "zw2024");
		// Clearing the backend's sessions means the key request carries a session the server no
		// longer knows, so init reports an error mentioning session expired.
		stand.backend.sessions().clear();
		String error = init();
		// The error itself is the assertion message, so a failing run shows what was actually
		// reported.
		assertTrue(error, error.contains("session expired"));
	}
}
