/*
 * Reply to a device unbinding request; only its message number is set here.
 */
package com.welmerex.mobileark.net.rsp.more;

import com.welmerex.mobileark.net.rsp.BaseJsonResponseMsg;

/**
 * 解绑设备响应(1021)。
 */
public class HandsetUnbindingRsp extends BaseJsonResponseMsg {

	public HandsetUnbindingRsp() {
		setMsgno(1021);
	}
}
