/*
 * Type 1027 request with an empty JSON body.
 */
package com.welmerex.mobileark.net.event.app;

import com.welmerex.mobileark.net.event.BaseRequest;

/**
 * 取服务端的应用列表(1027，应用商店)，无参数。
 */
public class GetAppListEvent extends BaseRequest {

	public GetAppListEvent() {
		super(1027);
	}
}
