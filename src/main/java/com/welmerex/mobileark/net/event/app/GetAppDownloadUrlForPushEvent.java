/*
 * Type 1035 request built from public fields. Here the caller must supply esn, unlike
 * HandsetUnbindingEvent, which reads AppConstant.ESN.
 */
package com.welmerex.mobileark.net.event.app;

import com.welmerex.mobileark.net.event.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 取推送安装的应用的下载地址(1035)。参数：appid, apptype, esn。
 */
public class GetAppDownloadUrlForPushEvent extends BaseRequest {

	public String appid_;
	public String apptype;
	public String esn;

	public GetAppDownloadUrlForPushEvent() {
		super(1035);
	}

	@Override
	protected void putParams(JSONObject body) throws JSONException {
		// Nulls become empty strings, so all three keys are always sent.
		body.put("appid", appid_ == null ? "" : appid_);
		body.put("apptype", apptype == null ? "" : apptype);
		body.put("esn", esn == null ? "" : esn);
	}
}
