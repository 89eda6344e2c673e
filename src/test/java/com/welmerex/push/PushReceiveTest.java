/*
 * Feeds push messages to the app as broadcasts and checks the notifications they show and the
 * activities that open when a notification's content intent is sent or a vendor's click broadcast
 * arrives. Lines on the app's own channel take the form "content##pushid##type" and go through
 * arrive(). Huawei and Xiaomi messages are broadcast with their own actions and extras. Tests that
 * follow a tap set a session id and build MainActivity first, then drain the starts it made, so
 * only the starts caused by the tap are read. tearDown takes the activity off ActivityManager's
 * stack and clears the session.
 */
package com.welmerex.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.welmerex.mobileark.channel.ui.ContentListActivity;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.ui.activity.MainActivity;
import com.welmerex.mobileark.ui.activity.WelcomeActivity;
import com.welmerex.mobileark.ui.activity.im.notice.NoticeActivity;
import com.welmerex.push.util.NotificationMessageClickManager;
import com.huawei.hms.support.api.push.PushReceiver;
import com.welmerex.util.ActivityManager;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;

/** Push messages handed to the app: the notifications they show, and the screens their taps open. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushReceiveTest {

	private Context ctx;
	private ActivityController<MainActivity> main;

	@Before
	public void setUp() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		Global.getInstance().setContext(ctx);
		// the click manager keeps the first context it is given: each test has a new application
		Field f = NotificationMessageClickManager.class.getDeclaredField("mInstance");
		f.setAccessible(true);
		f.set(null, null);
	}

	@After
	public void tearDown() {
		if (main != null) {
			// Pops the MainActivity off ActivityManager's stack so it does not stay there for the
			// next test.
			ActivityManager.getScreenManager().popActivityOut(main.get());
		}
		// Clears the session id some tests set, so a test without one really has none.
		GlobalSet.SESSIONID = "";
	}

	private List<Notification> notifications() {
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getAllNotifications();
	}

	/** What the push channel would hand to the app for this server line. */
	private void arrive(String line) {
		// The action is the package name plus a fixed suffix, and setPackage limits delivery to
		// this app; idling the main looper runs the receiver, so the notification exists when
		// arrive returns.
		Intent it = new Intent(ctx.getPackageName() + ".com.welmerex.sdk.push.message");
		it.setPackage(ctx.getPackageName());
		it.putExtra("messagecontent", line);
		ctx.sendBroadcast(it);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Intent clickIntent(Notification n) {
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	@Test
	public void tappingANoticeOpensTheNoticeList() throws Exception {
		GlobalSet.SESSIONID = "s1";
		main = Robolectric.buildActivity(MainActivity.class).setup();
		// Drains what MainActivity started during setup, so the next starts read are the ones the
		// tap causes.
		while (shadowOf((Application) ctx).getNextStartedActivity() != null) {
			// what the main screen started on its own
		}
		// Three parts joined by "##": the JSON content, push id 5 and type ark_affiche.
		arrive("{\"title\":\"Office closed Friday\"}##5##ark_affiche");
		Notification n = notifications().get(0);
		assertEquals("Office closed Friday", n.extras.getString(Notification.EXTRA_TEXT));

		// Sending the content intent does what a tap on the notification does; idling runs what it
		// posted.
		n.contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();

		// the newest start comes first: the notice list over the app's start screen
		Intent list = shadowOf((Application) ctx).getNextStartedActivity();
		assertEquals(NoticeActivity.class.getName(), list.getComponent().getClassName());
		Intent top = shadowOf((Application) ctx).getNextStartedActivity();
		assertEquals(WelcomeActivity.class.getName(), top.getComponent().getClassName());
		// The start screen's intent carries mobileark_pushnoticelist set to true.
		assertTrue(top.getBooleanExtra("mobileark_pushnoticelist", false));
	}

	@Test
	public void aMessageThatIsNotContentPushidTypeIsDropped() {
		// "a##b" inside the title makes the line split into four parts rather than three, and the
		// second line has no separator at all; neither shows a notification.
		arrive("{\"title\":\"a##b\"}##5##ark_affiche");
		arrive("no separators");
		assertTrue(notifications().isEmpty());
	}

	@Test
	public void aSpriteMessageHandsItsParamsToTheAppAsAnObject() throws Exception {
		// A sprite message: its param array of "key=value" strings reaches the tap intent as an
		// object, so "id=42" becomes id "42".
		arrive("{\"app\":\"crm\",\"title\":\"New lead\",\"titlehead\":\"CRM\",\"param\":[\"id=42\",\"tab=leads\"]}"
				+ "##9##sprite");
		Intent click = clickIntent(notifications().get(0));
		assertEquals(ctx.getPackageName() + PushBroadcastReceiver.SPRITEPUSH_MESSAGE, click.getAction());
		JSONObject data = new JSONObject(click.getStringExtra("data"));
		assertEquals("crm", data.getString("app"));
		// In the data extra, app sits beside content, and the message's JSON with its param object
		// is under content.
		JSONObject param = data.getJSONObject("content").getJSONObject("param");
		assertEquals("42", param.getString("id"));
		assertEquals("leads", param.getString("tab"));
	}

	@Test
	public void aChannelMessageOpensItsChannel() throws Exception {
		GlobalSet.SESSIONID = "s1";
		main = Robolectric.buildActivity(MainActivity.class).setup();
		while (shadowOf((Application) ctx).getNextStartedActivity() != null) {
			// what the main screen started on its own
		}
		// An ark_cms message whose channelid is ch-3.
		arrive("{\"title\":\"Q3 results\",\"titlehead\":\"News\",\"channelid\":\"ch-3\"}##11##ark_cms");
		notifications().get(0).contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();

		// the newest start comes first: the channel's list over the app's start screen
		Intent list = shadowOf((Application) ctx).getNextStartedActivity();
		// The list's intent carries the id as channelcode, and the start screen's intent as
		// channelCode; the two keys differ in case.
		assertEquals("ch-3", list.getStringExtra("channelcode"));
		Intent top = shadowOf((Application) ctx).getNextStartedActivity();
		assertEquals(WelcomeActivity.class.getName(), top.getComponent().getClassName());
		assertEquals("ch-3", top.getStringExtra("channelCode"));
		// No third start: the tap opens exactly these two screens.
		assertNull(shadowOf((Application) ctx).getNextStartedActivity());
	}

	/** Where the taps of the vendors' notifications (found by their actions in the manifest) lead */
	private List<Intent> vendorTap(Intent tap) {
		GlobalSet.SESSIONID = "s1";
		main = Robolectric.buildActivity(MainActivity.class).setup();
		while (shadowOf((Application) ctx).getNextStartedActivity() != null) {
			// what the main screen started on its own
		}
		// setPackage keeps the broadcast inside this app, so the receivers declared for its action
		// get it; every start it causes is then drained into the list in the order Robolectric
		// returns them.
		ctx.sendBroadcast(tap.setPackage(ctx.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
		List<Intent> started = new java.util.ArrayList<Intent>();
		for (Intent i; (i = shadowOf((Application) ctx).getNextStartedActivity()) != null;)
			started.add(i);
		return started;
	}

	@Test
	public void aHuaweiTapOnAChannelMessageOpensItsChannel() {
		// Huawei's click carries pushMsg as a JSON array: the first object gives the type and the
		// second the fields, here channelid ch-7.
		Intent tap = new Intent(PushReceiver.ACTION_CLICK);
		tap.putExtra("pushMsg", "[{\"type\":\"ark_cms\"},{\"channelid\":\"ch-7\"}]");
		List<Intent> started = vendorTap(tap);
		assertEquals(ContentListActivity.class.getName(), started.get(0).getComponent().getClassName());
		assertEquals("ch-7", started.get(0).getStringExtra("channelcode"));
		// Exactly one channel list opens, so the tap is not handled twice.
		assertEquals(1, opened(started, ContentListActivity.class));
	}

	@Test
	public void aXiaomiTapOnAChannelMessageOpensItsChannel() {
		MiPushMessage message = new MiPushMessage();
		// Xiaomi's content is a single JSON object holding both type and channelid, sent on the
		// app's own push action with pushtype XIAOMI.
		message.setContent("{\"type\":\"ark_cms\",\"channelid\":\"ch-8\"}");
		Intent tap = new Intent(ctx.getPackageName() + ".com.welmerex.sdk.push.message");
		tap.putExtra("pushtype", "XIAOMI");
		tap.putExtra("mipushmessage", message);
		List<Intent> started = vendorTap(tap);
		assertEquals(ContentListActivity.class.getName(), started.get(0).getComponent().getClassName());
		assertEquals("ch-8", started.get(0).getStringExtra("channelcode"));
	}

	@Test
	public void aHuaweiPassThroughMessageShowsItsNotification() throws Exception {
		Intent msg = new Intent(PushReceiver.ACTION_RECEIVE).setPackage(ctx.getPackageName());
		// Huawei pass-through data arrives as UTF-8 bytes in msg_data, with the type inside the
		// JSON instead of after "##".
		msg.putExtra("msg_data", "{\"title\":\"Office closed Friday\",\"type\":\"ark_affiche\"}".getBytes("UTF-8"));
		ctx.sendBroadcast(msg);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Office closed Friday", notifications().get(0).extras.getString(Notification.EXTRA_TEXT));
	}

	@Test
	public void tappingAnAppOfferAsksOnTheMainScreenWhetherToInstall() throws Exception {
		GlobalSet.SESSIONID = "s1";
		// MainActivity is running because the install question is asked on it as a dialog.
		main = Robolectric.buildActivity(MainActivity.class).setup();
		arrive("{\"appid\":\"crm\",\"apptype\":\"2\",\"appversion\":\"3.1\",\"title\":\"CRM 3.1 is out\","
				+ "\"titlehead\":\"New app\"}##12##ark_appinstall");
		Notification n = notifications().get(0);
		assertEquals("New app", n.extras.getString(Notification.EXTRA_TITLE));

		n.contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();

		// The latest dialog is the install question, with the message's title as its text.
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		assertEquals("CRM 3.1 is out", shadowOf(ask).getMessage().toString());
	}

	/** How many of the started screens are of this class */
	private static int opened(List<Intent> started, Class<?> screen) {
		int n = 0;
		for (Intent i : started)
			n += screen.getName().equals(i.getComponent().getClassName()) ? 1 : 0;
		return n;
	}

	@Test
	public void aHuaweiTapOnANoticeOpensTheNoticeListOnce() {
		Intent notice = new Intent(PushReceiver.ACTION_CLICK).putExtra("pushMsg", "[{\"type\":\"ark_affiche\"}]");
		List<Intent> started = vendorTap(notice);
		// One notice list and one start screen, so a Huawei notice tap leads to each only once.
		assertEquals(1, opened(started, NoticeActivity.class));
		assertEquals(1, opened(started, WelcomeActivity.class));
	}
}
