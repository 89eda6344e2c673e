/*
 * Copies a map into a new HashMap without null keys or values; the input map is left unchanged,
 * and a null input gives an empty map.
 */
package com.welmerex.mos.connect.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Helpers of the contact server client.
 */
public class ToolUtils {

	/** The entries with a key and a value (null ones dropped). */
	public static <V> Map<String, V> cleanupMap(Map<String, V> map) {
		Map<String, V> result = new HashMap<String, V>();
		if (map != null) {
			for (Map.Entry<String, V> e : map.entrySet()) {
				if (e.getKey() != null && e.getValue() != null) {
					result.put(e.getKey(), e.getValue());
				}
			}
		}
		return result;
	}
}
