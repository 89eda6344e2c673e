/*
 * Type 1071 request with an empty JSON body.
 */
package com.welmerex.mobileark.net.event;

/**
 * 启动图列表(1071)：节日图和默认图，无参数；回复由 GetStartupImageRsp 解析，BaseMainActivity 据此更新本地启动图。
 */
public class GetStartupImageEvent extends BaseRequest {

	public GetStartupImageEvent() {
		super(1071);
	}
}
