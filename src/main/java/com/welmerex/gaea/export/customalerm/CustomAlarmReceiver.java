/*
 * Alarms live as JSON strings in a private preferences file keyed by alarm id, and that file is
 * the only state shared between the static calls and the broadcast path. addAlerm stores and then
 * schedules. The AlarmManager later delivers a broadcast naming the id, and onReceive reads the
 * JSON back, notifies, and either reschedules through nextTime or deletes the entry. Removal
 * rebuilds the same per-id intent to cancel.
 */
package com.welmerex.gaea.export.customalerm;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.welmerex.gaea.client.html.HtmlPageWindow;
import com.welmerex.gaea.client.util.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

import org.json.JSONObject;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeJson;

/**
 * Keeps the local alarms (in preferences, by id), schedules each with the AlarmManager and, when
 * one rings, posts its notification and schedules its next time (or drops a one-time alarm).
 */
public class CustomAlarmReceiver extends BroadcastReceiver {
	static final String PREFS = "gaea_custom_alarms";
	/**
	 * Extra key that carries the alarm id from the scheduled intent back to onReceive.
	 */
	static final String EXTRA_ID = "alermId";
	static final String CHANNEL = "gaea_alarms";

	/** Stores and schedules the alarm; false when it cannot be stored. */
	public static boolean addAlerm(Context context, CustomAlerm alerm) {
		try {
			// Stored before scheduling because the receiver looks the alarm up by id when it rings
			// and does nothing if the entry is gone. A repeated id overwrites the earlier entry,
			// and scheduling the matching PendingIntent again replaces its alarm.
			prefs(context).edit().putString(alerm.alermId, alerm.toJson().toString()).commit();
		} catch (Exception e) {
			Logger.logError("CustomAlarmReceiver", e.getMessage());
			return false;
		}
		schedule(context, alerm, nextTime(alerm, System.currentTimeMillis()));
		return true;
	}

	/** The alarm's JSON (id, title, message, time, circle, vibrate), or "" when unknown. */
	public static String getAlerm(String id, Context context) {
		return prefs(context).getString(id, "");
	}

	/** All alarms, each as a JSON object. */
	public static NativeArray getAlerms(Context context, HtmlPageWindow page) {
		// Each stored value becomes one element, in whatever order the preferences map yields, not
		// sorted by id or time.
		ArrayList list = new ArrayList();
		for (Map.Entry<String, ?> e : prefs(context).getAll().entrySet())
			list.add(new NativeJson(String.valueOf(e.getValue())));
		return new NativeArray(list);
	}

	public static boolean removeAlarm(String id, Context context) {
		if (!prefs(context).contains(id))
			return false;
		// The rebuilt intent matches the scheduled one (same component and action), so cancel
		// removes that alarm.
		alarmManager(context).cancel(pending(context, id));
		return prefs(context).edit().remove(id).commit();
	}

	public static boolean removeAlarms(Context context) {
		for (String id : prefs(context).getAll().keySet())
			alarmManager(context).cancel(pending(context, id));
		return prefs(context).edit().clear().commit();
	}

	/**
	 * When the alarm next rings after now: a one-time alarm at its time; a repeating one at its
	 * time moved on by whole days, weeks, months or years until it is later than now.
	 */
	static long nextTime(CustomAlerm alerm, long now) {
		int field;
		int step = 1;
		if ("day".equals(alerm.circle))
			field = Calendar.DAY_OF_MONTH;
		else if ("week".equals(alerm.circle)) {
			field = Calendar.DAY_OF_MONTH;
			step = 7;
		} else if ("month".equals(alerm.circle))
			field = Calendar.MONTH;
		else if ("year".equals(alerm.circle))
			field = Calendar.YEAR;
		else
			return alerm.time;
		// Example: a daily alarm first set for 08:00, with now two days and one hour later. n=1
		// and n=2 give times not after now, and n=3 gives the third day at 08:00, which is
		// returned. A first time still in the future is returned unchanged, because the loop never
		// runs.
		Calendar first = Calendar.getInstance();
		first.setTimeInMillis(alerm.time);
		Calendar next = (Calendar) first.clone();
		for (int n = 1; next.getTimeInMillis() <= now; n++) {
			// counted from the first time, so a 31st stays the 31st where the month has one
			next = (Calendar) first.clone();
			next.add(field, step * n);
		}
		return next.getTimeInMillis();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String id = intent.getStringExtra(EXTRA_ID);
		// A missing extra or an alarm removed in the meantime ends the broadcast silently.
		String json = id == null ? "" : getAlerm(id, context);
		if (json.length() == 0)
			return;
		CustomAlerm alerm;
		try {
			alerm = CustomAlerm.fromJson(new JSONObject(json));
		} catch (Exception e) {
			Logger.logError("CustomAlarmReceiver", e.getMessage());
			return;
		}
		// Reduced modulo Integer.MAX_VALUE so the millisecond time fits an int. The stored time is
		// never moved on, so an alarm keeps the same id across its repeats.
		int notificationId = (int) (alerm.time % Integer.MAX_VALUE);
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			// Channels are required from API 26. The channel is created on every ring and named
			// after this alarm's title.
			nm.createNotificationChannel(new NotificationChannel(CHANNEL, alerm.title, NotificationManager.IMPORTANCE_HIGH));
			builder = new Notification.Builder(context, CHANNEL);
		} else
			builder = new Notification.Builder(context);
		// Falls back to a system icon when the application declares none, since a notification
		// needs a small icon.
		builder.setContentTitle(alerm.title).setContentText(alerm.message).setAutoCancel(true)
				.setSmallIcon(context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon
						: android.R.drawable.ic_dialog_info);
		if (alerm.vibrate == 1)
			builder.setDefaults(Notification.DEFAULT_VIBRATE);
		nm.notify(notificationId, builder.build());
		// Records, by alarm id, which notification this ring posted.
		CustomAlermNotify.addToMap(id, notificationId);
		// Computed from the current time, so a ring delivered late still skips to the next future
		// occurrence.
		long next = nextTime(alerm, System.currentTimeMillis());
		// a one-time alarm (or an unknown circle) rings once and is dropped
		if (next == alerm.time)
			prefs(context).edit().remove(id).commit();
		else
			schedule(context, alerm, next);
	}

	private static void schedule(Context context, CustomAlerm alerm, long when) {
		// RTC_WAKEUP uses wall-clock time and wakes the device.
		alarmManager(context).set(AlarmManager.RTC_WAKEUP, when, pending(context, alerm.alermId));
	}

	private static PendingIntent pending(Context context, String id) {
		Intent intent = new Intent(context, CustomAlarmReceiver.class);
		// A per-id action keeps the intents distinct, since the request code is always 0 and
		// extras do not count when PendingIntents are matched.
		intent.setAction("com.welmerex.gaea.customalerm." + id);
		intent.putExtra(EXTRA_ID, id);
		return PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	private static AlarmManager alarmManager(Context context) {
		return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
