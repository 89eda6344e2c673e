/*
 * The public constructor fixes type 1044. The protected one lets a subclass reuse the same
 * porposalid body under another type.
 */
package com.welmerex.mobileark.net.event;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 取一条意见反馈及其回复(1044)，删除一条意见反馈(1045)。参数：porposalid。
 */
public class GetProposalEvent extends BaseRequest {

	private final String porposalid;

	public GetProposalEvent(String porposalid) {
		this(1044, porposalid);
	}

	protected GetProposalEvent(int eventType, String porposalid) {
		super(eventType);
		this.porposalid = porposalid;
	}

	@Override
	protected void putParams(JSONObject body) throws JSONException {
		// A null id is sent as an empty string, so the key is always present.
		body.put("porposalid", porposalid == null ? "" : porposalid);
	}
}
