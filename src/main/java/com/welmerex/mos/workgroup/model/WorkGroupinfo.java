/*
 * Holds one circle read from a streaming JsonReader, with its administrator kept only as a user
 * id. When the reply embeds the administrator as a full person object, parsing also registers that
 * person in the shared person map. getAdministrator, and any other lookup of that id, can then
 * find the name and photo later. Every other known key is read as a string, and unknown keys are
 * skipped.
 */
package com.welmerex.mos.workgroup.model;

import android.util.JsonReader;
import android.util.JsonToken;

import com.welmerex.mos.workgroup.MAWorkGroupManager;

import java.io.IOException;
import java.io.Serializable;

/**
 * A circle (work group): followed "1"/"0", its administrator's user id (resolved through the
 * manager's person map), cover and background images, follower and article counts.
 */
public class WorkGroupinfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String id;
	public String name;
	public String type;
	public String remarks;
	public String cover;
	public String bgImg;
	public String creator;
	public String sequ;
	public String privacyoptions;
	/**
	 * GetGroupMyfollowAndRecommendResponse overwrites this with "1" for every circle in its list,
	 * whatever the reply said.
	 */
	public String followed;
	public String follows;
	public String articlenum;
	private String administrator;

	/** The administrator; a person not known yet comes back with only the user id. */
	public WorkGroupPersoninfo getAdministrator() {
		return WorkGroupPersoninfo.get(administrator);
	}

	public void setAdministrator(String userid) {
		this.administrator = userid;
	}

	/** Reads one circle object; "administrator" is a user id or a person object. */
	public void parseReader(JsonReader reader) throws IOException {
		reader.beginObject();
		while (reader.hasNext()) {
			String key = reader.nextName();
			if (reader.peek() == JsonToken.NULL) {
				reader.nextNull();
				continue;
			}
			if ("administrator".equalsIgnoreCase(key)) {
				// Both shapes end with only the id stored here; only the object shape also feeds
				// the person map.
				if (reader.peek() == JsonToken.BEGIN_OBJECT) {
					WorkGroupPersoninfo p = new WorkGroupPersoninfo();
					p.parseReader(reader);
					// A person object without userid is not stored, and administrator becomes
					// null, so getAdministrator then returns an empty placeholder.
					if (p.userid != null) {
						MAWorkGroupManager.getInstance().getPersoninfoMap().put(p.userid, p);
					}
					administrator = p.userid;
				} else {
					// nextString also turns a numeric id into its text.
					administrator = reader.nextString();
				}
			} else if ("id".equalsIgnoreCase(key)) {
				id = reader.nextString();
			} else if ("name".equalsIgnoreCase(key)) {
				name = reader.nextString();
			} else if ("type".equalsIgnoreCase(key)) {
				type = reader.nextString();
			} else if ("remarks".equalsIgnoreCase(key)) {
				remarks = reader.nextString();
			} else if ("cover".equalsIgnoreCase(key)) {
				cover = reader.nextString();
			} else if ("bgImg".equalsIgnoreCase(key)) {
				bgImg = reader.nextString();
			} else if ("creator".equalsIgnoreCase(key)) {
				creator = reader.nextString();
			} else if ("sequ".equalsIgnoreCase(key)) {
				sequ = reader.nextString();
			} else if ("privacyoptions".equalsIgnoreCase(key)) {
				privacyoptions = reader.nextString();
			} else if ("followed".equalsIgnoreCase(key)) {
				followed = reader.nextString();
			} else if ("follows".equalsIgnoreCase(key)) {
				follows = reader.nextString();
			} else if ("articlenum".equalsIgnoreCase(key)) {
				articlenum = reader.nextString();
			} else {
				reader.skipValue();
			}
		}
		reader.endObject();
	}
}
