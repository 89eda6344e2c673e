/*
 * Carries a pushed app offer from the message's JSON, through the notification's click extra, to
 * the install dialog, which is why it is Serializable. parse always leaves type empty, so
 * isInstall and isUnInstall are both false until setType records the type the receiver saw. All
 * other fields are fixed at construction.
 */
package com.welmerex.push.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A pushed offer to install or update an app: which app (id, type, version), the notification's
 * text (title, titlehead) and the message type.
 */
public class PushAppInstall implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String appid;
	private final String apptype;
	private final String appversion;
	private final String title;
	private final String titlehead;
	/**
	 * The only field that is not final, because it is set after parse.
	 */
	private String type;

	public PushAppInstall(String appid, String apptype, String appversion, String title,
			String titlehead, String type) {
		this.appid = appid;
		this.apptype = apptype;
		this.appversion = appversion;
		this.title = title;
		this.titlehead = titlehead;
		this.type = type;
	}

	/** From the message's JSON {"appid","apptype","appversion","title","titlehead"}; null if not JSON. */
	public static PushAppInstall parse(String json) {
		try {
			JSONObject o = new JSONObject(json);
			// Missing keys become "" rather than null, so no getter of a parsed offer returns
			// null; type starts as "" until setType.
			return new PushAppInstall(o.optString("appid"), o.optString("apptype"),
					o.optString("appversion"), o.optString("title"), o.optString("titlehead"), "");
		} catch (JSONException e) {
			return null;
		} catch (NullPointerException e) {
			return null;
		}
	}

	public String getAppid() {
		return appid;
	}

	public String getAppType() {
		return apptype;
	}

	public String getAppVersion() {
		return appversion;
	}

	public String getTitle() {
		return title;
	}

	public String getTitlehead() {
		return titlehead;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/** An install (or update) offer: the type the receivers give ("appinstall", "ark_appinstall"). */
	public boolean isInstall() {
		// The constant comes first in each equals, so a null type simply matches nothing.
		return "appinstall".equals(type) || "ark_appinstall".equals(type);
	}

	/** An order to remove the app: type "appuninstall" or "ark_appuninstall". */
	public boolean isUnInstall() {
		return "appuninstall".equals(type) || "ark_appuninstall".equals(type);
	}
}
