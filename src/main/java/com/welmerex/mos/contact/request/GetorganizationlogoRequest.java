package com.welmerex.mos.contact.request;

import com.welmerex.mos.connect.ApiRuleException;
import com.welmerex.mos.connect.FhContactRequest;
import com.welmerex.mos.connect.FhContactResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * Fetches the organization's picture (ecid) from the contact server into the file at path.
 */
public class GetorganizationlogoRequest implements FhContactRequest<FhContactResponse> {

	private final String ecid;
	private final String path;

	public GetorganizationlogoRequest(String ecid, String path) {
		this.ecid = ecid;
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
		Map<String, String> params = new HashMap<String, String>();
		params.put("method", "getorganizationlogo");
		params.put("ecid", ecid);
		return params;
	}

	@Override
	public void check() throws ApiRuleException {
		if (ecid == null || ecid.length() == 0) {
			throw new ApiRuleException("40", "missing ecid");
		}
		if (path == null || path.length() == 0) {
			throw new ApiRuleException("40", "missing path");
		}
	}
}
