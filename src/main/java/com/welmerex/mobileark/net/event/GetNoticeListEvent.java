/*
 * Type 262165 request; the caller sets the timestamp before the body is built.
 */
package com.welmerex.mobileark.net.event;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 取公告(262165)。参数：timestamp(本地保存的上次时间戳，只取更新的)。
 */
public class GetNoticeListEvent extends BaseRequest {

	private String timeStamp;

	public GetNoticeListEvent() {
		super(262165);
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	@Override
	protected void putParams(JSONObject body) throws JSONException {
		// If setTimeStamp was never called, an empty string is sent.
		body.put("timestamp", timeStamp == null ? "" : timeStamp);
	}
}
