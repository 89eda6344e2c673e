package com.huawei.hms.support.api.push;

/** Stand-in for Huawei Mobile Services (HMS) push, not available here (it needs the HMS app on a Huawei device). A token request's answer: here always a failure code, no token. */
public class TokenResult {

	/** The return code of a token request; 0 would be success. */
	public static class TokenResp {
		private final int retCode;

		public TokenResp(int retCode) {
			this.retCode = retCode;
		}

		public int getRetCode() {
			return retCode;
		}
	}

	private final TokenResp tokenRes;

	public TokenResult(int retCode) {
		tokenRes = new TokenResp(retCode);
	}

	public TokenResp getTokenRes() {
		return tokenRes;
	}
}
