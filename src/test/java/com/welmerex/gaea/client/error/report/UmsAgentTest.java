/*
 * Tests the crash-log path. CrashHandler, installed as the default uncaught-exception handler by
 * ExmobiUtil.init, saves the error through UmsAgent into an emperrorlog_ file and kills the
 * process. The next init posts that file to the server and deletes it once it is accepted. setUp
 * starts a test backend and runs init once against it so the handler is in place, and each test
 * then causes a crash or saves records directly. Saving and uploading run on UmsAgent's own
 * handler thread, so tests either poll with waitFor or idle that thread's looper.
 */
package com.welmerex.gaea.client.error.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Handler;
import android.util.Base64;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welmerex.backend.Backend;
import com.welmerex.exmobi.ExmobiUtil;
import com.welmerex.gaea.client.util.CommonUtils;
import com.welmerex.gaea.client.util.FileHelper;
import com.welmerex.mobileark.StartRun;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

/**
 * Crash logs: an uncaught exception is saved as a JSON record, then sent to the server at the
 * engine's next start (ExmobiUtil.init) and removed once the server took it.
 */
@RunWith(RobolectricTestRunner.class)
public class UmsAgentTest {
	private Application app;
	private Backend backend;
	private File saved;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		backend = StartRun.backend();
		ExmobiUtil.init(app, backend.baseUrl(), backend.baseUrl(), false);
		// The one file every test reads, named by CommonUtils from the "data" folder and the
		// "emperrorlog_" prefix.
		saved = new File(CommonUtils.getStoragePath("data", "emperrorlog_"));
	}

	@After
	public void tearDown() {
		// Stops the backend from setUp; withTheServerDownTheLogStays has already stopped it, so
		// there it is stopped a second time.
		backend.stop();
	}

	private static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		// Polls every 20 ms for at most 10 s and returns either way, leaving the caller's
		// assertion to report a timeout.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call() && System.currentTimeMillis() < end)
			Thread.sleep(20);
	}

	/** Waits until UmsAgent's log thread has done what was queued on it. */
	private static void idleLogThread() throws Exception {
		// handler is a private static field of UmsAgent, read by reflection; idling its looper
		// runs everything already posted to it.
		Field field = UmsAgent.class.getDeclaredField("handler");
		field.setAccessible(true);
		shadowOf(((Handler) field.get(null)).getLooper()).idle();
	}

	private void crash() throws Exception {
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		// Holds only because ExmobiUtil.init in setUp installed the handler.
		assertTrue(handler instanceof CrashHandler);
		handler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom in page"));
		// the crash ends the process once the record is written
		waitFor(() -> ShadowProcess.wasKilled(android.os.Process.myPid()));
		// A non-empty file shows that the record was written before the process was killed.
		assertTrue(saved.length() > 0);
	}

	@Test
	public void aCrashIsSavedThenSentAtTheNextStartAndRemoved() throws Exception {
		crash();
		JsonObject record = JsonParser.parseString(FileHelper.readFile(saved.getPath(), app)).getAsJsonObject()
				.getAsJsonObject("errorInfo");
		// The stack trace is stored as UTF-8 text, Base64-encoded without line wraps.
		String stack = new String(Base64.decode(record.get("errorlog").getAsString(), Base64.NO_WRAP), "UTF-8");
		assertTrue(stack.contains("boom in page"));
		assertEquals("android", record.get("ostype").getAsString());

		// A second init acts as the next start and sends the saved log.
		ExmobiUtil.init(app, backend.baseUrl(), backend.baseUrl(), false);
		waitFor(() -> !saved.exists());
		assertFalse(saved.exists());
		assertEquals(1, backend.errorLogs().records().size());
		JsonObject body = backend.errorLogs().records().get(0);
		assertEquals("home_exmobi@welmerex", body.get("appid").getAsString());
		// The uploaded body carries the same encoded errorlog, nested under params.apperrorlog.
		assertEquals(record.get("errorlog"), body.getAsJsonObject("params").getAsJsonObject("apperrorlog").get("errorlog"));
	}

	@Test
	public void withTheServerDownTheLogStays() throws Exception {
		crash();
		String url = backend.baseUrl();
		// The URL is kept before stopping, so init is pointed at a server that no longer answers.
		backend.stop();
		ExmobiUtil.init(app, url, url, false);
		// The file never disappears here, so waitFor cannot be used; after the queued upload has
		// run and failed, the file must still exist.
		idleLogThread();
		assertTrue(saved.exists());
		assertTrue(backend.errorLogs().records().isEmpty());
	}

	@Test
	public void asecondCrashIsMergedIntoTheSavedRecords() throws Exception {
		JsonObject first = new JsonObject();
		first.addProperty("errorlog", "first");
		UmsAgent.saveErrorLog("errorInfo", first, app, false);
		// Waits for the first write before saving again, because saves run on the log thread.
		waitFor(() -> saved.length() > 0);
		JsonObject second = new JsonObject();
		second.addProperty("errorlog", "second");
		// A second save under the same key is appended to the "errorInfo" array rather than
		// replacing it, and the first record stays first.
		UmsAgent.saveErrorLog("errorInfo", second, app, false);
		waitFor(() -> FileHelper.readFile(saved.getPath(), app).contains("second"));
		JsonObject all = JsonParser.parseString(FileHelper.readFile(saved.getPath(), app)).getAsJsonObject();
		assertEquals(2, all.getAsJsonArray("errorInfo").size());
		assertEquals("first", all.getAsJsonArray("errorInfo").get(0).getAsJsonObject().get("errorlog").getAsString());
	}
}
