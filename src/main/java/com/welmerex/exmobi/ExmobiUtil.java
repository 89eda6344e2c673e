/*
 * Holds the gaea engine's static state set by init (root folder, pad flag) and installs, updates
 * and removes gaea app packages under root/apps on background threads, reporting through done on
 * the main thread. install unpacks into a sibling appId.new folder and checks its config.xml with
 * readConfig before swapping it in, so a bad zip leaves the installed app as it was. Until init
 * runs, getAppInfo returns null and the operations report ERROR_NOT_INIT. Push messages are
 * forwarded to the engine as a broadcast limited to this app's package.
 */
package com.welmerex.exmobi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Xml;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.error.report.UmsAgent;
import com.welmerex.gaea.export.ExMobiAppInfo;
import com.welmerex.util.ZipUtil;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The app's side of the gaea (ExMobi) engine: the engine's server addresses, and the gaea app
 * packages installed from downloaded zips into apps/<appId>/ under the gaea folder. A package
 * describes itself in its config.xml: the root element's "id"/"appid", "name" and "version"
 * (attributes or child elements).
 */
public class ExmobiUtil {

	public static final String SDK_VERSION = "1.0";

	public static final int OP_SETUP = 1;
	public static final int OP_UPDATE = 2;
	public static final int OP_REMOVE = 3;

	public static final int ERROR_NOT_INIT = 1;
	public static final int ERROR_FILE = 2;
	public static final int ERROR_NO_CONFIG = 3;

	/**
	 * Set by init and never cleared.
	 */
	private static boolean init;
	private static boolean isPad;
	/**
	 * filesDir/gaea; apps live in its apps subfolder.
	 */
	private static File root;
	private static String runningAppId;

	public static boolean isInit() {
		return init;
	}

	/**
	 * Synchronized so concurrent calls do not interleave; calling it again re-runs the whole
	 * setup.
	 */
	public static synchronized void init(Context context, String bcs, String bcsSsl, boolean pad) {
		isPad = pad;
		root = new File(context.getApplicationContext().getFilesDir(), "gaea");
		// Creating apps up front gives install's temporary folder an existing parent.
		new File(root, "apps").mkdirs();
		init = true;
		// the engine's start: its server, its crash handler, and the crash log a crash left behind
		AppContext.context = context.getApplicationContext();
		AppConfig.getInstance().loadSettings(context);
		// A null or empty bcs keeps the address that loadSettings loaded.
		if (bcs != null && bcs.length() > 0)
			AppConfig.getSettings().bcsUrl = bcs;
		UmsAgent.init(context);
		UmsAgent.sendSavedLogs(context, false);
	}

	public static boolean isPad() {
		return isPad;
	}

	/** The gaea app now open, or null: the gaea engine here opens none. */
	public static String getRunningExmobiAppId() {
		return runningAppId;
	}

	/** Leaves the open gaea app. */
	public static void exit(Context context) {
		// Only clears the recorded id.
		runningAppId = null;
	}

	/** The gaea engine's push channel (the same broadcast the Baidu push receiver sends). */
	public static final String PUSH_ACTION = "com.fh.xpush.derecttcppush";

	/**
	 * Hands a push message to the gaea engine, which opens its push page: the broadcast
	 * "<package>" + PUSH_ACTION with the message's type, content and push id.
	 */
	public static void openPushPage(Context context, String type, String pushId, String content) {
		android.content.Intent it = new android.content.Intent(
				context.getApplicationInfo().packageName + PUSH_ACTION);
		// setPackage limits delivery to this app's own receivers.
		it.setPackage(context.getPackageName());
		it.putExtra("pushmsgtype", type);
		it.putExtra("pushmsgcontent", content);
		it.putExtra("drectpushid", pushId);
		it.putExtra("param", "");
		context.sendBroadcast(it);
	}

	public static String getSdkVersion(Context context) {
		return SDK_VERSION;
	}

	/** Keeps the system font scale as the gaea pages' default font scale, once. */
	public static void initExMobiFontSize(Context context) {
		android.content.SharedPreferences sp = context.getSharedPreferences("exmobi",
				Context.MODE_PRIVATE);
		// Only the first value is kept, so later changes to the system font scale are not recorded
		// here.
		if (!sp.contains("fontscale")) {
			sp.edit().putFloat("fontscale",
					context.getResources().getConfiguration().fontScale).commit();
		}
	}

	private static File appDir(String appId) {
		// appId is used as the folder name as it stands.
		return new File(new File(root, "apps"), appId);
	}

	/** The installed app's description, or null when it is not installed (or not initialised). */
	public static ExMobiAppInfo getAppInfo(Context context, String appId) {
		// Returns null for a null appId before any File is built from it.
		if (!init || appId == null) {
			return null;
		}
		return readConfig(new File(appDir(appId), "config.xml"));
	}

	public static void setupApp(Context context, String appId, String zipPath,
			ExmobiListener listener) {
		install(OP_SETUP, appId, zipPath, listener);
	}

