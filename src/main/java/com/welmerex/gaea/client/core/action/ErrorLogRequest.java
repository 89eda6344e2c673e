package com.welmerex.gaea.client.core.action;

import com.google.gson.JsonObject;

/**
 * Sends saved crash records (params.apperrorlog) to the server.
 */
public class ErrorLogRequest extends ServerRequest {
	public JsonObject params = new JsonObject();

	public ErrorLogRequest(int type, int timeout) {
		super(type);
		this.timeout = timeout;
	}

	@Override
	protected String getAction() {
		return "apperrorlog";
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
