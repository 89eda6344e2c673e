/*
 * Type 262176 request with an empty JSON body.
 */
package com.welmerex.mobileark.net.event.more;

import com.welmerex.mobileark.net.event.BaseRequest;

/**
 * 设备合规信息(262176)，无参数；响应由 GetDeviceInfoRsp 解析(设备、网络、安全信息和管控规则)。
 */
public class GetDeviceInfoEvent extends BaseRequest {

	public GetDeviceInfoEvent() {
		super(262176);
	}
}
