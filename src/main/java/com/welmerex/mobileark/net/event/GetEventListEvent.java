package com.welmerex.mobileark.net.event;

/**
 * 取待办事件(262164)，无参数；响应带本次的 timestamp。
 */
public class GetEventListEvent extends BaseRequest {

	public GetEventListEvent() {
		super(262164);
	}
}
