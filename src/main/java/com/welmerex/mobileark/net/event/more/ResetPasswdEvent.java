/*
 * Session-free type 36881 request; phone, code and newPassword are fixed at construction.
 */
package com.welmerex.mobileark.net.event.more;

import com.welmerex.mobileark.net.event.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码时凭短信验证码重设密码(36881，免会话)。参数：phone, code, newpassword。
 */
public class ResetPasswdEvent extends BaseRequest {

	private final String phone;
	private final String code;
	private final String newPassword;

	public ResetPasswdEvent(String phone, String code, String newPassword) {
		super(36881);
		this.phone = phone;
		this.code = code;
		this.newPassword = newPassword;
	}

	@Override
	protected void putParams(JSONObject body) throws JSONException {
		// Each null becomes an empty string, so all three keys are always sent.
		body.put("phone", phone == null ? "" : phone);
		body.put("code", code == null ? "" : code);
		body.put("newpassword", newPassword == null ? "" : newPassword);
	}
}
