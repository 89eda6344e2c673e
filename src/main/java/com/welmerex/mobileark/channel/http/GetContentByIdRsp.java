/*
 * Extends the single-content reply parser. After the parent has filled contentInfo from the HTTP
 * response, the one item is also placed in a content list and in a one-channel list tagged with
 * the channel code given at construction.
 */
package com.welmerex.mobileark.channel.http;

import com.welmerex.mobileark.channel.object.CMSChannelInfo;
import com.welmerex.mobileark.channel.object.ContentInfo;

import java.util.ArrayList;

import org.apache.http.HttpResponse;

/**
 * 按 id 取一条频道内容的回复(262181)：解析同 GetSingleContentByIdRsp，另给出存库用的内容表和频道表。
 */
public class GetContentByIdRsp extends GetSingleContentByIdRsp {

	public ArrayList<ContentInfo> contentList = new ArrayList<ContentInfo>();
	public ArrayList<CMSChannelInfo> list = new ArrayList<CMSChannelInfo>();
	private final String mChannelCode;

	public GetContentByIdRsp(String channelCode) {
		super(channelCode);
		mChannelCode = channelCode;
	}

	@Override
	public void init(HttpResponse httpresponse) {
		super.init(httpresponse);
		// When the parent parsed no content, both lists stay empty. Otherwise each call of init
		// appends one entry to each list, so calling init twice appends twice.
		if (contentInfo != null) {
			contentList.add(contentInfo);
			CMSChannelInfo channel = new CMSChannelInfo();
			channel.channelCode = mChannelCode;
			channel.mContentInfos.add(contentInfo);
			list.add(channel);
		}
	}
}
