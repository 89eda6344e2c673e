/*
 * Parses the data authorization reply and, only on success, writes encrykey into the shared static
 * GlobalSet field.
 */
package com.welmerex.mobileark.net.rsp;

import com.welmerex.mobileark.model.GlobalSet;

import org.apache.http.HttpResponse;

/**
 * 数据授权响应(1034)：成功时 encrykey 存入 GlobalSet.encrykey。
 */
public class DataAuthRsp extends BaseJsonResponseMsg {

	public DataAuthRsp() {
		setMsgno(1034);
	}

	@Override
	public void init(HttpResponse httpresponse) {
		super.init(httpresponse);
		// A missing key stores empty text; a failed reply leaves the old key in place.
		if (isOK() && jso != null) {
			GlobalSet.encrykey = jso.optString("encrykey");
		}
	}
}
