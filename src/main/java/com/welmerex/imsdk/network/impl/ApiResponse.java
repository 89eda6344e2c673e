package com.welmerex.imsdk.network.impl;

import com.google.gson.JsonObject;

/**
 * Reply of one IM server API call: result code (200 ok), message, raw body and parsed JSON.
 */
public class ApiResponse {
	public int result = 200;
	public String msg = "";
	public String rspBody;
	public JsonObject rspJson;
}
