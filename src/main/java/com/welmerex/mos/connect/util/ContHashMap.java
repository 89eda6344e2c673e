/*
 * A plain string map of form fields; the copy constructor treats a null map as empty, where
 * HashMap alone would throw.
 */
package com.welmerex.mos.connect.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The form fields of a contact server request.
 */
public class ContHashMap extends HashMap<String, String> {

	private static final long serialVersionUID = 1L;

	public ContHashMap() {
	}

	public ContHashMap(Map<String, String> map) {
		super(map == null ? new HashMap<String, String>() : map);
	}
}
