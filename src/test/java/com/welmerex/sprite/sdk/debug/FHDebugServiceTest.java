package com.welmerex.sprite.sdk.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.welmerex.sprite.SpriteAppCase;
import com.welmerex.sprite.sdk.common.FHSettingsManager;
import com.welmerex.sprite.sdk.engine.FHApplicationInfo;
import com.welmerex.sprite.sdk.engine.FHApplicationInfoManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/**
 * Live sync with the desktop debug tool (a loopback server here): the debug service connects to
 * the settings' ip and port, reports the device, downloads the files the tool adds, deletes the
 * ones it removes (never outside the app folder) and takes the tool's debug-mode setting.
 */
@RunWith(RobolectricTestRunner.class)
public class FHDebugServiceTest extends SpriteAppCase {
	private static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 1000 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(done.call());
	}

	@Test
	public void syncsFilesFromTheDebugTool() throws Exception {
		LoopbackServer server = new LoopbackServer();
		server.files.put("/proj/page.uixml", "<page/>".getBytes(StandardCharsets.UTF_8));
		final File root = tmp.newFolder("app");
		final File old = new File(root, "old.js");
		Files.write(old.toPath(), "x".getBytes(StandardCharsets.UTF_8));
		final File outside = tmp.newFile("keep.txt");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FHApplicationInfo app = new FHApplicationInfo(activity, FHApplicationInfoManager.spriteAppId);
		app.setAppRootPath(root.getPath());
		app.isSDKOpenApp = true;
		FHApplicationInfoManager.getInstance().addApp(FHApplicationInfoManager.spriteAppId, app);

		// as a page view does in debug mode: the sync reports to a main-thread handler, and the
		// service is started with the settings' debug ip and port
		FHSettingsManager settings = FHSettingsManager.getInstance(activity);
		settings.setDebugInfo("127.0.0.1", server.getPort(), false, true, activity);
		FileManager.getInstance().setHandler(new Handler(Looper.getMainLooper()));
		Intent intent = new Intent(activity, FHDebugService.class);
		intent.putExtra("ip", settings.getDebugIP());
		intent.putExtra("port", settings.getDebugHttpPort());
		ServiceController<FHDebugService> service = Robolectric.buildService(FHDebugService.class, intent).create()
				.startCommand(0, 1);
		try {
			JSONObject report = new JSONObject(server.received.poll(10, TimeUnit.SECONDS));
			assertEquals("/mbuilder5/connect", server.wsPaths.get(0));
			assertEquals("report", report.getString("cmd"));
			assertEquals("Android", report.getJSONObject("data").getString("os"));
			assertTrue(FHDebugService.mClient.isOpen());

			server.sendText("{\"cmd\":\"sync_add\",\"data\":{\"count\":2,\"files\":["
					+ "{\"url\":\"/proj/page.uixml\",\"path\":\"res:pages/page.uixml\"},"
					+ "{\"url\":\"/proj/page.uixml\",\"path\":\"res:../evil.uixml\"}]}}");
			final File page = new File(root, "pages/page.uixml");
			waitFor(() -> page.isFile() && server.httpPaths.size() == 2);
			assertEquals("<page/>", new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8));
			assertTrue(server.httpPaths.get(0).startsWith("/mbuilder5/download?url=%2Fproj%2Fpage.uixml&esn="));
			assertFalse(new File(tmp.getRoot(), "evil.uixml").exists());

			server.sendText("{\"cmd\":\"sync_delete\",\"data\":{\"count\":2,\"files\":[\"res:old.js\",\"res:../keep.txt\"]}}");
			waitFor(() -> !old.exists());
			assertTrue(outside.exists());

			server.sendText("{\"cmd\":\"config\",\"data\":{\"showdebugsettingpage\":false}}");
			waitFor(() -> !settings.isDebugModeEnabled());

			// a lost connection is made again, and the device reported again
			server.drop();
			report = new JSONObject(server.received.poll(10, TimeUnit.SECONDS));
			assertEquals("report", report.getString("cmd"));
			assertEquals(2, server.wsPaths.size());
		} finally {
			service.destroy();
			try {
				waitFor(() -> server.closedByClient);
			} finally {
				server.close();
			}
		}
	}
}
