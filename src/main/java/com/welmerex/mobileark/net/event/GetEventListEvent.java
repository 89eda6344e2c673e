/*
 * Type 262164 request whose body carries the reminder store's saved timestamp.
 */
package com.welmerex.mobileark.net.event;

import com.welmerex.im.remind.db.RemindDb;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 取待办事件(262164)。参数：timestamp(本地保存的上次时间戳，只取更新的)；响应带本次的 timestamp。
 */
public class GetEventListEvent extends BaseRequest {

	public GetEventListEvent() {
		super(262164);
	}

	@Override
	protected void putParams(JSONObject body) throws JSONException {
		// The stamp is read from RemindDb when the body is built, not at construction, so a body
		// built after the stamp is updated sends the newer value.
		body.put("timestamp", RemindDb.getInstance().getStampTime());
	}
}
