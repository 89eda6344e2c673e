/*
 * Reply to a location report; it adds nothing beyond its message number.
 */
package com.welmerex.mobileark.net.rsp.more;

import com.welmerex.mobileark.net.rsp.BaseJsonResponseMsg;

/**
 * 位置上报响应(1050)。
 */
public class LocationReportRsp extends BaseJsonResponseMsg {

	public LocationReportRsp() {
		setMsgno(1050);
	}
}
