/*
 * Exposes the MPlus parameters and an MPlus bridge call to JavaScript as a singleton component.
 * Reads delegate to FHMPlusUtil, and invoke forwards a JSON request to the bridge and returns its
 * reply through a script callback id.
 */
package com.welmerex.sprite.mplus;

import android.app.Activity;

import com.welmerex.mplusspritebridge.MplusSpriteBridgeCallbackListener;
import com.welmerex.mplusspritebridge.MplusSpriteBridgeFactory;
import com.welmerex.sprite.sdk.annotation.JavaScriptMethod;
import com.welmerex.sprite.sdk.component.singleton.FHSingletonComponent;
import com.welmerex.sprite.sdk.javascript.FHJScriptInstance;
import com.welmerex.sprite.sdk.utils.FHJsonUtil;
import com.welmerex.sprite.v8.ParamObject;

import org.json.JSONObject;

public class FHMplusComponent extends FHSingletonComponent {

	 private Activity mActivity;
	public FHMplusComponent(FHJScriptInstance jsInstance) {
		super(jsInstance);
		mActivity = jsInstance.getActivity();
	}

	@JavaScriptMethod(jsFunctionName = "getParameters")
	public JSONObject getParameters(String[] params) {
		return FHMPlusUtil.getParameters();
	}

	@JavaScriptMethod(jsFunctionName = "getParameter")
	public String getParameter(String[] params) {
		String key = getParamString(params, 0);
		return FHMPlusUtil.getParameter(key);
	}

	@JavaScriptMethod(jsFunctionName = "invoke")
	public void invoke(String[] params){
		// params[0] is the request JSON and params[1] the script callback id; without a request no
		// bridge call is made and the callback never fires.
		final JSONObject param = getParamJson(params, 0);
		final int callbackId = getParamInt(params, 1);
		if(param != null){
			MplusSpriteBridgeFactory.getInstance().invoke(param.toString(),new MplusSpriteBridgeCallbackListener() {
				@Override
				public void callback(final String result) {

					// The reply is posted to the UI thread before parsing and callBackId, whatever
					// thread the bridge answers on.
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							callBackId(callbackId, new ParamObject(FHJsonUtil.string2JsonObject(result)));
						}
					});
				}
			});
		}
	}
}
