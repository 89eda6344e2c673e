/*
 * Builds the JSON body shared by all log requests, so subclasses only supply the path and type.
 */
package com.welmerex.gaea.client.core.action;

import com.google.gson.JsonObject;

/**
 * A log sent to the server: the app, the type code and the log records (params).
 */
public abstract class LogRequest extends ServerRequest {
	public JsonObject params = new JsonObject();

	protected LogRequest(int type) {
		super(type);
	}

	@Override
	protected String getBody() {
		// The body has the shape {"appid":..., "type":530, "params":{...}}, with the params object
		// embedded as it currently is.
		JsonObject body = new JsonObject();
		body.addProperty("appid", appId);
		body.addProperty("type", type);
		body.add("params", params);
		return body.toString();
	}
}
