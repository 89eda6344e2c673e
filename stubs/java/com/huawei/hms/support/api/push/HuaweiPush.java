package com.huawei.hms.support.api.push;

import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;

/** Stand-in for Huawei Mobile Services (HMS) push, not available here (it needs the HMS app on a Huawei device). No token is ever given (the request answers code 907135000: not connected). */
public class HuaweiPush {

	public static final HuaweiApiClient.Api PUSH_API = new HuaweiApiClient.Api();

	public static final PushApi HuaweiPushApi = new PushApi();

	public static class PushApi {
		public static final int NOT_CONNECTED = 907135000;

		/**
		 * Always answers NOT_CONNECTED with no token, where HMS asks its service for one.
		 */
		public PendingResult<TokenResult> getToken(HuaweiApiClient client) {
			return new PendingResult<TokenResult>(new TokenResult(NOT_CONNECTED));
		}

		public void getPushState(HuaweiApiClient client) {
		}

		public void deleteToken(HuaweiApiClient client, String token) throws PushException {
			throw new PushException("HMS not available");
		}
	}
}
