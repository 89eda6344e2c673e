/*
 * Type 1031 request with an empty JSON body; only the headers differ from call to call.
 */
package com.welmerex.mobileark.net.event;

/**
 * 取系统消息(1031)，无参数；服务端每次返回尚未取走的消息，hasmore 为 true 时再取。
 */
public class GetMessageListEvent extends BaseRequest {

	public GetMessageListEvent() {
		super(1031);
	}
}
