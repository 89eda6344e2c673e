package com.welmerex.mos.contact.request;

import com.welmerex.mos.connect.ApiRuleException;
import com.welmerex.mos.connect.FhContactRequest;
import com.welmerex.mos.connect.FhContactResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * Fetches the member's picture (memberid) from the contact server into the file at path.
 */
public class GetMemberPhotoRequest implements FhContactRequest<FhContactResponse> {

	private final String memberid;
	private final String path;

	public GetMemberPhotoRequest(String memberid, String path) {
		this.memberid = memberid;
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
		params.put("method", "getmemberphoto");
		params.put("memberid", memberid);
		return params;
	}

	@Override
	public void check() throws ApiRuleException {
		if (memberid == null || memberid.length() == 0) {
			throw new ApiRuleException("40", "missing memberid");
		}
		if (path == null || path.length() == 0) {
			throw new ApiRuleException("40", "missing path");
		}
	}
}
