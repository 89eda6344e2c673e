/*
 * Type 1028 request. Its three values are fixed by the constructor and cannot change afterwards,
 * because there are no setters.
 */
package com.welmerex.mobileark.net.event.app;

import com.welmerex.mobileark.net.event.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 取应用下载地址(1028)。参数：appid, apptype, appversion。
 */
public class GetAppDownloadUrlEvent extends BaseRequest {

	private String appid;
	private String appType;
	private String version;

	public GetAppDownloadUrlEvent(String appid, String appType, String version) {
		super(1028);
		this.appid = appid;
		this.appType = appType;
		this.version = version;
	}

	@Override
	protected void putParams(JSONObject body) throws JSONException {
		// Each null value is sent as an empty string, so appid, apptype and appversion are always
		// present.
		body.put("appid", appid == null ? "" : appid);
		body.put("apptype", appType == null ? "" : appType);
		body.put("appversion", version == null ? "" : version);
	}
}
