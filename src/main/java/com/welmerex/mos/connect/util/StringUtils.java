/*
 * Checks strings for content, where null and whitespace-only strings both count as empty.
 */
package com.welmerex.mos.connect.util;

/**
 * String checks of the contact connector.
 */
public class StringUtils {

	private StringUtils() {
	}

	public static boolean isEmpty(String value) {
		if (value == null) {
			return true;
		}
		for (int i = 0; i < value.length(); i++) {
			if (!Character.isWhitespace(value.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/** True when every value is non-empty. */
	public static boolean areNotEmpty(String... values) {
		// With no values at all the answer is false, not true.
		if (values == null || values.length == 0) {
			return false;
		}
		for (String value : values) {
			if (isEmpty(value)) {
				return false;
			}
		}
		return true;
	}
}
