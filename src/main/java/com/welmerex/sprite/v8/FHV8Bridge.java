/*
 * A request is answered with null at the first check that fails: a missing web view or script
 * instance, a host other than the two actions, a missing or non-numeric objectId, or args that are
 * not a JSON array. Only a request that passes all of these reaches describe or invoke on the
 * page's script instance.
 */
package com.welmerex.sprite.v8;

import android.net.Uri;

import com.welmerex.sprite.sdk.common.IFHWebView;
import com.welmerex.sprite.sdk.javascript.FHJScriptInstance;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Calls from a web page (com.callBridge(url), assets/bridge.txt) into the page's components:
 * sprite://invoke?objectId=<id>&method=<jsFunctionName>&args=<JSON array of strings> answers the
 * runtime's text form of the result (ParamObject.encode); sprite://describe?objectId=<id> answers
 * "ClassName:method,method..."; anything else null.
 */
public class FHV8Bridge {

	public static String callWebviewBridge(String url, IFHWebView webView) {
		if (url == null || webView == null || webView.getScriptInstance() == null) {
			return null;
		}
		Uri uri = Uri.parse(url);
		String action = uri.getHost();
		if (!"invoke".equals(action) && !"describe".equals(action)) {
			return null;
		}
		int objId;
		try {
			// A missing objectId reaches parseInt as null, which throws NumberFormatException and
			// so also ends in null.
			objId = Integer.parseInt(uri.getQueryParameter("objectId"));
		} catch (NumberFormatException e) {
			return null;
		}
		FHJScriptInstance scriptInstance = webView.getScriptInstance();
		if ("describe".equals(action)) {
			return scriptInstance.describe(objId);
		}
		// A missing method parameter is passed on as null.
		String method = uri.getQueryParameter("method");
		String[] args = new String[0];
		String argText = uri.getQueryParameter("args");
		// Without an args parameter, invoke receives an empty array.
		if (argText != null) {
			try {
				JSONArray array = new JSONArray(argText);
				args = new String[array.length()];
				for (int i = 0; i < args.length; i++) {
					// JSON null becomes Java null, and other element types become text, so [5,
					// true] gives {"5", "true"}.
					args[i] = array.isNull(i) ? null : array.getString(i);
				}
			} catch (JSONException e) {
				return null;
			}
		}
		return scriptInstance.invoke(objId, method, args);
	}
}
