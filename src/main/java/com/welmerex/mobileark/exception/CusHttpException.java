/*
 * Checked exception that carries a numeric code, readable through getExNo; its message is the code
 * after a fixed prefix.
 */
package com.welmerex.mobileark.exception;

/**
 * 网络请求中需要上层处理的异常。exNo: 800 没有会话(需重新登录), 900 会话超时。
 */
public class CusHttpException extends Exception {

	private static final long serialVersionUID = 1L;

	private int exNo;

	public CusHttpException(int exNo) {
		super("http exception " + exNo);
		this.exNo = exNo;
	}

	public int getExNo() {
		return exNo;
	}
}
