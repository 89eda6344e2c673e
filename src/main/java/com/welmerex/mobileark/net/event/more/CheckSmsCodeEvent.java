/*
 * Session-free type 36873 request whose three values are fixed at construction.
 */
package com.welmerex.mobileark.net.event.more;

import com.welmerex.mobileark.net.event.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 校验短信验证码(36873，免会话)。参数：phone, code, type。phone_bind/phone_modify 通过后手机与账号绑定；
 * msg_login 通过后返回 loginname 与一次性登录密码 password。
 */
public class CheckSmsCodeEvent extends BaseRequest {

	private final String phone;
	private final String code;
	private final String type;

	public CheckSmsCodeEvent(String phone, String code, String type) {
		super(36873);
		this.phone = phone;
		this.code = code;
		this.type = type;
	}

	@Override
	protected void putParams(JSONObject body) throws JSONException {
		// Each null becomes an empty string, so phone, code and type are always in the body.
		body.put("phone", phone == null ? "" : phone);
		body.put("code", code == null ? "" : code);
		body.put("type", type == null ? "" : type);
	}
}
