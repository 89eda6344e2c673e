/*
 * Type 1076 request with an empty JSON body.
 */
package com.welmerex.mobileark.net.event.more;

import com.welmerex.mobileark.net.event.BaseRequest;

/**
 * 取消息免打扰设置(1076)，无参数。
 */
public class GetDisturbDetailsReq extends BaseRequest {

	public GetDisturbDetailsReq() {
		super(1076);
	}
}
