/*
 * Checks that push messages reach the app's own push broadcast. One arrives through the manifest
 * receiver, as Baidu's service would deliver it. The other comes from calling onMessage directly
 * with custom content passed beside the message. Each forwarded intent must carry the type, the
 * full message, a param and a rising id.
 */
package com.taltaren;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.welmerex.exmobi.ExmobiUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** A Baidu pass-through message, delivered to the receiver the manifest names, goes on to the gaea engine's push channel, each with its own id. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaiduPushMessageReceiverTest {

	@Test
	public void messagesGoToTheGaeaPushChannelWithRisingIds() {
		Context ctx = RuntimeEnvironment.getApplication();
		final List<Intent> got = new ArrayList<Intent>();
		// A dynamic receiver on the package name plus PUSH_ACTION collects every forwarded intent
		// in arrival order.
		ctx.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				got.add(intent);
			}
		}, new IntentFilter(ctx.getPackageName() + ExmobiUtil.PUSH_ACTION));

		// delivered as Baidu's service would: a broadcast of its action, found in the manifest
		String message = "{\"type\":\"news\",\"custom_content\":\"page=7\"}";
		// setPackage limits the broadcast to this app, so it resolves to the receiver the manifest
		// declares for Baidu's message action.
		ctx.sendBroadcast(new Intent(PushMessageReceiver.ACTION_MESSAGE).setPackage(ctx.getPackageName())
				.putExtra("message", message));
		// Broadcasts are delivered on the main looper, so it is idled after each send before
		// results are read.
		shadowOf(Looper.getMainLooper()).idle();
		new BaiduPushMessageReceiver().onMessage(ctx, "{\"type\":\"news\",\"c_content\":\"page=8\"}",
				"{\"custom_content\":\"page=9\"}");
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(2, got.size());
		assertEquals("news", got.get(0).getStringExtra("pushmsgtype"));
		assertEquals(message, got.get(0).getStringExtra("pushmsgcontent"));
		assertEquals("page=7", got.get(0).getStringExtra("param"));
		// Here the first message gets id 9999 and the second 10000, passed as strings.
		assertEquals("9999", got.get(0).getStringExtra("drectpushid"));
		// the custom content given beside the message wins over the message's own
		assertEquals("page=9", got.get(1).getStringExtra("param"));
		assertEquals("10000", got.get(1).getStringExtra("drectpushid"));
	}
}
