/*
 * Collects usage statistics in one synchronized singleton. onResume notes when a screen came
 * forward and may start a new session ID. onPause pairs with it to log the visit's length, and
 * onEvent logs at once. Every record carries the session and the settings from init, and goes to
 * UAALogUtil.d as one JSON line.
 */
package com.welmerex.mobiark.uaa;

import android.content.Context;
import android.os.SystemClock;

import com.welmerex.mobiark.utils.UAALogUtil;
import com.welmerex.mobileark.uaa.MobileArkUAAAgent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The usage statistics collector behind MobileArkUAAAgent: pairs each screen's onResume with its
 * onPause, groups visits into sessions (a pause longer than the session time starts a new one),
 * and writes every visit and event as one JSON record to the UAA log.
 */
public class _UAAAgent {

	private static _UAAAgent instance;

	private String server = "";
	private String ecid = "";
	private String appId = "";
	private String appVersion = "";
	private String appType = "";
	/**
	 * In seconds; 30 until init or setSessionTime changes it.
	 */
	private int sessionTime = 30;
	private String sessionId;
	private long lastPause;
	/**
	 * Maps each resumed screen ID to its resume time in elapsedRealtime milliseconds.
	 */
	private final Map<String, Long> resumed = new HashMap<String, Long>();

	private _UAAAgent() {
	}

	public static synchronized _UAAAgent getInstance(Context context) {
		if (instance == null) {
			instance = new _UAAAgent();
		}
		return instance;
	}

	public synchronized void init(MobileArkUAAAgent.HttpType httpType, String ip, String port,
			String ecid, String appId, String appVersion, int sessionTime, String appType) {
		// Joined as scheme value, host, ":" and port, as given.
		this.server = httpType.getValue() + ip + ":" + port;
		this.ecid = ecid;
		this.appId = appId;
		this.appVersion = appVersion;
		this.sessionTime = sessionTime;
		this.appType = appType;
	}

	/** Seconds of absence after which the next screen starts a new session. */
	public synchronized void setSessionTime(int sessionTime) {
		this.sessionTime = sessionTime;
	}

	public synchronized void onResume(String activityId) {
		long now = SystemClock.elapsedRealtime();
		// A new session on the first resume, or after more than sessionTime seconds since the last
		// pause. With 30, a gap of 31000 ms starts one and 29000 ms does not.
		if (sessionId == null || now - lastPause > sessionTime * 1000L) {
			sessionId = UUID.randomUUID().toString();
		}
		resumed.put(activityId, now);
	}

	public synchronized void onPause(String activityId, String activityName) {
		long now = SystemClock.elapsedRealtime();
		// Updated even when no matching resume exists, so any pause counts as the start of
		// absence.
		lastPause = now;
		Long start = resumed.remove(activityId);
		// A pause without its resume, or a second pause, logs nothing.
		if (start == null) {
			return;
		}
		JSONObject r = record("page");
		put(r, "activity", activityId);
		put(r, "name", activityName);
		// Whole seconds, rounded down: 2500 ms logs 2.
		put(r, "duration", (now - start) / 1000);
		UAALogUtil.d(r.toString());
	}

	public synchronized void onEvent(String eventId, String eventLabel, String activityId) {
		JSONObject r = record("event");
		put(r, "event", eventId);
		put(r, "label", eventLabel);
		put(r, "activity", activityId);
		UAALogUtil.d(r.toString());
	}

	private JSONObject record(String type) {
		JSONObject r = new JSONObject();
		put(r, "type", type);
		put(r, "time", System.currentTimeMillis());
		// Events before the first onResume carry an empty session.
		put(r, "session", sessionId == null ? "" : sessionId);
		put(r, "server", server);
		put(r, "ecid", ecid);
		put(r, "appid", appId);
		put(r, "appversion", appVersion);
		put(r, "apptype", appType);
		return r;
	}

	private static void put(JSONObject o, String k, Object v) {
		try {
			o.put(k, v);
		} catch (JSONException ignored) {
			// keys are never null
		}
	}
}
