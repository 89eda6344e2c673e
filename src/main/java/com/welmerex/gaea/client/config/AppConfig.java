/*
 * Holds the engine's configuration in two places. The lazily made instance keeps per-run values
 * such as the current app, the proxy and the script callbacks. Static holders keep the settings,
 * config, user, device and current app. Settings stay null until loadSettings runs, and
 * ActionManager loads them on its first send. Paths come from the app's files directory through
 * AppContext, and device facts read the live display metrics and locale on each call.
 */
package com.welmerex.gaea.client.config;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.common.xml.XmlElement;
import com.welmerex.gaea.client.common.xml.XmlParser;
import com.welmerex.gaea.client.user.UserInfo;
import com.welmerex.gaea.client.util.CommonUtils;
import com.welmerex.gaea.client.util.FileHelper;

import java.io.File;
import java.util.Locale;

/**
 * Engine configuration: the client's root folder, the server settings read from sys/setting.xml,
 * the running app and the device facts sent in request headers and logs.
 */
public class AppConfig {
	/** id of the app shown by the engine; "" when none runs */
	public String currentAppId = "";
	public String homeAppId = "";
	public String esn = "";
	public String imsi = "";
	public String feature = "";
	public String os = "android";
	public String platformId = "android";
	public boolean isDemo = false;
	/** proxy used by the engine's own HTTP calls when useProxy is set */
	public String proxyHost = null;
	/**
	 * This is used only when useProxy is true and proxyHost is not empty; see ActionManager.open.
	 */
	public int proxyPort = 80;
	public boolean useProxy = false;
	public ScreenInfo screenInfo;
	/** screen width in pixels, set by the screen that shows the engine's pages */
	public int screenWidth;
	/** script callbacks of the Baidu push calls (bind, tags, unbind), null when none is set */
	public org.mozilla.javascript.Function onBindCallback;
	public org.mozilla.javascript.Function onSetTagsCallback;
	public org.mozilla.javascript.Function onDelTagsCallback;
	public org.mozilla.javascript.Function onListTagsCallback;
	public org.mozilla.javascript.Function onUnbindCallback;

	public static boolean isPad = false;
	/** "wap" selects the carrier proxy paths of the locator */
	public static String networkType = "";
	public static Uri cameraImageUri;
	public static String customVersion = "";

	private static AppConfig instance;
	/**
	 * This stays null until loadSettings runs, so callers of getSettings must load the settings
	 * first or check for null.
	 */
	private static Settings settings;
	private static Config config = new Config();
	private static UserInfo userInfo = new UserInfo();
	private static DeviceInfo deviceInfo = new DeviceInfo();
	private static CurrentApp currentApp = new CurrentApp();

	public static class Settings {
		public String clientIp = "";
		public String bcsUrl = "";
		public String bcsSslUrl = "";
		public String pnsUrl = "";
		public String pnsSslUrl = "";
	}

	public static class Config {
		public String weixinAppId = "";
		public String weixinAppSecret = "";
		public String weixinPartnerId = "";
	}

	public static class DeviceInfo {
		public String deviceModel = Build.MODEL;
	}

	public static class CurrentApp {
		public String appId = "";
	}

	public static class ScreenInfo {
		public int width;
		public int height;
	}

	public static AppConfig getInstance() {
		if (instance == null)
			instance = new AppConfig();
		return instance;
	}

	/** The client's file root, ending with "/": a folder under the app's files directory. */
	public static String getRootPath() {
		// mkdirs makes the folder on first use. The path is returned whether or not the folder
		// existed before.
		File dir = new File(AppContext.getContext().getFilesDir(), "gaea");
		dir.mkdirs();
		return dir.getAbsolutePath() + "/";
	}

	public static String getRootDir() {
		return getRootPath();
	}

	/** The root path without the package's data folder, e.g. "/files/gaea/". */
	public static String getFileRoot(Context context) {
		// This strips a prefix only when getFilesDir lies under dataDir. replace removes every
		// occurrence of that text, not just the leading one.
		return getRootPath().replace(PackageUtil.getPackageDir(context), "");
	}

	public static Settings getSettings() {
		return settings;
	}

	public static Config getConfig() {
		return config;
	}

	public static UserInfo getUserInfo() {
		return userInfo;
	}

	public static DeviceInfo getDeviceInfo() {
		return deviceInfo;
	}

	public static CurrentApp getCurrentApp() {
		// currentAppId is copied into the shared holder on each call, so the holder matches the
		// instance field only when read through this method.
		currentApp.appId = getInstance().currentAppId;
		return currentApp;
	}

	/**
	 * Reads sys/setting.xml (children clientIp, bcsUrl, bcsSslUrl, pnsUrl, pnsSslUrl); a missing
	 * file gives empty settings.
	 */
	public void loadSettings(Context context) {
		// A fresh Settings object replaces the old one only at the end, so a reload drops the
		// earlier values and readers never see a half-filled object.
		Settings s = new Settings();
		// When readFile returns null, parsing is skipped and every field stays "".
		String text = FileHelper.readFile(CommonUtils.getStoragePath("sys", "setting.xml"), context);
		if (text != null) {
			try {
				XmlElement root = XmlParser.parse(text);
				// Each field keeps its "" default when its child is absent. A child that is
				// present but empty also gives "".
				s.clientIp = childText(root, "clientIp", s.clientIp);
				s.bcsUrl = childText(root, "bcsUrl", s.bcsUrl);
				s.bcsSslUrl = childText(root, "bcsSslUrl", s.bcsSslUrl);
				s.pnsUrl = childText(root, "pnsUrl", s.pnsUrl);
				s.pnsSslUrl = childText(root, "pnsSslUrl", s.pnsSslUrl);
			} catch (Exception e) {
				// unreadable settings leave the defaults
			}
		}
		settings = s;
	}

	private static String childText(XmlElement root, String name, String def) {
		XmlElement child = root == null ? null : root.getChild(name);
		return child == null ? def : child.getText();
	}

	public String getDeviceType() {
		// isPad is static and defaults to false, so a device reports "phone" unless the flag is
		// set.
		return isPad ? "pad" : "phone";
	}

	/** The download folder, made when missing. */
	public String getDownloadPath() {
		// The folder lies under the root, for example <files>/gaea/data/download/.
		String path = getRootPath() + "data/download/";
		new File(path).mkdirs();
		return path;
	}

	public String getDpi() {
		// This is densityDpi as text, for example "480".
		return String.valueOf(metrics().densityDpi);
	}

	public String getLanguage(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		// The parts are joined with an underscore, for example "zh_CN". A locale without a country
		// gives "zh_".
		return locale.getLanguage() + "_" + locale.getCountry();
	}

	public String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public int getScreenWidth() {
		// This reads the display metrics fresh on each call, unlike the screenWidth field, which
		// holds only the value last set.
		return metrics().widthPixels;
	}

	public int getScreenHeight() {
		return metrics().heightPixels;
	}

	private DisplayMetrics metrics() {
		return AppContext.getContext().getResources().getDisplayMetrics();
	}
}
