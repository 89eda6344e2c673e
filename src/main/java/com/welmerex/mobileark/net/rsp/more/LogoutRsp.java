/*
 * Reply to a logout request, identified only by its message number.
 */
package com.welmerex.mobileark.net.rsp.more;

import com.welmerex.mobileark.net.rsp.BaseJsonResponseMsg;

/**
 * 退出登录响应(1013)。
 */
public class LogoutRsp extends BaseJsonResponseMsg {

	public LogoutRsp() {
		setMsgno(1013);
	}
}
