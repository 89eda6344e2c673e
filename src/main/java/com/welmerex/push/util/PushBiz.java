/*
 * Turns each kind of push message into a system notification through the private notify method.
 * notify gives every notification a fresh id and makes its tap a broadcast limited to this
 * package. The showNotification overloads and the IM and alarm methods only pick the head, text,
 * action and extras. On the tap side, doAppInstall, startTopActivity and showDialog bring the
 * app's screens forward and hand an app offer to the main screen. mdmCommand stands apart and
 * reapplies device rules through the MDM agent.
 */
package com.welmerex.push.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.welmerex.Logger.ArkPushLogUtil;
import com.welmerex.mobileark.export.MAEngineManager;
import com.welmerex.mobileark.export.MdmAgent;
import com.welmerex.mobileark.ui.activity.WelcomeActivity;
import com.welmerex.push.PushBroadcastReceiver;
import com.welmerex.util.ActivityManager;
import com.gzgas.mobileark.R;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * What the app does with push messages. A message is shown as a notification whose tap sends the
 * broadcast "<package>" + one of PushBroadcastReceiver's click actions (with the message's data in
 * the extras), which NotificationMessageClickManager turns into the screen to open.
 */
public class PushBiz {

	/** The notification channel of push messages (Android 8 and later). */
	public static final String CHANNEL_ID = "push";

	/**
	 * Incremented before use, so the first id is 1001. Each id is both the notification id and the
	 * PendingIntent request code, which keeps every notification's tap separate.
	 */
	private static final AtomicInteger NEXT_ID = new AtomicInteger(1000);

	/** The broadcast (after the package name) the main screen turns into an app download. */
	public static final String APP_INSTALL_ACTION = ".com.fh.mobileark.appinstall";

