/*
 * Exposes "drag" and "reset" to JavaScript and forwards them to the FHUIRefresh view behind this
 * component. Each reads an optional JSON first parameter whose "time" field sets the animation
 * time. Nothing happens while the DOM has no view yet.
 */
package com.welmerex.sprite.sdk.component.ui.refresh;

import com.welmerex.sprite.sdk.annotation.JavaScriptMethod;
import com.welmerex.sprite.sdk.component.ui.box.FHUIBoxComponent;
import com.welmerex.sprite.sdk.dom.FHDomObject;
import com.welmerex.sprite.sdk.javascript.FHJScriptInstance;
import com.welmerex.sprite.sdk.utils.FHJsonUtil;

import org.json.JSONObject;

public class FHUIRefreshComponent extends FHUIBoxComponent {

	public FHUIRefreshComponent(FHJScriptInstance scriptInstance,
			FHDomObject domObject) {
		super(scriptInstance, domObject);
	}

	@JavaScriptMethod(jsFunctionName = "drag")
	public void drag(String[] params) {
		if (domObject.view != null) {
			FHUIRefresh refresh = (FHUIRefresh) domObject.view;
			JSONObject json = getParamJson(params, 0);
			if (json != null) {
				// A JSON object without "time" gives 0, unlike a missing object, which gives -1.
				int time = FHJsonUtil.getInt(json, "time", 0);
				refresh.drag(time);
			} else {
				refresh.drag(-1);
			}
		}
	}

	@JavaScriptMethod(jsFunctionName = "reset")
	public void reset(String[] params) {
		if (domObject.view != null) {
			FHUIRefresh refresh = (FHUIRefresh) domObject.view;
			JSONObject json = getParamJson(params, 0);
			if (json != null) {
				// Both a missing field and missing parameters give -1, so reset keeps the pull
				// view's existing duration.
				int time = FHJsonUtil.getInt(json, "time", -1);
				refresh.reset(time);
			} else {
				refresh.reset(-1);
			}
		}
	}
}
