/*
 * Type 1034 request with an empty JSON body, since it keeps the inherited no-op putParams.
 */
package com.welmerex.mobileark.net.event;

/**
 * 数据授权请求(1034)：取文档加密密钥，无参数。
 */
public class DataAuthEvent extends BaseRequest {

	public DataAuthEvent() {
		super(1034);
	}
}
