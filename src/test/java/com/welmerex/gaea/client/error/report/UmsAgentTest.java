package com.welmerex.gaea.client.error.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.util.Base64;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.util.CommonUtils;
import com.welmerex.gaea.client.util.FileHelper;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

/** Crash logs: an uncaught exception is saved as a JSON record, then sent to the server and removed. */
@RunWith(RobolectricTestRunner.class)
public class UmsAgentTest {
	private Application app;
	private HttpServer server;
	private final List<String> received = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		AppContext.context = app;
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/client", exchange -> {
			synchronized (received) {
				received.add(exchange.getRequestURI().getPath() + " " + new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
			}
			exchange.sendResponseHeaders(200, 2);
			OutputStream out = exchange.getResponseBody();
			out.write("{}".getBytes());
			out.close();
		});
		server.start();
		FileHelper.writeFile(CommonUtils.getStoragePath("sys", "setting.xml"),
				"<setting><bcsUrl>http://127.0.0.1:" + server.getAddress().getPort() + "/client</bcsUrl></setting>");
		AppConfig.getInstance().loadSettings(app);
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call() && System.currentTimeMillis() < end)
			Thread.sleep(20);
	}

	@Test
	public void aCrashIsSavedThenSentAndRemoved() throws Exception {
		UmsAgent.init(app);
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		assertTrue(handler instanceof CrashHandler);

		handler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom in page"));
		final File saved = new File(CommonUtils.getStoragePath("data", "emperrorlog_"));
		waitFor(() -> saved.length() > 0);
		JsonObject record = JsonParser.parseString(FileHelper.readFile(saved.getPath(), app)).getAsJsonObject()
				.getAsJsonObject("errorInfo");
		String stack = new String(Base64.decode(record.get("errorlog").getAsString(), Base64.NO_WRAP), "UTF-8");
		assertTrue(stack.contains("boom in page"));
		assertEquals("android", record.get("ostype").getAsString());
		// the crash ends the process once the record is written
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));

		UmsAgent.sendSavedLogs(app, false);
		waitFor(() -> !saved.exists());
		assertFalse(saved.exists());
		assertEquals(1, received.size());
		assertTrue(received.get(0).startsWith("/client/apperrorlog "));
		JsonObject body = JsonParser.parseString(received.get(0).substring(received.get(0).indexOf(' ') + 1)).getAsJsonObject();
		assertEquals("home_exmobi@welmerex", body.get("appid").getAsString());
		assertEquals(record.get("errorlog"), body.getAsJsonObject("params").getAsJsonObject("apperrorlog").get("errorlog"));
	}

	@Test
	public void asecondCrashIsMergedIntoTheSavedRecords() throws Exception {
		final File saved = new File(CommonUtils.getStoragePath("data", "emperrorlog_"));
		JsonObject first = new JsonObject();
		first.addProperty("errorlog", "first");
		UmsAgent.saveErrorLog("errorInfo", first, app, false);
		waitFor(() -> saved.length() > 0);
		JsonObject second = new JsonObject();
		second.addProperty("errorlog", "second");
		UmsAgent.saveErrorLog("errorInfo", second, app, false);
		waitFor(() -> FileHelper.readFile(saved.getPath(), app).contains("second"));
		JsonObject all = JsonParser.parseString(FileHelper.readFile(saved.getPath(), app)).getAsJsonObject();
		assertEquals(2, all.getAsJsonArray("errorInfo").size());
		assertEquals("first", all.getAsJsonArray("errorInfo").get(0).getAsJsonObject().get("errorlog").getAsString());
	}
}
