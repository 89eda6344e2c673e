/*
 * Static helpers that the engine shares. Virtual paths go through toRealPath and toAppRealPath,
 * which strip the prefix and join the rest to AppConfig's root. resolvePath and resolveUri choose
 * among these, getAppRoot and getFullPath for text a page names, and getFullPath folds "." and
 * ".." segments. The other methods parse loose text with defaults, read device and package facts,
 * and start system activities. Each one catches its own failures and returns a neutral value
 * (empty text, "0", false or def) instead of throwing. The only shared state is the main-looper
 * Handler.
 */
package com.welmerex.gaea.client.util;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.provider.Settings;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import com.welmerex.gaea.client.app.AppInfo;
import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.common.xml.XmlElement;
import com.welmerex.gaea.client.common.xml.XmlParser;
import com.welmerex.gaea.client.config.AppConfig;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Engine helpers: virtual paths ("sys:" = the client root, "res:" = the app's folder, relative =
 * beside the page), the UI thread handler, parsing and device facts.
 */
public class CommonUtils {
	/**
	 * The handler is made at class load and bound to the main looper, so posts run on the UI
	 * thread whichever thread calls; handler and getHandler give this same instance.
	 */
	public static final Handler uiHandler = new Handler(Looper.getMainLooper());
	public static final Handler handler = uiHandler;

	public static Handler getHandler() {
		return uiHandler;
	}

	// ---- paths

	/** "sys:data/db" -> <root>data/db; backslashes become slashes; other paths only normalised. */
	public static String toRealPath(String path) {
		if (path == null)
			return null;
		// Backslashes are turned into slashes first, so "sys:\data" also passes the prefix check.
		String p = path.replace('\\', '/');
		if (p.startsWith("sys:")) {
			p = p.substring(4);
			while (p.startsWith("/"))
				p = p.substring(1);
			return AppConfig.getRootPath() + p;
		}
		return p;
	}

	/** Like toRealPath, and "res:x" -> <root>apps/<appid>/x. */
	public static String toAppRealPath(String appid, String path) {
		if (path == null)
			return null;
		String p = path.replace('\\', '/');
		if (p.startsWith("res:")) {
			p = p.substring(4);
			while (p.startsWith("/"))
				p = p.substring(1);
			return getAppRoot(appid) + p;
		}
		// A path without "res:" still gets the "sys:" handling, so this method covers everything
		// toRealPath does.
		return toRealPath(p);
	}

	public static String getAppRoot(String appId) {
		// The result always ends with '/', so callers append relative names directly.
		return AppConfig.getRootPath() + "apps/" + appId + "/";
	}

	/** <root><kind>/<name>, with the folder made. */
	public static String getStoragePath(String kind, String name) {
		// The folder is made before the path is returned, so callers can write the file at once;
		// e.g. kind "data/db" and name "/x.db" give <absolute root>/data/db/x.db.
		File dir = new File(AppConfig.getRootPath() + kind);
		dir.mkdirs();
		String n = name == null ? "" : name;
		while (n.startsWith("/"))
			n = n.substring(1);
		return dir.getAbsolutePath() + "/" + n;
	}

	public static String getPath(String kind, String name) {
		return getStoragePath(kind, name);
	}

	/** <root>data/<dir>/<name> (download -> the download folder). */
	public static String getFilePath(String dir, String name) {
		// The dir is nested under data/, so getFilePath("img", "a.png") gives <root>data/img/a.png
		// through getStoragePath.
		return getStoragePath("data/" + dir, name);
	}

	public static String getAppFilePath(String appId, String name, Context context) {
		// A null appId is replaced by an empty id rather than joined as the text "null".
		return getAppRoot(appId == null ? "" : appId) + name;
	}

	/**
	 * A path named by a page: sys:/res: paths and absolute paths as they are; a relative path
	 * beside the page file, or in the page's app folder when the page has no file.
	 */
	public static String resolvePath(String appId, String path, String pageAppId, String pageUrl) {
		if (path == null)
			return null;
		String p = path.replace('\\', '/');
		if (p.startsWith("sys:"))
			return toRealPath(p);
		if (p.startsWith("res:"))
			return toAppRealPath(pageAppId != null && pageAppId.length() > 0 ? pageAppId : appId, p);
		if (p.startsWith("file://"))
			return p.substring(7);
		if (p.startsWith("/"))
			return p;
		// A pageUrl holding "://" is a url, not a path, so only scheme-less page urls give a base
		// folder. E.g. app "a", page "res:pages/main.html" and path "../img/x.png" give
		// <root>apps/a/pages/ as the base and <root>apps/a/img/x.png as the result.
		if (pageUrl != null && pageUrl.length() > 0 && !pageUrl.contains("://")) {
			String page = toAppRealPath(pageAppId, pageUrl);
			int cut = page.lastIndexOf('/');
			return getFullPath(cut >= 0 ? page.substring(0, cut + 1) : "", p, "");
		}
		// Used when the page has no file: the path goes into the app folder, preferring the page's
		// app.
		return getAppRoot(pageAppId != null && pageAppId.length() > 0 ? pageAppId : appId) + p;
	}

