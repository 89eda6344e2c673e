/*
 * Type 1019 request whose three public fields are set by the caller before sending.
 */
package com.welmerex.mobileark.net.event;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交意见反馈(1019)。参数：porposalid(回复已有反馈时)、contactinfo、message。
 */
public class EmpProposalReportEvent extends BaseRequest {

	public String porposalid;
	public String contactinfo;
	public String message;

	public EmpProposalReportEvent() {
		super(1019);
	}

	@Override
	protected void putParams(JSONObject body) throws JSONException {
		// Nulls become empty strings, so all three keys are always present; a new report with no
		// porposalid sends "porposalid":"".
		body.put("porposalid", porposalid == null ? "" : porposalid);
		body.put("contactinfo", contactinfo == null ? "" : contactinfo);
		body.put("message", message == null ? "" : message);
	}
}
