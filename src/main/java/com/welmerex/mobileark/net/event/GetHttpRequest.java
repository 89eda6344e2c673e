/*
 * Abstract base for requests sent as GET; each subclass supplies the full URL, including the
 * query, through getGetHttpUrl.
 */
package com.welmerex.mobileark.net.event;

/**
 * 以 GET 方式发出的请求，参数在 getGetHttpUrl() 的查询串中。
 */
public abstract class GetHttpRequest extends BaseRequest {

	protected GetHttpRequest(int eventType) {
		super(eventType);
	}

	public abstract String getGetHttpUrl();
}
