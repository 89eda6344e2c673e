/*
 * Holds one circle article read from a streaming JsonReader. The three nested arrays (image urls,
 * attachments, replies) are parsed inline, and every scalar value reaches setField as a string.
 * Author and administrator are kept as user ids and resolved through WorkGroupPersoninfo.get on
 * each call, so they reflect the person map at the time of reading, not of parsing. The lists
 * start empty and parseReader only appends to them, so parsing twice into one object doubles them.
 */
package com.welmerex.mos.workgroup.model;

import android.util.JsonReader;
import android.util.JsonToken;


import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An article of a circle: type "2","5","7","9" with images (urlslist), "3","6" a video (video,
 * snapshot); replies, likes, favourite and top state; reply_options "0" open for replies.
 */
public class WorkGroupArticleinfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/** A file attached to an article. */
	public static class Attachment implements Serializable {
		private static final long serialVersionUID = 1L;
		private String documentid;
		private String documentname;
		private String size;

		public String getDocumentid() {
			return documentid;
		}

		public String getDocumentname() {
			return documentname;
		}

		public String getSize() {
			return size;
		}
	}

	public String id;
	public String groupId;
	public String groupName;
	public String groupType;
	public String type;
	public String subject;
	public String content;
	public String cover;
	public String snapshot;
	public String video;
	public String mars;
	public String location;
	public String pt;
	public String reply;
	public String likes;
	public String liked;
	public String isfav;
	public String top;
	public String reply_options;
	public String articlePrivacyOptions;
	public boolean isSeeAll;
	public List<String> urlslist = new ArrayList<String>();
	public List<Attachment> attchlist = new ArrayList<Attachment>();
	public List<WorkGroupArticleReplayinfo> workGroupArticleReplayinfos = new ArrayList<WorkGroupArticleReplayinfo>();
	private String authorId;
	private String administrator;

	public WorkGroupPersoninfo getAuthor_id() {
		// Never returns null: an unknown or absent author comes back as a person holding only the
		// id, which may itself be null.
		return WorkGroupPersoninfo.get(authorId);
	}

	public void setAuthor_id(String userid) {
		this.authorId = userid;
	}

	public WorkGroupPersoninfo getAdministrator() {
		return WorkGroupPersoninfo.get(administrator);
	}

	/**
	 * Reads one article object: the fields above by name (groupid, groupname, author_id,
	 * administrator, urlslist [string], attchlist [{documentid, documentname, size}],
	 * replys [reply objects]).
	 */
	public void parseReader(JsonReader reader) throws IOException {
		reader.beginObject();
		while (reader.hasNext()) {
			String key = reader.nextName();
			// A null value is dropped before any branch, so a null list leaves that list empty and
			// a null scalar leaves its field as it was.
			if (reader.peek() == JsonToken.NULL) {
				reader.nextNull();
				continue;
			}
			if ("urlslist".equalsIgnoreCase(key)) {
				reader.beginArray();
				while (reader.hasNext()) {
					urlslist.add(reader.nextString());
				}
				reader.endArray();
			} else if ("attchlist".equalsIgnoreCase(key)) {
				reader.beginArray();
				while (reader.hasNext()) {
					Attachment a = new Attachment();
					// Each attachment object is read key by key, and unknown keys are skipped, so
					// extra fields in an attachment do not break the parse.
					reader.beginObject();
					while (reader.hasNext()) {
						String k = reader.nextName();
						if ("documentid".equalsIgnoreCase(k)) {
							a.documentid = reader.nextString();
						} else if ("documentname".equalsIgnoreCase(k)) {
							a.documentname = reader.nextString();
						} else if ("size".equalsIgnoreCase(k)) {
							a.size = reader.nextString();
						} else {
							reader.skipValue();
						}
					}
					reader.endObject();
					attchlist.add(a);
				}
				reader.endArray();
			} else if ("replys".equalsIgnoreCase(key)) {
				reader.beginArray();
				while (reader.hasNext()) {
					WorkGroupArticleReplayinfo r = new WorkGroupArticleReplayinfo();
					// The reply parses its own object and leaves the reader at the next array
					// element.
					r.parseReader(reader);
					workGroupArticleReplayinfos.add(r);
				}
				reader.endArray();
			} else if (reader.peek() != JsonToken.STRING && reader.peek() != JsonToken.NUMBER
					&& reader.peek() != JsonToken.BOOLEAN) {
				reader.skipValue();
			} else if (reader.peek() == JsonToken.BOOLEAN) {
				// A boolean becomes "true" or "false", so a key may hold either a JSON boolean or
				// a string and is stored the same way.
				setField(key, String.valueOf(reader.nextBoolean()));
			} else {
				// nextString also accepts a number token and returns its text, so a numeric likes
				// of 12 is stored as "12".
				setField(key, reader.nextString());
			}
		}
		reader.endObject();
	}

	private void setField(String key, String value) {
		// Keys are matched in lower case, so "groupId" and "GROUPID" both set groupId; an unknown
		// key is ignored.
		String k = key.toLowerCase();
		if (k.equals("id")) id = value;
		else if (k.equals("groupid")) groupId = value;
		else if (k.equals("groupname")) groupName = value;
		else if (k.equals("grouptype")) groupType = value;
		else if (k.equals("type")) type = value;
		else if (k.equals("subject")) subject = value;
		else if (k.equals("content")) content = value;
		else if (k.equals("cover")) cover = value;
		else if (k.equals("snapshot")) snapshot = value;
		else if (k.equals("video")) video = value;
		else if (k.equals("mars")) mars = value;
		else if (k.equals("location")) location = value;
		else if (k.equals("pt")) pt = value;
		else if (k.equals("reply")) reply = value;
		else if (k.equals("likes")) likes = value;
		else if (k.equals("liked")) liked = value;
		else if (k.equals("isfav")) isfav = value;
		else if (k.equals("top")) top = value;
		else if (k.equals("reply_options")) reply_options = value;
		else if (k.equals("articleprivacyoptions")) articlePrivacyOptions = value;
		else if (k.equals("author_id")) authorId = value;
		else if (k.equals("administrator")) administrator = value;
	}
}
