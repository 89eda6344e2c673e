/*
 * Base of all server replies. Subclasses parse the body in init and set their message number, and
 * callers then check isOK, which requires resultcode to be exactly "0". Network-level failures are
 * recorded through netError, interalErrorNo and resultmessage instead.
 */
package com.welmerex.mobileark.net.rsp;

import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

/**
 * 所有服务端响应的基类。msgno 决定回调 handler 中的 msg.what；
 * 网络层错误时 resultcode 不设，interalErrorNo/resultmessage 记录本地错误。
 */
public abstract class ResponseMsg {

	/** 服务端返回的结果码 */
	protected String resultcode;
	/** 服务端返回的结果信息，或本地网络错误的提示 */
	protected String resultmessage;
	/** 请求开始时间(ms)，用于统计耗时 */
	public long startTime = new Date().getTime();

	private int msgno;
	private int interalErrorNo;
	private boolean netError;

	/**
	 * 解析 HTTP 200 的响应
	 */
	public abstract void init(HttpResponse httpresponse);

	public boolean isOK() {
		// A null resultcode, as left after a network failure, is never OK.
		return "0".equals(resultcode);
	}

	public int getMsgno() {
		return msgno;
	}

	public void setMsgno(int msgno) {
		this.msgno = msgno;
	}

	public String getResultcode() {
		return resultcode;
	}

	public String getResultmessage() {
		return resultmessage;
	}

	public void setResultmessage(String resultmessage) {
		this.resultmessage = resultmessage;
	}

	public int getInteralErrorNo() {
		return interalErrorNo;
	}

	public void setInteralErrorNo(int interalErrorNo) {
		this.interalErrorNo = interalErrorNo;
	}

	public boolean isNetError() {
		return netError;
	}

	public void setNetError(boolean netError) {
		this.netError = netError;
	}

	/**
	 * 响应头转成 Map，同名头取最后一个，名字不分大小写
	 */
	public Map<String, String> getHttpReponseHead(HttpResponse httpresponse) {
		// Example: Set-Cookie and set-cookie land on one key, and the later header's value
		// replaces the earlier one; a null response gives an empty map.
		Map<String, String> heads = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		if (httpresponse != null) {
			for (Header header : httpresponse.getAllHeaders()) {
				heads.put(header.getName(), header.getValue());
			}
		}
		return heads;
	}
}
