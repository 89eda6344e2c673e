/*
 * Parses the avatar change reply and, on success only, publishes the new image address through a
 * static GlobalSet field.
 */
package com.welmerex.mobileark.net.rsp.more;

import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.net.rsp.BaseJsonResponseMsg;

import org.apache.http.HttpResponse;

/**
 * 修改头像响应(1060)：成功时 faceimgurl 为新头像地址。
 */
public class ModifyFaviconRsp extends BaseJsonResponseMsg {

	public ModifyFaviconRsp() {
		setMsgno(1060);
	}

	@Override
	public void init(HttpResponse httpresponse) {
		super.init(httpresponse);
		if (isOK() && jso != null) {
			// A missing key stores empty text, replacing the previous address.
			GlobalSet.FACE_IMG_URL = jso.optString("faceimgurl");
		}
	}
}
