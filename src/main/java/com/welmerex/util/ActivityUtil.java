/*
 * Stateless helpers for screens: device checks from the screen configuration, strings and flags in
 * one private preferences file, calls to system services, and routing of page ids to screens. Each
 * method works through the Context or Activity passed in, and the only shared state is the
 * preferences file named by PREFS_NAME.
 */
package com.welmerex.util;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.Window;

import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.channel.ui.ContentListActivity;
import com.welmerex.mobileark.pad.MainPadActivity;
import com.welmerex.mobileark.pad.fragment.message.ContentPadFragment;
import com.welmerex.mobileark.ui.activity.im.SysMsgActivity;
import com.welmerex.mobileark.ui.activity.im.notice.NoticeActivity;
import com.welmerex.mobileark.ui.activity.im.remind.RemindUndoActivity;
import com.welmerex.mobileark.ui.activity.more.MineFeedbackActivity;

import java.util.List;

/**
 * 界面相关的公共方法：设备类型、客户端偏好设置、通知、启动页面。
 */
public class ActivityUtil {

	private static final String PREFS_NAME = "mobileark_preferences";

	/** 大屏(平板)设备 */
	public static boolean isPad(Context context) {
		// Masking keeps only the size bits of screenLayout; e.g. XLARGE (4) >= LARGE (3) counts as
		// a pad, NORMAL (2) does not.
		int size = context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/** 屏幕 6.5 英寸及以上的手机 */
	public static boolean isPhoneHD(Context context) {
		// A pad never counts as an HD phone, whatever its size.
		return !isPad(context) && AppConstant.getScreenInches(context) >= 6.5;
	}

	public static int dip2px(Context context, float dp) {
		return Utils.dip2px(context, dp);
	}

	public static String getPreference(Context context, String key, String defValue) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, defValue);
	}

	public static void savePreference(Context context, String key, String value) {
		// commit() writes synchronously, blocking the caller until the file is stored.
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value)
				.commit();
	}

	/** 记录客户端安装包是否正在下载 */
	public static void saveClientApkDownloadState(Context context, boolean downloading) {
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putBoolean("client_apk_downloading", downloading).commit();
	}

	public static void setNoTitle(Activity activity) {
		// requestWindowFeature must run before the activity sets its content, or Android throws.
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/** 清除本应用的所有通知 */
	public static void cancelNotification(Context context) {
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm != null) {
			// cancelAll removes every notification this app posted, whatever its id.
			nm.cancelAll();
		}
	}

	/** 结束本应用的后台进程 */
	public static void exitProgram(Context context) {
		android.app.ActivityManager am = (android.app.ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		if (am != null) {
			am.killBackgroundProcesses(context.getPackageName());
		}
	}

	/** 本应用的界面在前台 */
	public static boolean isAppOnForeground(Context context) {
		android.app.ActivityManager am = (android.app.ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// A missing service or a null process list both end in false.
		List<android.app.ActivityManager.RunningAppProcessInfo> processes = am == null ? null
				: am.getRunningAppProcesses();
		if (processes == null) {
			return false;
		}
		for (android.app.ActivityManager.RunningAppProcessInfo p : processes) {
			// Only the process named like the package and marked IMPORTANCE_FOREGROUND counts; a
			// merely visible process gives false.
			if (p.processName.equals(context.getPackageName())
					&& p.importance == android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	public static void copyToClipboard(Context context, String text) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		if (cm != null) {
			cm.setPrimaryClip(ClipData.newPlainText(null, text));
		}
	}

	/**
	 * 把 scheme 放入 intent：作为 data(asData 为 true)或 extra "scheme"
	 */
	public static void putIntents(Intent intent, String scheme, boolean asData) {
		if (asData) {
			// With asData the scheme is parsed into a Uri; otherwise the receiver must read it
			// from the string extra "scheme".
			intent.setData(Uri.parse(scheme));
		} else {
			intent.putExtra("scheme", scheme);
		}
	}

	/**
	 * 在平板主界面上打开页面：mobileark_pushlist 系统消息、mobileark_pusheventlist 待办、
	 * mobileark_pushnoticelist 公告、mobileark_channelnoticelist 频道内容(arg 为频道编码)、
	 * mobileark_suggestion 意见反馈；其他页面号不处理
	 */
	public static void startPageById(Activity activity, String pageId, Object arg) {
		Intent it = null;
		// Checked before the general routing so a pad takes the fragment path and returns; on any
		// other activity the same page id falls through to ContentListActivity.
		if (activity instanceof MainPadActivity && "mobileark_channelnoticelist".equals(pageId)) {
			// a pad shows a channel's contents in its main screen's right-hand frame
			((MainPadActivity) activity).showInRightFrame(ContentPadFragment.newInstance(arg == null ? null : arg.toString()));
			return;
		}
		if ("mobileark_pushlist".equals(pageId)) {
			it = new Intent(activity, SysMsgActivity.class);
		} else if ("mobileark_pusheventlist".equals(pageId)) {
			it = new Intent(activity, RemindUndoActivity.class);
			it.putExtra("from", "broadcast");
		} else if ("mobileark_channelnoticelist".equals(pageId)) {
			it = new Intent(activity, ContentListActivity.class);
			it.putExtra("channelcode", arg == null ? null : arg.toString());
		} else if ("mobileark_pushnoticelist".equals(pageId)) {
			// NoticeActivity starts itself, leaving it null so the common start below is skipped.
			NoticeActivity.startThis(activity, "push");
		} else if ("mobileark_suggestion".equals(pageId)) {
			it = new Intent(activity, MineFeedbackActivity.class);
		}
		if (it != null) {
			// Every routed screen starts with FLAG_ACTIVITY_NEW_TASK; an unknown page id leaves it
			// null and starts nothing.
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(it);
		}
	}
}
