/*
 * Writes a worker script to the temporary folder and starts it from a page script through
 * JsService.start. Robolectric only records the service start, so the test runs the service
 * itself. It then exchanges broadcasts with the service and stops it from the page.
 * FHJsManager.getInstance is the shared record of which ids are started, so the page script and
 * the test see the same state.
 */
package com.welmerex.sprite.sdk.jsservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.welmerex.sprite.SpriteAppCase;
import com.welmerex.sprite.sdk.javascript.FHJScriptInstance;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A page script starts a background script (JsService component -> JsService), App events
 * reach it by broadcast, and the page script stops it.
 */
@RunWith(RobolectricTestRunner.class)
public class JsServiceTest extends SpriteAppCase {

	@Test
	public void serviceRunsAScriptFiresItsEventsAndStopsIt() throws Exception {
		File script = tmp.newFile("worker.js");
		try (FileWriter w = new FileWriter(script)) {
			// The worker keeps the user from the launch data and answers each ping by firing pong
			// with that user and the ping's argument.
			w.write("var user = null;\n"
					+ "App.on('launch', function (e) { user = e.data.user; });\n"
					+ "App.on('ping', function (n) { App.fire('pong', user + ':' + n); });\n");
		}
		Context context = RuntimeEnvironment.getApplication();
		final List<String[]> toUi = new ArrayList<String[]>();
		// Collects the params array of every sendToUiAction broadcast, which is how events the
		// worker fires reach the page side.
		context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				toUi.add(intent.getStringArrayExtra("params"));
			}
		}, new IntentFilter(JsService.sendToUiAction), Context.RECEIVER_EXPORTED);

		// a page script starts the background script through the JsService component
		Activity page = Robolectric.buildActivity(Activity.class).setup().get();
		FHJScriptInstance js = new FHJScriptInstance(page, "demo");
		// start returns an object with an id. Its data object becomes the launch event's data
		// inside the worker.
		js.executeScript("var started = JsService.start({path: '" + script.getAbsolutePath() + "', data: {user: 'ann'}});", "page.js");
		int id = ((Number) js.executeScript("started.id", "page.js")).intValue();
		// The recorded start intent is handed to the service built next, so the service gets the
		// path and data that the page passed.
		Intent start = shadowOf(page).getNextStartedService();
		assertEquals(JsService.class.getName(), start.getComponent().getClassName());
		Robolectric.buildService(JsService.class, start).create().startCommand(0, 1);
		FHJsManager manager = FHJsManager.getInstance(null);
		assertTrue(manager.isStarted(id));
		assertEquals(true, js.executeScript("JsService.isStarted({id: started.id})", "page.js"));

		// A "fire" action with params [event, argument] raises that event in the worker. Here ping
		// with "7" should come back as pong with "ann:7".
		Intent fire = new Intent(JsService.sendToJsAction);
		fire.putExtra("action", "fire");
		fire.putExtra("params", new String[] { "ping", "7" });
		context.sendBroadcast(fire);
		// Broadcasts are delivered on the main looper, so it is drained before the result is
		// counted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, toUi.size());
		assertArrayEquals(new String[] { "pong", "ann:7" }, toUi.get(0));

		js.executeScript("JsService.stop({id: started.id})", "page.js");
		// Drains the looper so that the stop has taken effect before isStarted is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(manager.isStarted(id));
		assertEquals(false, js.executeScript("JsService.isStarted({id: started.id})", "page.js"));
	}
}
