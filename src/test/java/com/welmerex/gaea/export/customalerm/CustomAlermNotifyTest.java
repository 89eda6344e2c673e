/*
 * Covers local alarms kept by the `CustomAlermNotify` singleton. `addAlarm` takes a JSON
 * description and answers a code and an id; alarms can be fetched by id, listed, removed singly or
 * all at once, and ring through `CustomAlarmReceiver`. Ringing a one-time alarm posts its
 * notification and drops the alarm. `CustomAlarmReceiver.nextTime` moves a repeating alarm's time
 * to its next occurrence after a given moment.
 */
package com.welmerex.gaea.export.customalerm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

/** Local alarms: kept, listed, removed, and rung through their receiver. */
@RunWith(RobolectricTestRunner.class)
public class CustomAlermNotifyTest {
	private Application app;
	private CustomAlermNotify notify;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Clearing the singleton makes each test start from a fresh instance built on this
		// application.
		CustomAlermNotify.mInstance = null;
		notify = CustomAlermNotify.getInstance(app);
	}

	private String add(long time, String circle) throws Exception {
		// Builds an alarm with vibrate set to 1. Code 0 means the alarm was stored, and the id it
		// answers is the key that later lookups use.
		String answer = notify.addAlarm("{\"time\":" + time + ",\"circle\":\"" + circle
				+ "\",\"title\":\"Team\",\"message\":\"stand-up\",\"vibrate\":1}", app);
		JSONObject json = new JSONObject(answer);
		assertEquals(0, json.getInt("code"));
		Thread.sleep(2); // ids are the time of adding
		return json.getString("id");
	}

	@Test
	public void addGetListAndRemove() throws Exception {
		String first = add(System.currentTimeMillis() + 3600000, "once");
		String second = add(System.currentTimeMillis() + 7200000, "day");
		assertEquals("stand-up", new JSONObject(notify.getAlarm(first, app)).getString("message"));
		assertEquals(2, notify.getAlerms(app, null).getLength());
		assertTrue(notify.removeAlarm(first, app));
		// A missing alarm reads back as an empty string, and removing it a second time returns
		// false.
		assertEquals("", notify.getAlarm(first, app));
		assertFalse(notify.removeAlarm(first, app));
		assertTrue(notify.removeAlarms(app));
		assertEquals(0, notify.getAlerms(app, null).getLength());
		assertEquals("", notify.getAlarm(second, app));
	}

	@Test
	public void anAlarmThatRingsPostsItsNotification() throws Exception {
		long time = System.currentTimeMillis() + 60000;
		String id = add(time, "once");
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm scheduled = alarms.getNextScheduledAlarm();
		// The alarm is scheduled at exactly the requested time.
		assertEquals(time, scheduled.getTriggerAtMs());
		// The intent saved in the scheduled `PendingIntent` is handed to the receiver directly,
		// standing for the alarm going off.
		Intent fired = shadowOf(scheduled.operation).getSavedIntent();
		new CustomAlarmReceiver().onReceive(app, fired);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("stand-up", shadowOf(shown).getContentText().toString());
		// a one-time alarm is gone once it has rung; removing it cancels its notification
		assertEquals("", notify.getAlarm(id, app));
		notify.removeAlarm(id, app);
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
	}

	@Test
	public void emptyInputGivesCodeMinusOne() throws Exception {
		JSONObject json = new JSONObject(notify.addAlarm("", app));
		assertEquals(-1, json.getInt("code"));
		assertEquals("", json.getString("id"));
	}

	@Test
	public void repeatRulesMoveToTheNextTimeAfterNow() {
		Calendar first = Calendar.getInstance();
		first.set(2026, Calendar.JANUARY, 31, 8, 0, 0);
		CustomAlerm alerm = new CustomAlerm();
		alerm.time = first.getTimeInMillis();
		Calendar now = (Calendar) first.clone();
		now.add(Calendar.DAY_OF_MONTH, 3);
		now.add(Calendar.HOUR_OF_DAY, 1);

		alerm.circle = "once";
		// A one-time alarm keeps its own time even when "now" is past it.
		assertEquals(first.getTimeInMillis(), CustomAlarmReceiver.nextTime(alerm, now.getTimeInMillis()));
		alerm.circle = "day";
		Calendar expected = (Calendar) first.clone();
		expected.add(Calendar.DAY_OF_MONTH, 4);
		// "Now" is 3 days and 1 hour after the first ring, so the next daily ring after it is the
		// first ring plus 4 days.
		assertEquals(expected.getTimeInMillis(), CustomAlarmReceiver.nextTime(alerm, now.getTimeInMillis()));
		alerm.circle = "week";
		expected = (Calendar) first.clone();
		expected.add(Calendar.DAY_OF_MONTH, 7);
		// A weekly ring after that same "now" falls 7 days after the first.
		assertEquals(expected.getTimeInMillis(), CustomAlarmReceiver.nextTime(alerm, now.getTimeInMillis()));
		// monthly from the 31st: February has none, so the 28th; March is the 31st again
		alerm.circle = "month";
		Calendar march = (Calendar) first.clone();
		march.add(Calendar.MONTH, 2);
		// Putting "now" one second before the March ring means the next monthly time must be that
		// ring itself, back on the 31st.
		now.setTimeInMillis(march.getTimeInMillis() - 1000);
		Calendar feb = (Calendar) first.clone();
		feb.add(Calendar.MONTH, 1);
		assertEquals(28, feb.get(Calendar.DAY_OF_MONTH));
		assertEquals(march.getTimeInMillis(), CustomAlarmReceiver.nextTime(alerm, now.getTimeInMillis()));
	}
}
