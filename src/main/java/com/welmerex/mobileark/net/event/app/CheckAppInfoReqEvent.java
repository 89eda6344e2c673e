/*
 * Type 262162 request; the caller sets appid_, apptype and appVersion on its public fields before
 * sending.
 */
package com.welmerex.mobileark.net.event.app;

import com.welmerex.mobileark.net.event.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查应用的使用权限和版本(262162)。参数：appid, apptype, appversion(本地版本，未安装为空)。
 */
public class CheckAppInfoReqEvent extends BaseRequest {

	public String appid_;
	public String apptype;
	public String appVersion;

	public CheckAppInfoReqEvent() {
		super(262162);
	}

	@Override
	protected void putParams(JSONObject body) throws JSONException {
		body.put("appid", appid_ == null ? "" : appid_);
		body.put("apptype", apptype == null ? "" : apptype);
		// A null appVersion is sent as an empty string, the same value as an app that is not
		// installed.
		body.put("appversion", appVersion == null ? "" : appVersion);
	}
}
