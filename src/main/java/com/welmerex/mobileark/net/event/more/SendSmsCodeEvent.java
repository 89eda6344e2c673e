/*
 * Session-free type 36872 request; phone and type are fixed at construction.
 */
package com.welmerex.mobileark.net.event.more;

import com.welmerex.mobileark.net.event.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送短信验证码(36872，免会话)。参数：phone, type(phone_bind, double_validate, phone_modify,
 * msg_login, forget_pwd)。double_validate 时 phone 为空，验证码发往已绑定的手机。
 */
public class SendSmsCodeEvent extends BaseRequest {

	private final String phone;
	private final String type;

	public SendSmsCodeEvent(String phone, String type) {
		super(36872);
		this.phone = phone;
		this.type = type;
	}

	@Override
	protected void putParams(JSONObject body) throws JSONException {
		// A null phone produces the same body as an explicit empty phone.
		body.put("phone", phone == null ? "" : phone);
		body.put("type", type == null ? "" : type);
	}
}
