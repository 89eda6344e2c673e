/*
 * Type 1043 request with an empty JSON body.
 */
package com.welmerex.mobileark.net.event;

/**
 * 取本人的意见反馈列表(1043)。
 */
public class GetProposalListEvent extends BaseRequest {

	public GetProposalListEvent() {
		super(1043);
	}
}
