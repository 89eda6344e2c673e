/*
 * Host callback with one method, given the started app's result as JSON.
 */
package com.welmerex.sprite.export;

import org.json.JSONObject;

/**
 * Told when an app has started: {resCode: 0, appId}.
 */
public interface FHSpriteOpenAppCallBack extends FHSpriteEngineCallBack {
	void onComplete(JSONObject result);
}
