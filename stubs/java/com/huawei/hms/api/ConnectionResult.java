package com.huawei.hms.api;

/** Stand-in for Huawei Mobile Services (HMS) push, not available here (it needs the HMS app on a Huawei device). Why a connection to HMS failed. */
public class ConnectionResult {

	/** HMS is not on this device. */
	public static final int SERVICE_MISSING = 1;

	private final int errorCode;

	public ConnectionResult(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
