/*
 * Gathers device, app and network facts into an FHDeviceInfo. A static application context, stored
 * by init, lets getDeviceInfo(null) reuse the last context it was given. If no context was ever
 * given, the fields that need one stay at their defaults. App name and network type fall back to
 * "" and 0 when the system calls throw. IP listing walks every interface and keeps only
 * non-loopback IPv4 addresses.
 */
package com.welmerex.sprite.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import com.welmerex.sprite.sdk.FHSDKEngine;
import com.welmerex.sprite.sdk.common.FHSettingsManager;
import com.welmerex.sprite.sdk.debug.DeviceInfoUtil;
import com.welmerex.sprite.sdk.engine.FHDeviceInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 设备信息
 */
public class FHDeviceUtil {
	/** ostype of the device report: Android */
	public static final int OS_TYPE_ANDROID = 2;

	private static Context appContext;

	/**
	 * 记下应用的 context (引擎初始化时), getDeviceInfo(null) 用它
	 */
	public static void init(Context context) {
		// Prefers the application context, so the static field does not keep an Activity alive. It
		// falls back to the given context when getApplicationContext returns null.
		appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/**
	 * 设备信息; context 为 null 时用上次传入的
	 */
	public static FHDeviceInfo getDeviceInfo(Context context) {
		if (context != null) {
			init(context);
		}
		// Can still be null here when neither this call nor any earlier one supplied a context.
		Context ctx = appContext;
		FHDeviceInfo info = new FHDeviceInfo();
		info.imei = DeviceInfoUtil.getESN(ctx);
		info.imsi = "";
		info.deviceName = DeviceInfoUtil.getDeviceName();
		info.osType = OS_TYPE_ANDROID;
		info.osversion = Build.VERSION.RELEASE;
		info.sdkVersion = FHSDKEngine.getVersion();
		info.ips = getHostIPs();
		// Without a context, app version, package, name, screen, network and debug fields are left
		// unset. Only the context-free fields above are filled.
		if (ctx != null) {
			info.appVersion = DeviceInfoUtil.getAppVersion(ctx);
			info.packageName = ctx.getPackageName();
			info.appName = getAppName(ctx);
			DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
			// Width and height in pixels joined by "*", for example 1080*1920.
			info.resolution = dm.widthPixels + "*" + dm.heightPixels;
			info.dpi = String.valueOf(dm.densityDpi);
			info.network = getNetworkType(ctx);
			info.debugMode = FHSettingsManager.getInstance(ctx).isDebugModeEnabled();
		}
		return info;
	}

	private static String getAppName(Context context) {
		try {
			PackageManager pm = context.getPackageManager();
			return String.valueOf(pm.getApplicationLabel(context.getApplicationInfo()));
		} catch (RuntimeException e) {
			return "";
		}
	}

	/**
	 * 0 无网络, 1 wifi, 2 移动网络, 3 其他
	 */
	private static int getNetworkType(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = cm == null ? null : cm.getActiveNetworkInfo();
			// No active network, or a network that is not connected, reports 0, the same value the
			// catch block returns.
			if (ni == null || !ni.isConnected()) {
				return 0;
			}
			if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
				return 1;
			}
			// Any connected type other than wifi and mobile, such as ethernet, reports 3.
			return ni.getType() == ConnectivityManager.TYPE_MOBILE ? 2 : 3;
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/**
	 * 本机第一个非回环 IPv4 地址, 没有时为 ""
	 */
	public static String getHostIP() {
		List<String> ips = getHostIPs();
		// The "first" address is the first non-loopback IPv4 address in interface enumeration
		// order.
		return ips.isEmpty() ? "" : ips.get(0);
	}

	private static List<String> getHostIPs() {
		List<String> ips = new ArrayList<String>();
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						ips.add(address.getHostAddress());
					}
				}
			}
		} catch (Exception e) {
			FHLog.e("FHDeviceUtil", "getHostIPs " + e.getMessage());
		}
		return ips;
	}

	public static String getPhoneModel() {
		return Build.MODEL;
	}

	public static String getPackageName(Context context) {
		return context == null ? "" : context.getPackageName();
	}

	public static int px2dp(int px, Context context) {
		// A null context uses density 1. The +0.5 then int cast rounds: 45 px at density 2 gives
		// 22.5 + 0.5, which truncates to 23 dp.
		float density = context == null ? 1f : context.getResources().getDisplayMetrics().density;
		return (int) (px / density + 0.5f);
	}
}
