// Stand-in for the gaea engine's element attributes, read by attribute id.
package com.welmerex.gaea.client.html.model;

import java.util.HashMap;
import java.util.Map;

public class ViewAttributes {

	protected final Map<Integer, String> values = new HashMap<Integer, String>();

	public void set(int id, String value) {
		values.put(id, value);
	}

	public String getString(int id, String def) {
		String v = values.get(id);
		return v == null ? def : v;
	}

	public boolean getBoolean(int id, boolean def) {
		String v = values.get(id);
		if (v == null || v.length() == 0)
			return def;
		return v.equalsIgnoreCase("true") || v.equals("1") || v.equalsIgnoreCase("yes");
	}
}
