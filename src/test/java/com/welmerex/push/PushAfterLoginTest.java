package com.welmerex.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.EditText;

import com.gzgas.mobileark.R;
import com.welmerex.backend.Backend;
import com.welmerex.mobileark.StartRun;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.OaSetInfo;
import com.welmerex.mobileark.ui.activity.LoginActivity;
import com.welmerex.mobileark.ui.activity.MainActivity;
import com.welmerex.mobileark.ui.activity.WelcomeActivity;
import com.welmerex.pushsdk.PushManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** After the login the app listens on the server's push channel and shows what it pushes. */
@RunWith(RobolectricTestRunner.class)
public class PushAfterLoginTest {

	private Backend backend;
	private final StartRun run = new StartRun(false);

	@Before
	public void setUp() throws Exception {
		StartRun.freshProcess();
		// a channel an earlier login in this process left running is closed first
		PushManager.getPushInstance().stopPushService(RuntimeEnvironment.getApplication());
		backend = StartRun.backend();
	}

	@After
	public void tearDown() {
		PushManager.getPushInstance().stopPushService(RuntimeEnvironment.getApplication());
		backend.stop();
	}

	private static List<Notification> notifications() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getAllNotifications();
	}

	@Test
	public void aMessageTheServerPushesShowsANotification() throws Exception {
		OaSetInfo set = Global.getInstance().getSettinfo();
		set.setIp("127.0.0.1");
		set.setPort(backend.port());
		set.setShowGuide(false);
		Global.getInstance().saveSettinfo(set);
		Global.getInstance().clearSettingInfo();
		run.launch(WelcomeActivity.class);
		LoginActivity login = run.next(LoginActivity.class);
		((EditText) login.findViewById(R.id.LoginID)).setText("zhangwei");
		((EditText) login.findViewById(R.id.PassWord)).setText("zw2024");
		login.findViewById(R.id.ex_emp_ok).performClick();
		run.next(MainActivity.class);
		StartRun.waitFor("the device on the push channel", () -> backend.pushChannel().isConnected(""));

		backend.push("zhangwei", "{\"title\":\"Disk quota reached\",\"titlehead\":\"System message\"}",
				"ark_notify");
		StartRun.waitFor("the notification", () -> !notifications().isEmpty());

		// one receiver takes the channel's messages: each is shown once
		assertEquals(1, notifications().size());
		Notification n = notifications().get(0);
		assertEquals("System message", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Disk quota reached", n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(RuntimeEnvironment.getApplication().getPackageName() + PushBroadcastReceiver.NOTIFY_MESSAGE,
				shadowOf(n.contentIntent).getSavedIntent().getAction());
	}
}