	/** The five-part form: the page's folder is pagePath, else appRoot. */
	public static String resolvePath(String appId, String path, String pagePath, String appRoot, String pageContext) {
		if (path == null)
			return null;
		String p = path.replace('\\', '/');
		// Both prefixes are handled by toAppRealPath with appId, which maps "res:" to the app
		// folder and "sys:" to the root.
		if (p.startsWith("sys:") || p.startsWith("res:"))
			return toAppRealPath(appId, p);
		if (p.startsWith("/"))
			return p;
		// A non-empty pagePath wins over appRoot; when neither gives a base, the folder from
		// getAppRoot(appId) is used.
		String base = pagePath != null && pagePath.length() > 0 ? pagePath : appRoot;
		return getFullPath(base == null ? getAppRoot(appId) : base, p, "");
	}

	/** Like resolvePath; full URLs (scheme://) are kept, and a page loaded from a server resolves against its URL. */
	public static String resolveUri(String appId, String url, String pagePath, String appPath, String pageUrl) {
		if (url == null)
			return null;
		if (url.contains("://") && !url.startsWith("file://"))
			return url;
		if (pageUrl != null && pageUrl.contains("://") && !pageUrl.startsWith("file://")
				&& !url.startsWith("sys:") && !url.startsWith("res:")) {
			try {
				return java.net.URI.create(pageUrl).resolve(url).toString();
			} catch (IllegalArgumentException e) {
				// URI.create rejects characters such as unescaped spaces, so both texts are
				// encoded and resolution is tried once more; if it fails again, url is returned as
				// given.
				try {
					return java.net.URI.create(encodeUrl(pageUrl, null)).resolve(encodeUrl(url, null)).toString();
				} catch (IllegalArgumentException e2) {
					Logger.error("CommonUtils", "resolveUri", e2.getMessage());
					return url;
				}
			}
		}
		// File urls and scheme-less urls fall through to the five-part resolvePath.
		return resolvePath(appId, url, pagePath, appPath, pageUrl);
	}

	/** base folder (or a file in it) + relative path, with "." and ".." resolved. */
	public static String getFullPath(String base, String relative, String suffix) {
		if (relative == null)
			return base;
		// An absolute path or a URL ignores the base and gets only the suffix.
		if (relative.startsWith("/") || relative.contains("://"))
			return relative + (suffix == null ? "" : suffix);
		String b = base == null ? "" : base.replace('\\', '/');
		// A base that does not end in '/' is taken as a file, so only its folder counts; e.g.
		// "/a/b.html" becomes "/a/".
		if (!b.endsWith("/")) {
			int cut = b.lastIndexOf('/');
			b = cut >= 0 ? b.substring(0, cut + 1) : "";
		}
		List<String> parts = new ArrayList<String>();
		// The leading '/' is recorded here because split yields an empty first segment, which the
		// loop skips.
		boolean absolute = b.startsWith("/");
		for (String s : (b + relative.replace('\\', '/')).split("/")) {
			if (s.length() == 0 || s.equals("."))
				continue;
			if (s.equals("..")) {
				// A ".." above the top is dropped rather than kept, so "/a/" with "../../x" gives
				// "/x".
				if (!parts.isEmpty())
					parts.remove(parts.size() - 1);
			} else
				parts.add(s);
		}
		StringBuilder sb = new StringBuilder(absolute ? "/" : "");
		for (int i = 0; i < parts.size(); i++)
			sb.append(i > 0 ? "/" : "").append(parts.get(i));
		return sb.append(suffix == null ? "" : suffix).toString();
	}

	/** The last path segment of a URL, without query. */
	public static String getFileNameFromUrl(String url) {
		if (url == null)
			return "";
		String u = url;
		int q = u.indexOf('?');
		if (q >= 0)
			u = u.substring(0, q);
		return u.substring(u.lastIndexOf('/') + 1);
	}