	/** state is the app list's update state; any update replaces the whole package. */
	public static void upadateApp(Context context, String appId, int state, String zipPath,
			ExmobiListener listener) {
		install(OP_UPDATE, appId, zipPath, listener);
	}

	public static void removeApp(Context context, final String appId,
			final ExmobiListener listener) {
		if (!init) {
			done(listener, OP_REMOVE, ERROR_NOT_INIT);
			return;
		}
		new Thread("ExmobiRemove") {
			@Override
			public void run() {
				// A removed app can no longer be the running one.
				if (appId.equals(runningAppId)) {
					runningAppId = null;
				}
				// delete also returns true when the folder never existed, so removing an app that
				// is not installed reports success.
				done(listener, OP_REMOVE, delete(appDir(appId)) ? 0 : ERROR_FILE);
			}
		}.start();
	}

	/** Removes every installed gaea app. */
	public static void clearExmobiApps(Context context) {
		// Builds the path from the context rather than root, so this works before init as well.
		File apps = new File(new File(context.getApplicationContext().getFilesDir(), "gaea"), "apps");
		File[] list = apps.listFiles();
		if (list != null) {
			for (File f : list) {
				delete(f);
			}
		}
		runningAppId = null;
	}

	/** Unpacks the zip into a new folder; it replaces the app's folder only when it has a config.xml. */
	private static void install(final int op, final String appId, final String zipPath,
			final ExmobiListener listener) {
		if (!init) {
			done(listener, op, ERROR_NOT_INIT);
			return;
		}
		new Thread("ExmobiInstall") {
			@Override
			public void run() {
				File target = appDir(appId);
				// The temporary folder sits next to the target inside apps, so the final renameTo
				// stays on one file system.
				File tmp = new File(target.getParentFile(), appId + ".new");
				// Clears what an earlier failed install may have left behind.
				delete(tmp);
				try {
					ZipUtil.unZip(zipPath, tmp.getPath());
				} catch (IOException e) {
					delete(tmp);
					done(listener, op, ERROR_FILE);
					return;
				}
				// The package must contain a config.xml that yields a non-empty app id.
				if (readConfig(new File(tmp, "config.xml")) == null) {
					delete(tmp);
					done(listener, op, ERROR_NO_CONFIG);
					return;
				}
				// The old folder is removed only after the new one has passed the check; between
				// this delete and the rename, the app is absent.
				delete(target);
				// If the rename fails, ERROR_FILE is reported and the .new folder remains until
				// the next install clears it.
				done(listener, op, tmp.renameTo(target) ? 0 : ERROR_FILE);
			}
		}.start();
	}

	private static void done(final ExmobiListener listener, final int op, final int error) {
		if (listener == null) {
			return;
		}
		// Posted to the main looper, so listeners can touch views; an error of 0 means success.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (error == 0) {
					listener.onSuccess(op);
				} else {
					listener.onError(op, error);
				}
			}
		});
	}

	private static ExMobiAppInfo readConfig(File config) {
		if (!config.exists()) {
			return null;
		}
		try {
			InputStream in = new FileInputStream(config);
			try {
				XmlPullParser p = Xml.newPullParser();
				p.setInput(in, null);
				ExMobiAppInfo info = new ExMobiAppInfo();
				// depth counts open tags: 1 is the root element and 2 its children.
				int depth = 0;
				String tag = null;
				for (int ev = p.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = p.next()) {
					if (ev == XmlPullParser.START_TAG) {
						depth++;
						tag = p.getName();
						if (depth == 1) {
							// The "appid" attribute wins, with "id" as the fallback, then "".
							info.appId = attr(p, "appid", attr(p, "id", ""));
							info.appName = attr(p, "name", "");
							info.version = attr(p, "version", "");
						}
					} else if (ev == XmlPullParser.TEXT && depth == 2 && tag != null) {
						String text = p.getText().trim();
						if (("appid".equalsIgnoreCase(tag) || "id".equalsIgnoreCase(tag))
								&& info.appId.length() == 0) {
							info.appId = text;
						} else if ("name".equalsIgnoreCase(tag) && info.appName.length() == 0) {
							info.appName = text;
						} else if ("version".equalsIgnoreCase(tag) && info.version.length() == 0) {
							info.version = text;
						}
					} else if (ev == XmlPullParser.END_TAG) {
						depth--;
						// Clearing tag stops text after a closing child tag from being taken as
						// that child's value.
						tag = null;
					}
				}
				// A config without an id counts as no app at all.
				return info.appId.length() == 0 ? null : info;
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// Any read or parse failure is reported as no app.
			return null;
		}
	}

	private static String attr(XmlPullParser p, String name, String def) {
		String v = p.getAttributeValue(null, name);
		return v == null ? def : v.trim();
	}

	/**
	 * Depth-first: children are deleted before their folder; a child that cannot be deleted makes
	 * the parent's final delete fail.
	 */
	private static boolean delete(File f) {
		if (f.isDirectory()) {
			File[] list = f.listFiles();
			if (list != null) {
				for (File c : list) {
					delete(c);
				}
			}
		}
		// true when the file is gone, including when it never existed.
		return !f.exists() || f.delete();
	}
}
