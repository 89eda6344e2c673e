package com.welmerex.gaea.client.core.action;

import com.google.gson.JsonObject;

/**
 * Sends a usage snapshot of device and client (params.appnormallog) to the server.
 */
public class NormalLogRequest extends ServerRequest {
	public JsonObject params = new JsonObject();

	public NormalLogRequest() {
		super(530);
	}

	@Override
	protected String getAction() {
		return "appnormallog";
	}

	@Override
	protected String getBody() {
		JsonObject body = new JsonObject();
		body.addProperty("appid", appId);
		body.addProperty("type", type);
		body.add("params", params);
		return body.toString();
	}
}
