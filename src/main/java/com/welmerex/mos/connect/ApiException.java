/*
 * Wraps an API failure as an exception that carries a string error code and a display message.
 * Each constructor but the no-argument one sets the code to "-1", except the two-string
 * constructor, which takes the code as given. The Throwable constructor turns common network
 * exceptions into readable messages. It prefers a string resource and falls back to a built-in
 * Chinese text when that resource is empty.
 */
package com.welmerex.mos.connect;

import android.text.TextUtils;

import com.welmerex.util.Utils;
import com.gzgas.mobileark.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class ApiException extends Exception {

	private static final long serialVersionUID = -238091758285157331L;
	//错误码
	private String errCode;
	//具体的错误的信息
	private String errMsg;
	private Throwable throwable;

	/**
	 * Leaves errCode and errMsg null, so both getters return null.
	 */
	public ApiException() {
		super();
	}

	public ApiException(String msg, Throwable cause) {
		super(msg, cause);
		errCode = "-1";
		errMsg = msg;
	}

	public ApiException(String msg) {
		super(msg);
		errCode = "-1";
		errMsg = msg;
	}

	public ApiException(Throwable cause) {
		super(cause);
		errCode = "-1";
		// The branches below are ordered so that every specific socket and file exception is
		// tested before the general IOException branch, which would otherwise catch them all. A
		// ConnectException whose message lacks the refused text keeps this raw message.
		errMsg = cause.getMessage();
		//超时异常处理
		if (cause instanceof SocketTimeoutException) {
			errMsg = "连接服务器超时";
			String sts = Utils.getString(R.string.mobark_contact_servertimeout_text);
			if (!TextUtils.isEmpty(sts)) {
				errMsg = sts;
			}
		} else if (cause instanceof UnknownHostException) {//未找到服务器
			errMsg = "未找到服务器，请检查网络及服务器设置";
			String suhs = Utils.getString(R.string.mobark_contact_serverunknownhost_text);
			if (!TextUtils.isEmpty(suhs)) {
				errMsg = suhs;
			}
		} else if (cause instanceof FileNotFoundException) {
			errMsg = "连接服务器失败  " + cause.getMessage();
			String sfnfs = Utils.getString(R.string.mobark_contact_servernotfound_text);
			if (!TextUtils.isEmpty(sfnfs)) {
				errMsg = sfnfs + cause.getMessage();
			}
		} else if (cause instanceof ConnectException) {
			if (cause.getMessage().contains("ECONNREFUSED (Connection refused)")) {
				errMsg = "连接服务器失败   " + cause.getMessage();
				String sfnfs = Utils.getString(R.string.mobark_contact_servernotfound_text);
				if (!TextUtils.isEmpty(sfnfs)) {
					errMsg = sfnfs + cause.getMessage();
				}
			}
		} else if (cause instanceof IOException) {
			errMsg = "IO异常";
			String sesl = Utils.getString(R.string.mobark_contact_serverioexception_text);
			if (!TextUtils.isEmpty(sesl)) {
				errMsg = sesl;
			}
		}
	}

	/**
	 * The superclass message joins the code and the text, so ("1001", "bad") gives "1001:bad".
	 */
	public ApiException(String errCode, String errMsg) {
		super(errCode + ":" + errMsg);
		this.errCode = errCode;
		this.errMsg = errMsg;
	}

	public String getErrCode() {
		return errCode;
	}

	public String getErrMsg() {
		return errMsg;
	}
}
