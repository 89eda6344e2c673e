/*
 * Builds in-app link strings, packs share data into a JSON card for IM, and opens a shared link in
 * the in-app browser only when its scheme is http or https.
 */
package com.welmerex.util;

import android.app.Activity;

import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.ui.activity.app.AppHtmlPreviewActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Links inside the app (a module's page, e.g. a work-circle article) and the share data sent with
 * them to IM.
 */
public class IntentLinkUtil {

	/** An in-app link: "&lt;package&gt;://&lt;module&gt;&lt;param&gt;", e.g. ".../quanzi/param?type=quanwen&id=1". */
	public static String getInnerAppLinkData(String module, String param) {
		// Plain concatenation with no separator between module and param, and nothing is escaped,
		// so param must carry its own leading path or query characters.
		return AppConstant.packageName + "://" + module + param;
	}

	/** The share card sent to IM: who, title, from line, kind, cover picture and link. */
	public static String getAppShareJsonData(String authorId, String title, String from, String type, String cover,
			String link) {
		JSONObject json = new JSONObject();
		try {
			// Each null becomes an empty string, so every one of the six keys is always present in
			// the card.
			json.put("authorid", authorId == null ? "" : authorId);
			json.put("title", title == null ? "" : title);
			json.put("from", from == null ? "" : from);
			json.put("type", type == null ? "" : type);
			json.put("cover", cover == null ? "" : cover);
			json.put("link", link == null ? "" : link);
		} catch (JSONException e) {
			// The keys are non-null literals and the values are strings, so put is not expected to
			// throw here; the wrap only satisfies the checked exception.
			throw new IllegalStateException(e);
		}
		return json.toString();
	}

	/** Opens a shared link: a web address in the in-app browser; other links are not opened. */
	public static void toLinkActivity(Activity activity, String url, int type) {
		if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
			AppHtmlPreviewActivity.actionStart(activity, url, false, true, true);
		}
	}
}
