/*
 * Null-or-blank checks: trim() makes whitespace-only text such as "  " count as empty.
 */
package com.welmerex.sprite.way.util;

/**
 * 字符串工具
 */
public class StringUtil {

	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

}