	/**
	 * Asks whether to install the pushed app; yes hands it to the main screen (broadcast
	 * APP_INSTALL_ACTION with the extra "data"), which fetches the download address.
	 */
	public static void showDialog(final Activity activity, final PushAppInstall app) {
		// A finishing activity cannot host a dialog and a null offer has nothing to show, so both
		// cases return without doing anything.
		if (activity == null || activity.isFinishing() || app == null) {
			return;
		}
		new AlertDialog.Builder(activity).setTitle(app.getTitlehead()).setMessage(app.getTitle())
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent it = new Intent(activity.getPackageName() + APP_INSTALL_ACTION);
						// setPackage limits the broadcast to this app, so only its own receivers
						// get the offer.
						it.setPackage(activity.getPackageName());
						it.putExtra("data", app);
						activity.sendBroadcast(it);
						dialog.dismiss();
					}
				}).setNegativeButton(android.R.string.cancel, null).create().show();
	}

	/** Shows a system message, or a message of the kind notify.getNotifyType() names. */
	public static void showNotification(Notify notify, Context context) {
		if (notify == null) {
			return;
		}
		// A null type, meaning a system message, keeps this default action with empty extras.
		String action = PushBroadcastReceiver.NOTIFY_MESSAGE;
		Bundle extras = new Bundle();
		if (notify.getNotifyType() != null) {
			switch (notify.getNotifyType()) {
			case EVENT:
				action = PushBroadcastReceiver.NOTIFY_EVENT_MESSAGE;
				break;
			case NOTICE:
				action = PushBroadcastReceiver.NOTICE_MESSAGE;
				break;
			case CHANNEL:
				action = PushBroadcastReceiver.CHANNEL_MESSAGE;
				// Only CHANNEL and SPRITE pass arg1 on; every other type sends its tap with no
				// extras.
				extras.putString("channelCode", notify.getArg1());
				break;
			case SUGGESTION:
				action = PushBroadcastReceiver.SUGGESTION_MESSAGE;
				break;
			case QUANZI:
				action = PushBroadcastReceiver.QUANZI_MESSAGE;
				break;
			case SPRITE:
				action = PushBroadcastReceiver.SPRITEPUSH_MESSAGE;
				extras.putString("data", notify.getArg1());
				break;
			default:
				break;
			}
		}
		notify(context, notify.getTitleHead(), notify.getTitle(), action, extras);
	}

	/** Offers a pushed app; the tap asks whether to install it. */
	public static void showNotification(PushAppInstall app, Context context) {
		if (app == null) {
			return;
		}
		Bundle extras = new Bundle();
		extras.putSerializable("data", app);
		notify(context, app.getTitlehead(), app.getTitle(),
				PushBroadcastReceiver.APPINSTALL_MESSAGE, extras);
	}

	/** A gaea app's message; the tap opens its push page. */
	public static void showNotification(ExmobiPush push, Context context) {
		if (push == null) {
			return;
		}
		Bundle extras = new Bundle();
		extras.putSerializable("data", push);
		String text = push.msgcontent;
		// If the content is JSON with a non-empty title, that title is shown. Otherwise the raw
		// content is shown, so plain text "hi" stays "hi".
		Notify n = Notify.parse(push.msgcontent);
		if (n != null && !TextUtils.isEmpty(n.getTitle())) {
			text = n.getTitle();
		}
		notify(context, context.getString(R.string.push_has_new_exmobi), text,
				PushBroadcastReceiver.EXMOBIPUSH_MESSAGE, extras);
	}

	/** A chat message of the app's own IM (im_message), shown while the IM is not connected. */
	public static void fhIM(Context context, String content, String pushid) {
		showIm(context, content);
	}

	/** An IM notice (im_notify). */
	public static void imPushBiz(String content, Context context, String pushid) {
		showIm(context, content);
	}

	private static void showIm(Context context, String content) {
		String head = context.getString(R.string.push_has_new_im);
		String text = content;
		Notify n = Notify.parse(content);
		if (n != null) {
			// For JSON content the title becomes the text even when it is empty, while an empty
			// titlehead falls back to the default IM head.
			head = TextUtils.isEmpty(n.getTitleHead()) ? head : n.getTitleHead();
			text = n.getTitle();
		}
		// Each call passes a fresh empty Bundle, so an IM tap carries no extras.
		notify(context, head, text, PushBroadcastReceiver.IM_ONLINE_NOTIFYBROCAST, new Bundle());
	}

	/** An alarm: shown under the app's name with sound and vibration; the tap brings the app up. */
	public static void doAlarm(Context context, String content, String appName, String pushid) {
		String text = content;
		Notify n = Notify.parse(content);
		if (n != null && !TextUtils.isEmpty(n.getTitle())) {
			text = n.getTitle();
		}
		notify(context, appName, text, PushBroadcastReceiver.NOTIFY_ALARM_MESSAGE, new Bundle());
	}

	/**
	 * An MDM order: the MDM agent applies the rules of the device configuration it holds again
	 * (app lists, screen lock password, basic apps); nothing is done on an unmanaged device.
	 */
	public static void mdmCommand() {
		// Without the engine's context there is nothing to hand the agent, so the order is
		// dropped.
		if (MAEngineManager.mContext == null) {
			return;
		}
		MdmAgent mdm = MAEngineManager.getInstance().getMdmAgent();
		if (!mdm.isDeviceManaged()) {
			ArkPushLogUtil.getInstance().getLogger().d("MDM order on an unmanaged device");
			return;
		}
		mdm.initWhiteWhite(MAEngineManager.mContext);
		mdm.checkAndExecutePasswordPolicy();
		mdm.installMdmBasicApp();
	}

	/**
	 * Brings the app up through its launcher screen, with the extra flag (a page the main screen
	 * opens after the login, see BaseMainActivity.initOtherAction; null: none) set to true and the
	 * extras of bundle. When the main screen is alive, the launcher screen only closes again and
	 * the app's task comes to the front.
	 */
	public static void startTopActivity(Context context, Bundle bundle, String flag) {
		Intent it = new Intent(context, WelcomeActivity.class);
		// NEW_TASK is needed because context may be a receiver's or the application's context
		// rather than an activity.
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (bundle != null) {
			it.putExtras(bundle);
		}
		if (flag != null) {
			// The flag name itself becomes the extra key with the value true, for example
			// "mobileark_pushinstallapp" set to true by doAppInstall.
			it.putExtra(flag, true);
		}
		context.startActivity(it);
	}

	/**
	 * A tapped app offer: the main screen asks whether to install it; without a main screen the
	 * app starts and its main screen asks after the login ("mobileark_pushinstallapp").
	 */
	public static void doAppInstall(Context context, PushAppInstall app) {
		// The path depends on whether a main screen exists. With none, the offer travels to the
		// login in the intent. With one, the app comes forward and the dialog opens on that screen
		// at once.
		Activity main = ActivityManager.getScreenManager().getMainActivity();
		if (main == null) {
			Bundle b = new Bundle();
			b.putSerializable("data", app);
			startTopActivity(context, b, "mobileark_pushinstallapp");
		} else {
			startTopActivity(context, null, null);
			showDialog(main, app);
		}
	}

	private static void notify(Context context, String head, String text, String action,
			Bundle extras) {
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Without the notification service nothing can be shown, so the message is dropped.
		if (nm == null) {
			return;
		}
		// every message gets its own notification (vendor pass-throughs all carry push id 1, so the
		// push id does not name it)
		int id = NEXT_ID.incrementAndGet();
		// The action is the package name plus the suffix from PushBroadcastReceiver, and
		// setPackage keeps the broadcast inside this app.
		String pkg = context.getApplicationInfo().packageName;
		Intent click = new Intent(pkg + action);
		click.setPackage(pkg);
		click.putExtras(extras);
		// FLAG_UPDATE_CURRENT would replace the extras of a matching PendingIntent, but the
		// request code is unique per notification, so each keeps its own. FLAG_IMMUTABLE is added
		// from API 23, where the flag exists.
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		if (Build.VERSION.SDK_INT >= 23) {
			flags |= PendingIntent.FLAG_IMMUTABLE;
		}
		PendingIntent pi = PendingIntent.getBroadcast(context, id, click, flags);
		// An empty head, such as a Notify without titlehead, falls back to the app name.
		if (TextUtils.isEmpty(head)) {
			head = context.getString(R.string.app_name);
		}
		Notification.Builder b;
		if (Build.VERSION.SDK_INT >= 26) {
			// Channels exist only from API 26. Creating one that already exists does not reset it,
			// so this can run for every message.
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getString(R.string.push_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
			b = new Notification.Builder(context, CHANNEL_ID);
		} else {
			b = new Notification.Builder(context);
		}
		b.setSmallIcon(R.drawable.icon).setContentTitle(head).setContentText(text)
				.setTicker(text).setWhen(System.currentTimeMillis()).setAutoCancel(true)
				.setContentIntent(pi);
		// Only alarms ask for the default sound, vibration and lights.
		if (PushBroadcastReceiver.NOTIFY_ALARM_MESSAGE.equals(action)) {
			b.setDefaults(Notification.DEFAULT_ALL);
		}
		// setAutoCancel removes the notification when it is tapped, and the fresh id means it
		// never replaces an earlier one.
		nm.notify(id, b.build());
	}
}
