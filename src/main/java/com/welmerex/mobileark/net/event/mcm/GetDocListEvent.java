/*
 * Type 1036 request for one folder; type and folderid are fixed at construction.
 */
package com.welmerex.mobileark.net.event.mcm;

import com.welmerex.mobileark.net.event.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 取文档库一个目录下的文档(1036)。参数：type(DocumentList.FILE_TYPE 的值)，folderid(空为顶层)。
 */
public class GetDocListEvent extends BaseRequest {

	private final int type;
	private final String folderid;

	public GetDocListEvent(int type, String folderid) {
		super(1036);
		this.type = type;
		this.folderid = folderid;
	}

	@Override
	protected void putParams(JSONObject body) throws JSONException {
		// The int type is sent as a string, so 2 becomes "2".
		body.put("type", String.valueOf(type));
		// A null folderid is sent as "", which asks for the top level.
		body.put("folderid", folderid == null ? "" : folderid);
	}
}
