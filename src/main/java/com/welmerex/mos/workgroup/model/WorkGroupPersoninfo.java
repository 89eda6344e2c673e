/*
 * Describes one person and provides get, the lookup the other models use to turn a stored user id
 * into a person. Lookups go to the shared person map of MAWorkGroupManager. parseReader only fills
 * fields and does not add the person to that map; WorkGroupinfo puts the administrator it parses
 * there itself.
 */
package com.welmerex.mos.workgroup.model;

import android.util.JsonReader;
import android.util.JsonToken;

import com.welmerex.mos.workgroup.MAWorkGroupManager;

import java.io.IOException;
import java.io.Serializable;

/**
 * A person of the work circle: id, name, spelling, photo, circle nickname and online state
 * (active "0" online, "-1" shown grey).
 */
public class WorkGroupPersoninfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String userid;
	public String name;
	public String jianpin;
	public String pinyin;
	public String photo;
	public String nickName;
	public String active;

	/** The known person of userid; one not known yet comes back with only the user id. */
	public static WorkGroupPersoninfo get(String userid) {
		// A null id never touches the map. A miss returns a fresh placeholder on each call that is
		// not stored, so two calls for the same unknown id give different objects.
		WorkGroupPersoninfo p = userid == null ? null : MAWorkGroupManager.getInstance().getPersoninfoMap().get(userid);
		if (p == null) {
			p = new WorkGroupPersoninfo();
			p.userid = userid;
		}
		return p;
	}

	/** Reads one person object {userid, name, jianpin, pinyin, photo, nickname, active}. */
	public void parseReader(JsonReader reader) throws IOException {
		reader.beginObject();
		while (reader.hasNext()) {
			String key = reader.nextName();
			// Null values are consumed and skipped, so the field stays as it was.
			if (reader.peek() == JsonToken.NULL) {
				reader.nextNull();
				continue;
			}
			if ("userid".equalsIgnoreCase(key)) {
				userid = reader.nextString();
			} else if ("name".equalsIgnoreCase(key)) {
				name = reader.nextString();
			} else if ("jianpin".equalsIgnoreCase(key)) {
				jianpin = reader.nextString();
			} else if ("pinyin".equalsIgnoreCase(key)) {
				pinyin = reader.nextString();
			} else if ("photo".equalsIgnoreCase(key)) {
				photo = reader.nextString();
			} else if ("nickname".equalsIgnoreCase(key)) {
				nickName = reader.nextString();
			} else if ("active".equalsIgnoreCase(key)) {
				active = reader.nextString();
			} else {
				reader.skipValue();
			}
		}
		reader.endObject();
	}
}
