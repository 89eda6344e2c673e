/*
 * Holds what PushBiz needs to show one push notification. parse fills only the two text fields
 * from JSON; the caller sets the type, argument and push id afterwards.
 */
package com.welmerex.push.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A push message shown as a notification: its text (titlehead above title), the push id, what kind
 * of message it is (null: a system message) and one argument (the channel id of a channel message,
 * the JSON a sprite app receives).
 */
public class Notify {

	public enum NOTIFY_TYPE {
		EVENT, NOTICE, CHANNEL, SUGGESTION, QUANZI, SPRITE
	}

	private String title;
	private String titlehead;
	private String arg1;
	private String pushid;
	private NOTIFY_TYPE notifyType;

	/** From the message's JSON {"title","titlehead"}; null if it is not JSON. */
	public static Notify parse(String json) {
		try {
			JSONObject o = new JSONObject(json);
			Notify n = new Notify();
			// optString gives "" for a missing key, so a JSON object without "title" still parses
			// into a Notify with empty text.
			n.title = o.optString("title");
			n.titlehead = o.optString("titlehead");
			return n;
		} catch (JSONException e) {
			return null;
		} catch (NullPointerException e) {
			return null;
		}
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitleHead() {
		return titlehead;
	}

	public void setTitleHead(String titlehead) {
		this.titlehead = titlehead;
	}

	public String getArg1() {
		return arg1;
	}

	public void setArg1(String arg1) {
		this.arg1 = arg1;
	}

	public void setPushid(String pushid) {
		this.pushid = pushid;
	}

	public NOTIFY_TYPE getNotifyType() {
		return notifyType;
	}

	public void setNotifyType(NOTIFY_TYPE notifyType) {
		this.notifyType = notifyType;
	}
}
