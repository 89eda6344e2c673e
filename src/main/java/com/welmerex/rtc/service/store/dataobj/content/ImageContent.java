/*
 * A plain holder filled by ContentParser.getImage; fields missing from the content stay null or 0.
 */
package com.welmerex.rtc.service.store.dataobj.content;

/**
 * A picture message's content: file name, size, server key, or the code of one of the app's emojis.
 */
public class ImageContent {
	public String name;
	public long size;
	public String fileid;
	public String emojicode;
}
