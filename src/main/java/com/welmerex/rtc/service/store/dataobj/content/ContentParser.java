/*
 * Reads values out of an IM message: getMimeType takes the leading number of the mime text, and
 * getImage reads a picture description from the JSON content. Both fail softly, giving 0 or an
 * empty ImageContent instead of throwing.
 */
package com.welmerex.rtc.service.store.dataobj.content;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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
		// Only leading digits count after trimming, so " 4;x" gives 4 and "x4" gives 0.
		while (end < mime.length() && Character.isDigit(mime.charAt(end))) {
			end++;
		}
		if (end == 0) {
			return 0;
		}
		try {
			// A digit run too long for an int fails to parse and also gives 0.
			return Integer.parseInt(mime.substring(0, end));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The picture described by a message's content ({"name","size","fileid","emojicode"...}); empty when none. */
	public static ImageContent getImage(IMCommNormalMessage msg) {
		ImageContent image = new ImageContent();
		// Content that is null, is not JSON or is not an object leaves every field at its default.
		try {
			JsonObject json = new JsonParser().parse(msg.content).getAsJsonObject();
			image.name = json.has("name") ? json.get("name").getAsString() : null;
			image.size = json.has("size") ? json.get("size").getAsLong() : 0;
			image.fileid = json.has("fileid") ? json.get("fileid").getAsString() : null;
			image.emojicode = json.has("emojicode") ? json.get("emojicode").getAsString() : null;
		} catch (Exception e) {
			// not a picture description
		}
		return image;
	}
}
