/*
 * Reply to a password change; only the message number is set here.
 */
package com.welmerex.mobileark.net.rsp.more;

import com.welmerex.mobileark.net.rsp.BaseJsonResponseMsg;

/**
 * 修改密码响应(1022)。
 */
public class ModifyPasswdRsp extends BaseJsonResponseMsg {

	public ModifyPasswdRsp() {
		setMsgno(1022);
	}
}
