package com.welmerex.rtc.service.store.dataobj.content;

import com.welmerex.imsdk.network.IMCommNormalMessage;

/**
 * Reads the content kind of an IM message. The wire "mime" field holds the kind's number
 * (1 text, 3 file, 4 voice, 8 input status, 9 read receipt, 10 recall, 12 notice ...).
 */
public class ContentParser {

	/** The message's kind, 0 when its mime field holds none. */
	public static int getMimeType(IMCommNormalMessage msg) {
		if (msg == null || msg.mime == null) {
			return 0;
		}
		String mime = msg.mime.trim();
		int end = 0;
		while (end < mime.length() && Character.isDigit(mime.charAt(end))) {
			end++;
		}
		if (end == 0) {
			return 0;
		}
		try {
			return Integer.parseInt(mime.substring(0, end));
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
