/*
 * String helpers that tolerate null: null counts as empty, searches on null return -1, and
 * trimToEmpty turns null into "".
 */
package com.welmerex.sprite.sdk.utils;

/**
 * 字符串工具
 */
public class StringUtils {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/**
	 * 全部不为空时为 true
	 */
	public static boolean areNotEmpty(String... values) {
		// A call with no arguments returns false, not true.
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

	public static int indexOf(String str, String searchStr) {
		if (str == null || searchStr == null) {
			return -1;
		}
		return str.indexOf(searchStr);
	}

	public static int lastIndexOf(String str, String searchStr) {
		if (str == null || searchStr == null) {
			return -1;
		}
		return str.lastIndexOf(searchStr);
	}

	/**
	 * start 为负数时从末尾算起, 越界时截到边界
	 */
	public static String substring(String str, int start) {
		if (str == null) {
			return null;
		}
		// Example with "abcdef": start -2 becomes 4 and gives "ef"; -10 clamps to 0 and gives the
		// whole string; 10 gives "".
		if (start < 0) {
			start = str.length() + start;
		}
		if (start < 0) {
			start = 0;
		}
		if (start > str.length()) {
			return "";
		}
		return str.substring(start);
	}

	public static String trimToEmpty(String str) {
		return str == null ? "" : str.trim();
	}
}
