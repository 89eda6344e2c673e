/*
 * Sends the same single porposalid body as GetProposalEvent, but under type 1045.
 */
package com.welmerex.mobileark.net.event;

/**
 * 删除一条意见反馈(1045)。参数：porposalid。
 */
public class DelProposalEvent extends GetProposalEvent {

	public DelProposalEvent(String porposalid) {
		super(1045, porposalid);
	}
}