	/** name, or name(1), name(2) ... before the extension, whichever is free in dir. */
	public static String getUniqueFileName(String dir, String name) {
		if (!new File(dir, name).exists())
			return name;
		int dot = name.lastIndexOf('.');
		// The test dot > 0 keeps a name that starts with a dot whole, so ".cfg" becomes ".cfg(1)".
		String stem = dot > 0 ? name.substring(0, dot) : name;
		String ext = dot > 0 ? name.substring(dot) : "";
		// The counter rises until a name is free; e.g. with "a.txt" and "a(1).txt" taken, the
		// result is "a(2).txt".
		for (int i = 1;; i++) {
			String candidate = stem + "(" + i + ")" + ext;
			if (!new File(dir, candidate).exists())
				return candidate;
		}
	}

	/** Reads the installed apps: each folder under <root>apps/ with its config.xml name and version. */
	public static void loadAppList(ArrayList list) {
		// listFiles gives null when the apps folder is missing or unreadable, and the list is then
		// left unchanged.
		File[] dirs = new File(AppConfig.getRootPath() + "apps").listFiles();
		if (dirs == null)
			return;
		for (File dir : dirs) {
			if (!dir.isDirectory())
				continue;
			AppInfo info = new AppInfo();
			info.appId = dir.getName();
			// An app folder without a readable or parsable config.xml is still added, with only
			// appId set by this method.
			String config = FileHelper.readFile(new File(dir, "config.xml").getAbsolutePath(), null);
			if (config != null) {
				try {
					XmlElement root = XmlParser.parse(config);
					info.name = valueOf(root, "name");
					info.version = valueOf(root, "version");
				} catch (Exception e) {
					Logger.error("CommonUtils", "config.xml of " + info.appId, e.getMessage());
				}
			}
			list.add(info);
		}
	}

	private static String valueOf(XmlElement root, String key) {
		XmlElement child = root.getChild(key);
		// A child element wins over an attribute of the same name on the root element.
		return child != null ? child.getText() : root.getAttribute(key);
	}

	// ---- parsing and text

	public static int toInt(Object value, int def) {
		// Numbers are truncated by intValue (2.9 gives 2); any other object is parsed from its
		// text.
		if (value instanceof Number)
			return ((Number) value).intValue();
		return parseInt(value == null ? null : value.toString(), def);
	}

	public static int parseInt(String value, int def) {
		try {
			// Catching Exception also covers a null value (trim throws) and out-of-range numbers,
			// and both give def.
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return def;
		}
	}

	/** "true"/"false" in any case; anything else gives def. */
	public static boolean parseBoolean(String value, boolean def) {
		if ("true".equalsIgnoreCase(value))
			return true;
		if ("false".equalsIgnoreCase(value))
			return false;
		return def;
	}

