/*
 * Reads the channel list reply. The parsing comes from QueryChannelRsp, under message number
 * 262179.
 */
package com.welmerex.mobileark.channel.http;

import com.welmerex.mobileark.channel.object.CMSChannelInfo;

import java.util.ArrayList;

/**
 * 频道列表的回复(262179)，格式同 QueryChannelRsp。
 */
public class GetChannelListRsp extends QueryChannelRsp {

	public GetChannelListRsp() {
		super();
		// Called after super(), so 262179 replaces any number QueryChannelRsp's constructor set.
		setMsgno(262179);
	}

	/**
	 * Returns the channels parsed by QueryChannelRsp.
	 */
	public ArrayList<CMSChannelInfo> getList() {
		return getChannelList();
	}
}
