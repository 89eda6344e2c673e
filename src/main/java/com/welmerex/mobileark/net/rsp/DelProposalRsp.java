/*
 * Response to a delete-proposal request: it parses the reply through the base class under message
 * number 1045, logs the raw text and counts only resultcode "0" as success.
 */
package com.welmerex.mobileark.net.rsp;

import com.welmerex.sprite.sdk.utils.Log;

import org.apache.http.HttpResponse;

/**
 * Description 删除建议返回消息类
 */
public class DelProposalRsp extends BaseJsonResponseMsg {

	public DelProposalRsp() {
		super();
		this.setMsgno(1045);
	}

	@Override
	public void init(HttpResponse httpresponse) {
		super.init(httpresponse);
		Log.d("DelProposalRsp", strResult);
		if (!isOK()) {
		}
	}

	/**
	 * 当本条记录返回错误码0表示正常返回，否则不正常。
	 */
	@Override
	public boolean isOK() {
		return "0".equals(this.resultcode);
	}

}
