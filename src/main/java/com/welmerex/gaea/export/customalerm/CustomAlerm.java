/*
 * A mutable alarm record with the JSON form used for storage. Only id, title, message, time,
 * circle and vibrate survive the round trip, so the split calendar fields come back as 0 after
 * fromJson.
 */
package com.welmerex.gaea.export.customalerm;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One local alarm: what it shows, when it first rings (time, and the calendar fields split from
 * it) and how it repeats (circle: once, day, week, month or year).
 */
public class CustomAlerm {
	public String alermId;
	public String title;
	public String message;
	public long time;
	public int year;
	public int month;
	public int day_of_month;
	public int day_of_week;
	public int hour;
	public int minute;
	public int second;
	public int millisecond;
	public String circle = "once";
	/** 1 vibrates when the alarm rings */
	public int vibrate;

	JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("id", alermId);
		json.put("title", title);
		json.put("message", message);
		json.put("time", time);
		json.put("circle", circle);
		json.put("vibrate", vibrate);
		return json;
	}

	static CustomAlerm fromJson(JSONObject json) {
		CustomAlerm alerm = new CustomAlerm();
		alerm.alermId = json.optString("id");
		alerm.title = json.optString("title");
		alerm.message = json.optString("message");
		alerm.time = json.optLong("time");
		// Absent keys give empty strings or 0. Only circle has its own default, once, which
		// matches the field's initial value.
		alerm.circle = json.optString("circle", "once");
		alerm.vibrate = json.optInt("vibrate");
		return alerm;
	}
}
