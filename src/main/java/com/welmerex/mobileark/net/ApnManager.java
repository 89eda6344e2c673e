/*
 * Reads the active network's access point name once, at construction, and classifies it as WAP by
 * exact name match.
 */
package com.welmerex.mobileark.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Locale;

/**
 * 当前移动网络的接入点。WAP 接入点(CMWAP/UNIWAP/3GWAP/CTWAP)要走运营商代理，客户端不支持。
 */
public class ApnManager {

	private String apn;

	public ApnManager(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager, no active network, a non-mobile network or no extra info
		// all leave apn null.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE
				&& info.getExtraInfo() != null) {
			// Upper-casing with Locale.US keeps the later equals checks independent of the device
			// locale.
			apn = info.getExtraInfo().toUpperCase(Locale.US);
		}
	}

	/** 接入点名(大写)，非移动网络时为空 */
	public String getApn() {
		return apn;
	}

	public boolean isWapNetwork() {
		// Only exact names match; for example "CMNET" returns false.
		return apn != null && ("CMWAP".equals(apn) || "UNIWAP".equals(apn)
				|| "3GWAP".equals(apn) || "CTWAP".equals(apn));
	}
}
