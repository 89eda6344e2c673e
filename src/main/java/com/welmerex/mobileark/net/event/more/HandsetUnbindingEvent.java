/*
 * Type 1021 request whose only field is the device's ESN.
 */
package com.welmerex.mobileark.net.event.more;

import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.net.event.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解绑本设备(1021)。参数：esn。
 */
public class HandsetUnbindingEvent extends BaseRequest {

	public HandsetUnbindingEvent() {
		super(1021);
	}

	@Override
	protected void putParams(JSONObject body) throws JSONException {
		// AppConstant.ESN is read when the body is built; if it is null, "" is sent.
		body.put("esn", AppConstant.ESN == null ? "" : AppConstant.ESN);
	}
}
