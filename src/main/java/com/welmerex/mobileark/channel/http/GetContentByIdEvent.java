/*
 * Builds the request that fetches one channel content by id: the constructor fixes the request
 * code and keeps the id, and putParams writes that id into the JSON body when the base request
 * assembles it.
 */
package com.welmerex.mobileark.channel.http;

import android.content.Context;

import com.welmerex.mobileark.net.event.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 按 id 取一条频道内容(262181)。参数：content_id(IM 频道消息 msgtype 3 的正文)；回复由 GetContentByIdRsp 解析。
 */
public class GetContentByIdEvent extends BaseRequest {

	private final String contentId;

	public GetContentByIdEvent(Context context, String contentId) {
		super(262181);
		this.contentId = contentId;
	}

	@Override
	protected void putParams(JSONObject body) throws JSONException {
		// A null id is sent as an empty string, so the content_id key is always present in the
		// body.
		body.put("content_id", contentId == null ? "" : contentId);
	}
}
