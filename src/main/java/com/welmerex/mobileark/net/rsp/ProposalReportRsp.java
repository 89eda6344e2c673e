/*
 * Reply to a feedback submission; only its message number is set here.
 */
package com.welmerex.mobileark.net.rsp;

/**
 * 提交意见反馈响应(1019)。
 */
public class ProposalReportRsp extends BaseJsonResponseMsg {

	public ProposalReportRsp() {
		setMsgno(1019);
	}
}
