/*
 * Collects each docs entry as a raw JSON object during init; callers read the keys themselves.
 */
package com.welmerex.mobileark.net.rsp.mcm;

import com.welmerex.mobileark.net.rsp.BaseJsonResponseMsg;

import org.apache.http.HttpResponse;
import org.json.JSONArray;

import java.util.ArrayList;

/**
 * 文档目录响应(1036)：docs 数组，每项 docid, name, isfolder("1" 为目录), url(文件的下载路径), size。
 */
public class GetDocListRsp extends BaseJsonResponseMsg {

	private final ArrayList<org.json.JSONObject> docs = new ArrayList<org.json.JSONObject>();

	public GetDocListRsp() {
		setMsgno(1036);
	}

	@Override
	public void init(HttpResponse httpresponse) {
		super.init(httpresponse);
		JSONArray list = isOK() && jso != null ? jso.optJSONArray("docs") : null;
		for (int i = 0; list != null && i < list.length(); i++) {
			// An element that is not a JSON object adds null; a failed reply leaves the list
			// empty.
			docs.add(list.optJSONObject(i));
		}
	}

	public ArrayList<org.json.JSONObject> getDocs() {
		return docs;
	}
}
