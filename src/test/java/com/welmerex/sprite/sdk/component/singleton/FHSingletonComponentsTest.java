package com.welmerex.sprite.sdk.component.singleton;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.sun.net.httpserver.HttpServer;
import com.welmerex.sprite.FHSpriteUtil;
import com.welmerex.sprite.FHSpriteUtilTest;
import com.welmerex.sprite.sdk.engine.FHApplicationInfoManager;
import com.welmerex.sprite.sdk.javascript.FHJScriptInstance;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Singleton components called from a page script of an opened app: App, File, Http (against a
 * server on 127.0.0.1).
 */
@RunWith(RobolectricTestRunner.class)
public class FHSingletonComponentsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void closeApps() {
		FHApplicationInfoManager.getInstance().clearApp();
	}

	/** the home page script of the demo app, opened as the host opens it */
	public static FHJScriptInstance openHome(TemporaryFolder tmp) throws Exception {
		File dir = FHSpriteUtilTest.demoApp(tmp);
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		FHSpriteUtil.init(host);
		final JSONObject[] done = new JSONObject[1];
		FHSpriteUtil.openApp(host, "demo", dir + "/app.json", new JSONObject("{\"type\":\"app\"}"), jo -> done[0] = jo);
		FHSpriteUtilTest.idleUntil(() -> done[0] != null);
		return FHApplicationInfoManager.getInstance().getAppMap().get("demo").getFHPageManager()
				.getHomeInstance().jsEngine;
	}

	public static Object js(FHJScriptInstance page, String script) {
		return page.executeScript(script, "t.js");
	}

	@Test
	public void appComponentAnswersVersionAndDeliversFiredEvents() throws Exception {
		FHJScriptInstance home = openHome(tmp);
		assertEquals("1.3.0", js(home, "App.getSdkVersion()"));
		js(home, "var pinged = 0; App.on('ping', function () { pinged++; }); App.fire('ping');");
		FHSpriteUtilTest.idleUntil(() -> ((Number) js(home, "pinged")).intValue() > 0);
		assertEquals(1, ((Number) js(home, "pinged")).intValue());
	}

	@Test
	public void fileComponentWritesAndReadsATextFile() throws Exception {
		FHJScriptInstance home = openHome(tmp);
		assertEquals(true, js(home, "File.writeTextFile({path: 'res:data/note.txt', append: false}, 'hello')"));
		assertEquals(true, js(home, "File.writeTextFile({path: 'res:data/note.txt', append: true}, ' world')"));
		assertEquals("hello world", js(home, "File.readTextFile('res:data/note.txt')"));
		assertEquals(true, js(home, "File.fileExist('res:data/note.txt')"));
	}

	@Test
	public void httpComponentGetsFromALoopbackServer() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		server.createContext("/hello", exchange -> {
			byte[] body = ("hi " + exchange.getRequestMethod()).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		try {
			FHJScriptInstance home = openHome(tmp);
			js(home, "var answer = null; Http.ajax({url: 'http://127.0.0.1:" + server.getAddress().getPort()
					+ "/hello', method: 'GET'}, function (r) { answer = r; });");
			FHSpriteUtilTest.idleUntil(() -> js(home, "answer") != null);
			assertEquals("200|hi GET", js(home, "answer.status + '|' + answer.data"));
		} finally {
			server.stop(0);
		}
	}
}
