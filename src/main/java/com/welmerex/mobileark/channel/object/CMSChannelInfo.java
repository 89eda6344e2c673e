/*
 * Plain serializable holder for one channel's attributes, its menu entries and its contents. All
 * fields are public and are set directly by parsers and callers.
 */
package com.welmerex.mobileark.channel.object;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A channel (subscription): showType "0" channels are listed together as the joined
 * subscriptions, "1" channels each get their own row in the message list.
 */
public class CMSChannelInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String channelCode;
	public String channelName;
	public String channelType;
	public String isAttention;
	public String logoUrl;
	public String description;
	/**
	 * Defaults to "1", so a channel whose showType is never set gets its own message-list row.
	 */
	public String showType = "1";
	public String summary;
	/**
	 * Left null until filled. mContentInfos, by contrast, starts as an empty list, so callers such
	 * as GetContentByIdRsp can add to it at once.
	 */
	public ArrayList<ChannelMenuInfo> mChannelMenuInfos;
	public ArrayList<ContentInfo> mContentInfos = new ArrayList<ContentInfo>();

	public void setChannelCode(String channelCode) {
		this.channelCode = channelCode;
	}
}
