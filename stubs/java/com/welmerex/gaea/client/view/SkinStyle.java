// Stand-in for the gaea engine's skin style entry (attributes by name).
package com.welmerex.gaea.client.view;

import java.util.HashMap;
import java.util.Map;

public class SkinStyle {

	public static class Attributes {
		final Map<String, String> values = new HashMap<String, String>();

		public String getValue(String name) {
			return values.get(name);
		}
	}

	public Attributes attributes = new Attributes();
}
