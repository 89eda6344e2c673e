package com.huawei.hms.support.api.client;

/** Stand-in for Huawei Mobile Services (HMS) push, not available here (it needs the HMS app on a Huawei device). The answer of an HMS call. */
public class PendingResult<R> {

	private final R result;

	public PendingResult(R result) {
		this.result = result;
	}

	/**
	 * Returns the fixed result at once, whereas in HMS await blocks until the call completes.
	 */
	public R await() {
		return result;
	}
}
