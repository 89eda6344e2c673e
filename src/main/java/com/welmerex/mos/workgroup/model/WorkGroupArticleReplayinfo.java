/*
 * Holds one reply under a circle article, filled key by key from a streaming JsonReader. The
 * replier and the replied-to person are stored only as user ids. getRuid and getOuid look them up
 * in the shared person map on every call, so a person added to that map after parsing is still
 * found.
 */
package com.welmerex.mos.workgroup.model;

import android.util.JsonReader;
import android.util.JsonToken;


import java.io.IOException;
import java.io.Serializable;

/**
 * A reply to an article: who replied (ruid) to whom (ouid, empty for a reply to the article),
 * the text and the nicknames when replies are made under circle nicknames.
 */
public class WorkGroupArticleReplayinfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String id;
	public String rpcontent;
	public String nicknameReply;
	public String originalNicknameReply;
	private String ruid;
	private String ouid;

	public WorkGroupPersoninfo getRuid() {
		return WorkGroupPersoninfo.get(ruid);
	}

	public WorkGroupPersoninfo getOuid() {
		return WorkGroupPersoninfo.get(ouid);
	}

	public void setRuid(String userid) {
		this.ruid = userid;
	}

	public void setOuid(String userid) {
		this.ouid = userid;
	}

	/** Reads one reply {id, ruid, ouid, c, nicknamereply, originalnicknamereply}. */
	public void parseReader(JsonReader reader) throws IOException {
		reader.beginObject();
		while (reader.hasNext()) {
			String key = reader.nextName();
			// A JSON null is consumed and skipped, so the field keeps its earlier value (null on a
			// fresh object) and nextString never sees a null token.
			if (reader.peek() == JsonToken.NULL) {
				reader.nextNull();
				continue;
			}
			if ("id".equalsIgnoreCase(key)) {
				id = reader.nextString();
			} else if ("ruid".equalsIgnoreCase(key)) {
				ruid = reader.nextString();
			} else if ("ouid".equalsIgnoreCase(key)) {
				ouid = reader.nextString();
			} else if ("c".equalsIgnoreCase(key) || "rpcontent".equalsIgnoreCase(key)) {
				rpcontent = reader.nextString();
			} else if ("nicknamereply".equalsIgnoreCase(key)) {
				nicknameReply = reader.nextString();
			} else if ("originalnicknamereply".equalsIgnoreCase(key)) {
				originalNicknameReply = reader.nextString();
			} else {
				reader.skipValue();
			}
		}
		reader.endObject();
	}
}
