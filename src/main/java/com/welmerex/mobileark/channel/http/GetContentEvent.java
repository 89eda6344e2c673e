/*
 * Builds the content-list request. Its only parameter is the timestamp that ChannelDB keeps, and
 * it is read each time the body is assembled.
 */
package com.welmerex.mobileark.channel.http;

import com.welmerex.mobileark.channel.db.ChannelDB;
import com.welmerex.mobileark.net.event.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 各频道的内容列表(262180)。参数：timestamp(本地保存的上次时间戳，只取更新的)；回复由 GetContentListRsp 解析。
 */
public class GetContentEvent extends BaseRequest {

	public GetContentEvent() {
		super(262180);
	}

	@Override
	protected void putParams(JSONObject body) throws JSONException {
		// The timestamp is read when the body is built, not in the constructor, so an event
		// created earlier still sends the latest stored stamp.
		body.put("timestamp", ChannelDB.getInstance().getStampTime());
	}
}
