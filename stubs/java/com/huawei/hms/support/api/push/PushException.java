package com.huawei.hms.support.api.push;

/** Stand-in for Huawei Mobile Services (HMS) push, not available here (it needs the HMS app on a Huawei device). */
public class PushException extends Exception {

	private static final long serialVersionUID = 1L;

	public PushException(String message) {
		super(message);
	}
}
