/*
 * Type 1017 request; it sends this build's version name and the fixed OS type.
 */
package com.welmerex.mobileark.net.event.more;

import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.net.event.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查客户端新版本(1017)。参数：clientversion, ostype。
 */
public class GetLatestClientEvent extends BaseRequest {

	public GetLatestClientEvent() {
		super(1017);
	}

	@Override
	protected void putParams(JSONObject body) throws JSONException {
		// The version is read through Global's context when the body is built, so Global must
		// already hold a context by then.
		body.put("clientversion", AppConstant.getVersionName(Global.getInstance().getContext()));
		body.put("ostype", "android");
	}
}
