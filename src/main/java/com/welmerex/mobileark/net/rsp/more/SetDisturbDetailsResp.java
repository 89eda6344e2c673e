/*
 * Reply to saving do-not-disturb settings; only the message number is set here.
 */
package com.welmerex.mobileark.net.rsp.more;

import com.welmerex.mobileark.net.rsp.BaseJsonResponseMsg;

/**
 * 保存消息免打扰设置响应(1077)。
 */
public class SetDisturbDetailsResp extends BaseJsonResponseMsg {

	public SetDisturbDetailsResp() {
		setMsgno(1077);
	}
}
