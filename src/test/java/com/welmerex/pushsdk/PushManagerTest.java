/*
 * Runs PushManager against a PushChannel server on a free port, and separately with no address at
 * all. In the first test the server waits for the device with ESN esn-1. The app is set up with
 * initPush and started over TCP, and a receiver registered for the package name plus ACTION_SUFFIX
 * catches the line the server sent. The second test checks that a missing address is reported to
 * the callback handler as a message with what 1. tearDown stops the push service after every test,
 * and stops the server if one was started.
 */
package com.welmerex.pushsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.welmerex.backend.PushChannel;
import com.welmerex.mobileark.model.Global;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The push channel against the backend stand-in's push channel. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushManagerTest {

	private PushChannel server;

	@Before
	public void setUp() {
		Global.getInstance().setContext(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() throws Exception {
		// Runs even when a test fails, so no push connection outlives its test; server stays null
		// in the test that never starts one.
		PushManager.getPushInstance().stopPushService(RuntimeEnvironment.getApplication());
		if (server != null) {
			server.stop();
		}
	}

	@Test
	public void aServerLineArrivesAsTheAppsPushBroadcast() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// Port 0 lets the system pick a free port, which server.port() reads back.
		server = new PushChannel().start(0);
		// waits on the channel until the device with this ESN says hello
		String pushid = server.send("esn-1", "{\"title\":\"t\"}", "ark_notify");

		// Collects the messagecontent extra of each broadcast; receivers run on the main looper,
		// which the wait loop idles.
		final List<String> got = new ArrayList<String>();
		ctx.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				got.add(intent.getStringExtra("messagecontent"));
			}
		}, new IntentFilter(ctx.getPackageName() + PushManager.ACTION_SUFFIX));
		final List<Integer> states = new ArrayList<Integer>();
		// Collects the what of every state message sent to the callback.
		Handler callback = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				states.add(msg.what);
			}
		};

		PushManager.getPushInstance().initPush(ctx, "", "127.0.0.1:" + server.port(),
				false, true, "esn-1", false, false);
		PushManager.getPushInstance().startPushService("TCP", ctx, callback);
		// Up to 250 rounds of 20 ms (about 5 s), idling the main looper so broadcasts and callback
		// messages are delivered, until a line arrives.
		for (int i = 0; i < 250 && got.isEmpty(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The line is the sent content, the push id the server returned and the type, joined by
		// "##"; the first state reported is 0.
		assertEquals("{\"title\":\"t\"}##" + pushid + "##ark_notify", got.get(0));
		assertEquals(Integer.valueOf(0), states.get(0));
	}

	@Test
	public void withoutAChannelAddressTheCallerIsTold() {
		final List<Object> texts = new ArrayList<Object>();
		Handler callback = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					texts.add(msg.obj);
				}
			}
		};
		Context ctx = RuntimeEnvironment.getApplication();
		// With an empty address startPushService reports to the callback; idling delivers that
		// message.
		PushManager.getPushInstance().initPush(ctx, "", "", false, true, "", false, false);
		PushManager.getPushInstance().startPushService("TCP", ctx, callback);
		shadowOf(Looper.getMainLooper()).idle();
		// Only the text's prefix is checked.
		assertTrue(String.valueOf(texts.get(0)).startsWith("push channel address missing"));
	}
}
