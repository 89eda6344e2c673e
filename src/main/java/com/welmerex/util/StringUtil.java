/*
 * Null-or-zero-length checks in which whitespace counts as content; areNotEmpty is false for a
 * null array and true for an empty one, since its loop then never runs.
 */
package com.welmerex.util;

/**
 * 字符串判空。
 */
public class StringUtil {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/** 所有参数都非空时返回 true */
	public static boolean areNotEmpty(String... values) {
		if (values == null) {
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
