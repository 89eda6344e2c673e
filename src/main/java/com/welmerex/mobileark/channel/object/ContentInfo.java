/*
 * Serializable value object for one channel content item. Every field is public and set directly,
 * and only mExtra is left out of Java serialization.
 */
package com.welmerex.mobileark.channel.object;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One content item of a channel: type "1" text and "2" image from IM, "3" fetched by id, "5" from
 * the content list. num is the unread count when the item stands for a channel's latest content.
 */
public class ContentInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String mId;
	public String type;
	public String channelCode;
	public String mPublishTime;
	public String mT;
	public String mThumbImageId;
	public String mTitle;
	public String mAuthor;
	public String mSummary;
	public String mUrl;
	public String mOriginalUrl;
	public String mCommCount;
	public String mCommentFlg;
	/** extra fields of an image item (content, messageid, sessionid); not serialized */
	public transient JSONObject mExtra = new JSONObject();
	/**
	 * Zero unless a caller sets it. Being an int, it survives serialization. mExtra does not: as a
	 * transient field it comes back null after deserialization, because its initializer does not
	 * run then.
	 */
	public int num;
}
