/*
 * Turns one finished activity result into a JSON answer for a page listener, using the request
 * code as the callback id so the page can match it to its own call.
 */
package com.welmerex.mobileark.localability;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gives a web page's ability the result of the screen it started: the ability started it with
 * its callback id as the request code, and gets back (id, ok, JSON) with "resultCode", the result
 * "data" URI and its "extras" as texts.
 */
public class JsActivityResults {

	/** The page side waiting for results (the H5 fragment's mAbilityListener). */
	public interface AbilityListener {
		void onCallback(int id, boolean ok, String json);
	}

	public static void onActivityResult(AbilityListener listener, int requestCode, int resultCode,
			Intent data) {
		// With no listener the result is dropped and nothing is built.
		if (listener == null) {
			return;
		}
		JSONObject json = new JSONObject();
		try {
			json.put("resultCode", resultCode);
			if (data != null) {
				if (data.getDataString() != null) {
					json.put("data", data.getDataString());
				}
				Bundle extras = data.getExtras();
				if (extras != null) {
					JSONObject e = new JSONObject();
					for (String key : extras.keySet()) {
						// Every extra becomes text through String.valueOf, so a number arrives as
						// "5" and a null value as "null".
						e.put(key, String.valueOf(extras.get(key)));
					}
					json.put("extras", e);
				}
			}
		} catch (JSONException ignored) {
			// keys are never null
		}
		// ok is true only for RESULT_OK; any other code still sends the JSON, e.g. a cancel gives
		// false with {"resultCode":0}.
		listener.onCallback(requestCode, resultCode == Activity.RESULT_OK, json.toString());
	}
}
