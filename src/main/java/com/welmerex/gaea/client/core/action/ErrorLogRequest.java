/*
 * Posts to the apperrorlog path with the body that LogRequest builds. The caller picks the type
 * code and the read timeout in seconds.
 */
package com.welmerex.gaea.client.core.action;

/**
 * Sends saved crash records (params.apperrorlog) to the server.
 */
public class ErrorLogRequest extends LogRequest {

	public ErrorLogRequest(int type, int timeout) {
		super(type);
		this.timeout = timeout;
	}

	@Override
	protected String getAction() {
		return "apperrorlog";
	}
}
