/*
 * Carries the code and reason of a failed check; the message joins them with a colon, so ("40",
 * "missing") reads "40:missing".
 */
package com.welmerex.mos.connect;

/**
 * A request's fields failed its check: code and reason.
 */
public class ApiRuleException extends Exception {

	private static final long serialVersionUID = 1L;

	private final String errCode;
	private final String errMsg;

	public ApiRuleException(String errCode, String errMsg) {
		super(errCode + ":" + errMsg);
		this.errCode = errCode;
		this.errMsg = errMsg;
	}

	public String getErrCode() {
		return errCode;
	}

	public String getErrMsg() {
		return errMsg;
	}
}
