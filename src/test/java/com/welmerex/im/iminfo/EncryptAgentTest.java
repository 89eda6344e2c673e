package com.welmerex.im.iminfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Base64;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.welmerex.im.fhim.FhImDataEncryptListener;
import com.welmerex.mobileark.encrypt.AgentCallbackListener;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** IM text encryption: the key comes from a loopback key server, texts go there and back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EncryptAgentTest {

	private HttpServer server;
	private final AtomicReference<String> lastBody = new AtomicReference<String>();
	private volatile String reply;

	@Before
	public void setUp() throws IOException {
		Global.getInstance().setContext(RuntimeEnvironment.getApplication());
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/encrypt", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				InputStream in = ex.getRequestBody();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				int n;
				while ((n = in.read(buf)) > 0) {
					body.write(buf, 0, n);
				}
				lastBody.set(body.toString("UTF-8"));
				byte[] out = reply.getBytes("UTF-8");
				ex.sendResponseHeaders(200, out.length);
				OutputStream os = ex.getResponseBody();
				os.write(out);
				os.close();
			}
		});
		server.start();
		GlobalSet.encrypturl = "http://127.0.0.1:" + server.getAddress().getPort() + "/encrypt";
		GlobalSet.SESSIONID = "s-1";
	}

	@After
	public void tearDown() {
		server.stop(0);
		GlobalSet.encrypturl = "";
	}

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
	public void textMakesTheRoundTripUnderTheServersKey() throws Exception {
		reply = "{\"result\":0,\"key\":\"" + Base64.encodeToString(new byte[32], Base64.NO_WRAP) + "\"}";
		assertEquals(null, init());
		assertTrue(lastBody.get().contains("sessionid=s-1"));

		Result enc = new Result();
		EncryptAgent.getInstance().encryptText(false, "bob", "hello bob", enc);
		assertNotEquals("hello bob", enc.ok);

		Result dec = new Result();
		EncryptAgent.getInstance().decryptText(false, "bob", enc.ok, dec);
		assertEquals("hello bob", dec.ok);

		// a changed cipher text is refused, not decrypted
		byte[] raw = Base64.decode(enc.ok, Base64.NO_WRAP);
		raw[raw.length - 1] ^= 1;
		Result bad = new Result();
		EncryptAgent.getInstance().decryptText(false, "bob",
				Base64.encodeToString(raw, Base64.NO_WRAP), bad);
		assertEquals(null, bad.ok);
		assertTrue(bad.failed.startsWith("E_CRYPT"));
	}

	@Test
	public void aRefusedKeyRequestIsReportedAsAnError() throws Exception {
		reply = "{\"result\":3,\"message\":\"session expired\"}";
		String error = init();
		assertTrue(error, error.contains("session expired"));
	}
}
