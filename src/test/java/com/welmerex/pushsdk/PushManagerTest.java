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

import com.welmerex.mobileark.model.Global;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/** The push channel against a loopback push server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushManagerTest {

	private ServerSocket server;

	@Before
	public void setUp() {
		Global.getInstance().setContext(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() throws Exception {
		PushManager.getPushInstance().stopPushService(RuntimeEnvironment.getApplication());
		if (server != null) {
			server.close();
		}
	}

	@Test
	public void aServerLineArrivesAsTheAppsPushBroadcast() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		final List<String> hello = new ArrayList<String>();
		Thread pushServer = new Thread() {
			@Override
			public void run() {
				try {
					Socket s = server.accept();
					hello.add(new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"))
							.readLine());
					OutputStream out = s.getOutputStream();
					out.write("{\"title\":\"t\"}##42##ark_notify\n".getBytes("UTF-8"));
					out.flush();
				} catch (Exception ignored) {
					// the test fails on the missing broadcast
				}
			}
		};
		pushServer.start();

		final List<String> got = new ArrayList<String>();
		ctx.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				got.add(intent.getStringExtra("messagecontent"));
			}
		}, new IntentFilter(ctx.getPackageName() + PushManager.ACTION_SUFFIX));
		final List<Integer> states = new ArrayList<Integer>();
		Handler callback = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				states.add(msg.what);
			}
		};

		PushManager.getPushInstance().initPush(ctx, "", "127.0.0.1:" + server.getLocalPort(),
				false, true, "esn-1", false, false);
		PushManager.getPushInstance().startPushService("TCP", ctx, callback);
		for (int i = 0; i < 250 && got.isEmpty(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("HELLO esn-1", hello.get(0));
		assertEquals("{\"title\":\"t\"}##42##ark_notify", got.get(0));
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
		PushManager.getPushInstance().initPush(ctx, "", "", false, true, "", false, false);
		PushManager.getPushInstance().startPushService("TCP", ctx, callback);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(String.valueOf(texts.get(0)).startsWith("push channel address missing"));
	}
}
