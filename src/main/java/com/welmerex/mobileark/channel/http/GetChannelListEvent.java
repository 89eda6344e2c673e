/*
 * A request for the channel list with message number 262179 and no parameters of its own.
 * GetChannelListRsp reads the reply.
 */
package com.welmerex.mobileark.channel.http;

import com.welmerex.mobileark.net.event.BaseRequest;

/**
 * 频道列表(262179)，无参数；回复由 GetChannelListRsp 解析：resultcode "1" 成功，channels 为频道数组
 * (channel_code, channel_name, channel_type, is_attention, logo_id, description, showtype, summary, menus)。
 */
public class GetChannelListEvent extends BaseRequest {

	public GetChannelListEvent() {
		// Hands the message number to BaseRequest.
		super(262179);
	}
}