	/** Base64 of the UTF-8 text, as header and log values are sent. */
	public static String encode(String text) {
		if (text == null)
			return "";
		try {
			// NO_WRAP leaves out line breaks, so long text stays on one line.
			return Base64.encodeToString(text.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (Exception e) {
			return "";
		}
	}

	public static String escapeXml(String text) {
		if (text == null)
			return "";
		// The & is replaced first, because replacing it later would turn the "&" of "&lt;" into
		// "&amp;lt;".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	public static String decodeUrl(String s, String charset) {
		try {
			// A null or empty charset means UTF-8, and "+" decodes to a space; a bad escape or
			// charset returns the input unchanged.
			return URLDecoder.decode(s, charset == null || charset.length() == 0 ? "UTF-8" : charset);
		} catch (Exception e) {
			return s;
		}
	}

	/** Encodes what a url may not hold (spaces, quotes, non-ASCII), keeping its scheme, slashes and query. */
	public static String encodeUrl(String s, String charset) {
		if (s == null)
			return null;
		String cs = charset == null || charset.length() == 0 ? "UTF-8" : charset;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// Printable ASCII passes through except for the listed marks, so ':', '/', '?', '&',
			// '=' and '%' are kept and existing %xx escapes are not encoded twice.
			if (c > 0x20 && c < 0x7f && "\"<>\\^`{|}".indexOf(c) < 0) {
				sb.append(c);
				continue;
			}
			try {
				// URLEncoder writes a space as '+', which a path reads literally, so it is turned
				// into %20; e.g. "a b" gives "a%20b" and "é" gives "%C3%A9" in UTF-8.
				sb.append(URLEncoder.encode(String.valueOf(c), cs).replace("+", "%20"));
			} catch (Exception e) {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	public static String getTimestamp() {
		return String.valueOf(System.currentTimeMillis());
	}

	// ---- device and client

	public static String getClientId() {
		Context ctx = AppContext.getContext();
		// Without a context the id is empty rather than null.
		String id = ctx == null ? null : Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	public static String getLocalIp() {
		try {
			// Returns the first non-loopback IPv4 address in interface order, skipping IPv6; ""
			// when there is none or the lookup fails.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
					if (!addr.isLoopbackAddress() && addr instanceof Inet4Address)
						return addr.getHostAddress();
				}
			}
		} catch (Exception e) {
			Logger.error("CommonUtils", "getLocalIp", e.getMessage());
		}
		return "";
	}

	public static String getVersionName(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionName == null ? "" : info.versionName;
		} catch (Exception e) {
			return "";
		}
	}

	/** True when the package with that name is the one the context runs in and is installed. */
	public static boolean checkPackageName(Context context, String packageName) {
		// Only the running package can pass, and the package manager lookup then confirms that it
		// is installed.
		if (context == null || packageName == null || !packageName.equals(context.getPackageName()))
			return false;
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** The "R.kind.name" resource of the host package, or 0. */
	public static int getResourceId(Context context, String name) {
		return AndroidUtils.getResId(context, name);
	}

	public static int dipToPx(int dip) {
		Context ctx = AppContext.getContext();
		float density = ctx == null ? 1f : ctx.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds to the nearest pixel; e.g. 3 dip at density 1.5
		// gives 4.5 + 0.5 = 5. Without a context the density is taken as 1.
		return (int) (dip * density + 0.5f);
	}

	public static boolean isContextAvailable(Context context) {
		// Any non-null context that is not an Activity counts as available; an Activity counts
		// only while it is not finishing.
		return context != null && !(context instanceof Activity && ((Activity) context).isFinishing());
	}

	public static boolean isAvailable(Activity activity) {
		return isContextAvailable(activity);
	}

	public static boolean isRooted() {
		// True when an su binary exists in any of these three places.
		String[] places = { "/system/bin/su", "/system/xbin/su", "/sbin/su" };
		for (String p : places) {
			if (new File(p).exists())
				return true;
		}
		return false;
	}

	public static String getAvailableInternalSize() {
		return available(Environment.getDataDirectory());
	}

	public static String getTotalInternalSize() {
		return total(Environment.getDataDirectory());
	}

	public static String getAvailableExternalSize() {
		return available(Environment.getExternalStorageDirectory());
	}

	public static String getTotalExternalSize() {
		return total(Environment.getExternalStorageDirectory());
	}

	private static String available(File dir) {
		try {
			// The size is a byte count in decimal text; any failure gives "0".
			return String.valueOf(new StatFs(dir.getPath()).getAvailableBytes());
		} catch (Exception e) {
			return "0";
		}
	}

	private static String total(File dir) {
		try {
			return String.valueOf(new StatFs(dir.getPath()).getTotalBytes());
		} catch (Exception e) {
			return "0";
		}
	}

	/** The user-installed apps (not system apps), by label. */
	public static List<AppItem> getInstalledApps(Context context) {
		List<AppItem> items = new ArrayList<AppItem>();
		PackageManager pm = context.getPackageManager();
		for (PackageInfo info : pm.getInstalledPackages(0)) {
			// FLAG_SYSTEM marks system apps; packages without application info are skipped as
			// well.
			if (info.applicationInfo == null || (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
				continue;
			items.add(new AppItem(info.packageName, String.valueOf(pm.getApplicationLabel(info.applicationInfo))));
		}
		return items;
	}

	// ---- opening files

	/** Opens the file with the app that views its type. */
	public static void openFile(File file) {
		Context ctx = AppContext.getContext();
		String ext = MimeTypeMap.getFileExtensionFromUrl(file.getName()).toLowerCase(Locale.US);
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
		// NEW_TASK allows a context that is not an activity to start the viewer.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			ctx.startActivity(intent);
		} catch (Exception e) {
			Logger.error("CommonUtils", "openFile", e.getMessage());
		}
	}

	/** Shows the system's download list. */
	public static void showDownloads(Context context, boolean sortBySize) {
		Intent intent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
		// The extra asks the download list to open sorted by size instead of by date.
		intent.putExtra(DownloadManager.INTENT_EXTRAS_SORT_BY_SIZE, sortBySize);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			Logger.error("CommonUtils", "showDownloads", e.getMessage());
		}
	}
}
