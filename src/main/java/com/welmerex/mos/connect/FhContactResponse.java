/*
 * Base of every contact server reply. Gson fills it from the reply's JSON by field name, taking
 * errcode and errmsg from keys of those names. The raw body and the sent fields are set through
 * the setters after parsing, and parseReader fills code when a reply is read through a Reader
 * instead.
 */
package com.welmerex.mos.connect;

import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.mos.connect.util.ContHashMap;

/**
 * A contact server reply: errcode ("0" ok) and errmsg, the raw body and the fields that were sent.
 * Replies with more fields extend it.
 */
public class FhContactResponse {

	private String errcode;
	private String errmsg;
	/**
	 * transient keeps Gson from filling these fields, so they are only ever set through their
	 * setters.
	 */
	private transient String body;
	private transient ContHashMap params;
	/** result code of the work-group and channel replies read by parseReader */
	protected String code;

	public String getErrorCode() {
		return errcode;
	}

	public void setErrorCode(String errorCode) {
		this.errcode = errorCode;
	}

	public String getMsg() {
		return errmsg;
	}

	public void setMsg(String msg) {
		this.errmsg = msg;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public ContHashMap getParams() {
		return params;
	}

	public void setParams(ContHashMap params) {
		this.params = params;
	}

	public boolean isSuccess() {
		// A missing code, an empty code and "0" all count as success.
		return errcode == null || errcode.length() == 0 || "0".equals(errcode);
	}

	/** Reads the reply's fields from a parsed reply (work group, channel); subclasses read their own. */
	public FhContactResponse parseReader(Reader reader) {
		if (reader != null) {
			code = (String) reader.getPrimitiveObject("code");
		}
		return this;
	}

	public String getCode() {
		return code;
	}

	/** The failure text to show. */
	public String getMessage() {
		return errmsg;
	}

	/** How to deal with the failure, where the server says. */
	public String getSolution() {
		return null;
	}
}
