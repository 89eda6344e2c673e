/*
 * Joins all script arguments with single spaces into one line, writes it to the device log, and
 * forwards it with a numeric level to the debug tool's websocket client when one is open. log and
 * info share level 1, warn is 2 and error is 3; the type string keeps log and info apart.
 */
package com.welmerex.sprite.sdk.component.singleton;

import com.welmerex.sprite.sdk.annotation.JavaScriptMethod;
import com.welmerex.sprite.sdk.debug.FHDebugService;
import com.welmerex.sprite.sdk.javascript.FHJScriptInstance;
import com.welmerex.sprite.sdk.utils.FHJsonUtil;
import com.welmerex.sprite.sdk.utils.FHLog;

import org.json.JSONObject;

/**
 * Script "Console": log lines to the device log and, while the debug tool is connected, to the
 * tool's console.
 */
public class FHConsoleComponent extends FHSingletonComponent {

	public FHConsoleComponent(FHJScriptInstance scriptInstance) {
		super(scriptInstance);
	}

	@JavaScriptMethod(jsFunctionName = "log")
	public void log(String[] params) {
		print(1, "log", params);
	}

	@JavaScriptMethod(jsFunctionName = "info")
	public void info(String[] params) {
		print(1, "info", params);
	}

	@JavaScriptMethod(jsFunctionName = "warn")
	public void warn(String[] params) {
		print(2, "warn", params);
	}

	@JavaScriptMethod(jsFunctionName = "error")
	public void error(String[] params) {
		print(3, "error", params);
	}

	private void print(int level, String type, String[] params) {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (String p : params) {
				if (sb.length() > 0) {
					sb.append(' ');
				}
				// A null argument prints as the text null, e.g. {"a", null} gives "a null".
				sb.append(p);
			}
		}
		FHLog.e("Console", sb.toString());
		sendLogToMBuilder(level, sb.toString(), type);
	}

	/**
	 * Sends a line to the debug tool's console ({"cmd":"log","data":{level,content,type}}) when
	 * the tool is connected; otherwise nothing.
	 */
	public static void sendLogToMBuilder(int level, String content, String type) {
		// Checked before the message is built, so nothing is assembled when no tool is attached.
		if (FHDebugService.mClient == null || !FHDebugService.mClient.isOpen()) {
			return;
		}
		JSONObject data = new JSONObject();
		FHJsonUtil.putInt(data, "level", level);
		FHJsonUtil.putString(data, "content", content);
		FHJsonUtil.putString(data, "type", type);
		JSONObject json = new JSONObject();
		FHJsonUtil.putString(json, "cmd", "log");
		FHJsonUtil.putJsonObject(json, "data", data);
		// A runtime failure while sending is logged rather than thrown back into the script call.
		try {
			FHDebugService.mClient.send(json.toString());
		} catch (RuntimeException e) {
			FHLog.e("Console", e.getMessage());
		}
	}
}
