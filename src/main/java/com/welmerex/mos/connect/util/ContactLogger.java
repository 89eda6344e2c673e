/*
 * Writes problem replies to the HTTP log while the static switch, on by default, allows it.
 * Unreadable bodies are logged as they arrived, and error replies with their code and text plus
 * the url and textParams from the given map.
 */
package com.welmerex.mos.connect.util;

import com.welmerex.Logger.HttpLogUtil;
import com.welmerex.mos.connect.FhContactResponse;

import java.util.Map;

/**
 * Logs contact server replies that could not be read or that report an error (to the HTTP log),
 * when enabled. The session and other fields are logged without the app secret.
 */
public class ContactLogger {

	private static boolean needEnableLogger = true;

	public static void setNeedEnableLogger(boolean enable) {
		needEnableLogger = enable;
	}

	public static void logBizError(String rsp) {
		if (needEnableLogger) {
			HttpLogUtil.getInstance().getLogger().d("MOS unreadable reply: " + rsp);
		}
	}

	public static void logErrorScene(Map<String, Object> rt, FhContactResponse rsp, String appSecret) {
		if (needEnableLogger) {
			// rt is expected to hold "url" and "textParams"; a missing key prints as null.
			HttpLogUtil.getInstance().getLogger().d("MOS error " + rsp.getErrorCode() + " " + rsp.getMsg() + " url="
					+ rt.get("url") + " params=" + rt.get("textParams"));
		}
	}
}
