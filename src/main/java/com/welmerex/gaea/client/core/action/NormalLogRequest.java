/*
 * Posts to the appnormallog path with the fixed type code 530 and the default timeout.
 */
package com.welmerex.gaea.client.core.action;

/**
 * Sends a usage snapshot of device and client (params.appnormallog) to the server.
 */
public class NormalLogRequest extends LogRequest {

	public NormalLogRequest() {
		super(530);
	}

	@Override
	protected String getAction() {
		return "appnormallog";
	}
}
