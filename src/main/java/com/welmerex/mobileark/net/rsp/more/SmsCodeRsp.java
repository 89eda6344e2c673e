/*
 * Holds the reply to an SMS code request under the message number given to the constructor. After
 * the base class has parsed the reply, init copies its loginname and password fields out.
 */
package com.welmerex.mobileark.net.rsp.more;

import com.welmerex.mobileark.net.rsp.BaseJsonResponseMsg;

import org.apache.http.HttpResponse;

/**
 * 短信验证码请求的响应(36872 发送，36873 校验，36881 重设密码)；短信登录校验通过时带 loginname 与一次性密码 password。
 */
public class SmsCodeRsp extends BaseJsonResponseMsg {

	/**
	 * Both fields stay empty strings when the reply has no parsed JSON (jso is null).
	 */
	private String loginName = "";
	private String loginPassword = "";

	public SmsCodeRsp(int msgno) {
		setMsgno(msgno);
	}

	@Override
	public void init(HttpResponse httpresponse) {
		super.init(httpresponse);
		if (jso != null) {
			loginName = jso.optString("loginname");
			loginPassword = jso.optString("password");
		}
	}

	public String getLoginName() {
		return loginName;
	}

	public String getLoginPassword() {
		return loginPassword;
	}
}
