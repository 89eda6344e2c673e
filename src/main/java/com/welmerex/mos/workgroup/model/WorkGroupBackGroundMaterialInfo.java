/*
 * Builds the list of selectable background pictures in one of two ways: by walking a JsonReader
 * itself, or by taking a list that a mapping Reader has already decoded. The streaming path
 * appends to materials. The Reader path replaces the whole list, but only when the field is
 * present, so a reply without list keeps what was there.
 */
package com.welmerex.mos.workgroup.model;

import android.util.JsonReader;

import com.welmerex.mos.connect.mapping.Reader;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The background pictures a circle may choose from: reply field "list" of {id, url}.
 */
public class WorkGroupBackGroundMaterialInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/** One background picture. */
	public static class Material implements Serializable {
		private static final long serialVersionUID = 1L;
		public String id;
		public String url;
	}

	public List<Material> materials = new ArrayList<Material>();

	/** Reads the reply object (from a reply file): its "list". */
	public void parseReader(JsonReader reader) throws IOException {
		reader.beginObject();
		while (reader.hasNext()) {
			// Every key other than list is skipped whole, whatever its type.
			if (!"list".equalsIgnoreCase(reader.nextName())) {
				reader.skipValue();
				continue;
			}
			reader.beginArray();
			while (reader.hasNext()) {
				Material m = new Material();
				reader.beginObject();
				while (reader.hasNext()) {
					String k = reader.nextName();
					if ("id".equalsIgnoreCase(k)) {
						m.id = reader.nextString();
					} else if ("url".equalsIgnoreCase(k)) {
						m.url = reader.nextString();
					} else {
						reader.skipValue();
					}
				}
				reader.endObject();
				materials.add(m);
			}
			reader.endArray();
		}
		reader.endObject();
	}

	/** Reads the "list" of a parsed reply. */
	@SuppressWarnings("unchecked")
	public void parseReader(Reader reader) {
		if (reader.hasReturnField("list")) {
			// Material.class tells the Reader which type to build for each element; the returned
			// list replaces materials rather than being copied into it.
			materials = (List<Material>) reader.getListObjects("list", null, Material.class);
		}
	}
}
