/*
 * Runs the app's real login against the backend and waits until the device is connected on the
 * backend's push channel. It then has the backend push one JSON message to the account and waits
 * until a notification appears. Finally it checks that there is just one notification, that its
 * title and text come from the message's titlehead and title, and which action its content intent
 * carries.
 */
package com.welmerex.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.welmerex.mobileark.StartRun;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** After the login the app listens on the server's push channel and shows what it pushes. */
@RunWith(RobolectricTestRunner.class)
public class PushAfterLoginTest {

	@Rule
	public final StartRun.Stand stand = new StartRun.Stand();
	private final StartRun run = new StartRun(false);

	private static List<Notification> notifications() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getAllNotifications();
	}

	@Test
	public void aMessageTheServerPushesShowsANotification() throws Exception {
		run.loginToMain(stand.backend, "zhangwei", "zw2024");
		// Waits for the connection before pushing, so the push has a device to reach.
		StartRun.waitFor("the device on the push channel", () -> stand.backend.pushChannel().isConnected(""));

		stand.backend.push("zhangwei", "{\"title\":\"Disk quota reached\",\"titlehead\":\"System message\"}",
				"ark_notify");
		StartRun.waitFor("the notification", () -> !notifications().isEmpty());

		// one receiver takes the channel's messages: each is shown once
		assertEquals(1, notifications().size());
		Notification n = notifications().get(0);
		assertEquals("System message", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Disk quota reached", n.extras.getString(Notification.EXTRA_TEXT));
		// The action is the package name followed by PushBroadcastReceiver.NOTIFY_MESSAGE.
		assertEquals(RuntimeEnvironment.getApplication().getPackageName() + PushBroadcastReceiver.NOTIFY_MESSAGE,
				shadowOf(n.contentIntent).getSavedIntent().getAction());
	}
}
