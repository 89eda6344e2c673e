/*
 * Supplies the form fields and checks for a picture call of the contact server; subclasses fix the
 * method and the id's field name. Every call sends the method, the id and the current session. The
 * path is only kept and checked here, and is read back through getPath.
 */
package com.welmerex.mos.contact.request;

import com.welmerex.mos.connect.ApiRuleException;
import com.welmerex.mos.connect.FhContactRequest;
import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.contact.config.GlobalConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Fetches a picture from the contact server into the file at path: the server method takes one
 * id parameter (idName) and the contact session (sessionid), as every contact call does.
 */
public abstract class PictureRequest implements FhContactRequest<FhContactResponse> {

	private final String method;
	private final String idName;
	private final String id;
	private final String path;

	protected PictureRequest(String method, String idName, String id, String path) {
		this.method = method;
		this.idName = idName;
		this.id = id;
		this.path = path;
	}

	/** Where the picture is saved. */
	public String getPath() {
		return path;
	}

	@Override
	public Class<FhContactResponse> getResponseClass() {
		return FhContactResponse.class;
	}

	@Override
	public Map<String, String> getTextParams() {
		// A new map is built each call, so the session id current at send time is used.
		Map<String, String> params = new HashMap<String, String>();
		params.put("method", method);
		params.put(idName, id);
		// With no session, the sessionid field is left out.
		if (GlobalConfig.mSessionId != null) {
			params.put("sessionid", GlobalConfig.mSessionId);
		}
		return params;
	}

	@Override
	public void check() throws ApiRuleException {
		// An empty or null id or path fails with code "40", naming the missing field, e.g.
		// "missing memberid".
		if (id == null || id.length() == 0) {
			throw new ApiRuleException("40", "missing " + idName);
		}
		if (path == null || path.length() == 0) {
			throw new ApiRuleException("40", "missing path");
		}
	}
}
