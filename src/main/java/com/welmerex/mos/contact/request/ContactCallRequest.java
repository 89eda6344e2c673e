/*
 * Builds the form fields of one contact server call for DefaultFhClient: the method name followed
 * by the caller's fields, in insertion order. MemberHelper.request fills the fields, including the
 * session.
 */
package com.welmerex.mos.contact.request;

import com.welmerex.mos.connect.ApiRuleException;
import com.welmerex.mos.connect.FhContactRequest;
import com.welmerex.mos.connect.FhContactResponse;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One call of the contact server: the method name and its form fields (null values are not sent).
 */
public class ContactCallRequest implements FhContactRequest<FhContactResponse> {

	private final Map<String, String> params = new LinkedHashMap<String, String>();

	public ContactCallRequest(String method, Map<String, String> fields) {
		// The method is put first, so a "method" key in fields replaces it.
		params.put("method", method);
		params.putAll(fields);
	}

	@Override
	public Class<FhContactResponse> getResponseClass() {
		return FhContactResponse.class;
	}

	@Override
	public Map<String, String> getTextParams() {
		// Returns the map itself, so changes made through it reach this request.
		return params;
	}

	@Override
	public void check() throws ApiRuleException {
		// A missing or empty method fails the check with code "40".
		if (params.get("method") == null || params.get("method").length() == 0) {
			throw new ApiRuleException("40", "missing method");
		}
	}
}
