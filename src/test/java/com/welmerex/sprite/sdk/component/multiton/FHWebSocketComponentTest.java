/*
 * A WebSocket script object runs in a bare FHJScriptInstance, with no app opened, against a
 * LoopbackServer on 127.0.0.1. The handlers chain one into the next: onopen sends, onmessage logs
 * the message and closes, and onclose logs. The test idles until the log holds three entries, then
 * checks both what the server recorded and the ready states the script saw.
 */
package com.welmerex.sprite.sdk.component.multiton;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.welmerex.sprite.sdk.debug.LoopbackServer;
import com.welmerex.sprite.sdk.javascript.FHJScriptInstance;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The script WebSocket component against a WebSocket server on 127.0.0.1: connect, onopen,
 * send, onmessage, close, onclose and the ready states.
 */
@RunWith(RobolectricTestRunner.class)
public class FHWebSocketComponentTest {

	private static Object eval(FHJScriptInstance js, String script) {
		return js.executeScript(script, "ws.js");
	}

	/**
	 * The loop polls up to 500 times, 10 ms apart (about 5 s), and returns quietly on timeout, so
	 * a hang shows up as a failed assertion afterwards.
	 */
	private static void idleUntil(FHJScriptInstance js, String condition) throws Exception {
		for (int i = 0; i < 500 && !Boolean.TRUE.equals(eval(js, condition)); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	@Test
	public void scriptTalksToALoopbackServer() throws Exception {
		LoopbackServer server = new LoopbackServer();
		// With echo on, each text is answered with an 'echo:' prefix, as the expected log shows.
		server.echo = true;
		try {
			Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
			FHJScriptInstance js = new FHJScriptInstance(activity, "wsapp");
			eval(js, "var log = []; var ws = new WebSocket(); var before = ws.getReadyState();"
					+ "ws.on('onopen', function () { log.push('open:' + ws.getReadyState()); ws.send('hello'); });"
					+ "ws.on('onmessage', function (m) { log.push(m); ws.close(); });"
					+ "ws.on('onclose', function () { log.push('close:' + ws.getReadyState()); });"
					+ "ws.connect({url: 'ws://127.0.0.1:" + server.getPort() + "/chat'});");
			idleUntil(js, "log.length == 3");

			// The server saw the text the onopen handler sent, and the path in the URL.
			assertEquals("hello", server.received.poll(5, TimeUnit.SECONDS));
			assertEquals("/chat", server.wsPaths.get(0));
			// The ready state is 0 before connect, 1 inside onopen and 3 inside onclose.
			assertEquals(0, ((Number) eval(js, "before")).intValue());
			assertEquals("open:1,echo:hello,close:3", eval(js, "log.join(',')"));
			// closedByClient confirms that the close came from the script's ws.close().
			assertEquals(true, server.closedByClient);
		} finally {
			server.close();
		}
	}
}
