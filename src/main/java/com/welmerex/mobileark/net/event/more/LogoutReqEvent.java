/*
 * Type 1013 request with an empty JSON body.
 */
package com.welmerex.mobileark.net.event.more;

import com.welmerex.mobileark.net.event.BaseRequest;

/**
 * 退出登录(1013)，结束服务端会话，无参数。
 */
public class LogoutReqEvent extends BaseRequest {

	public LogoutReqEvent() {
		super(1013);
	}
}
