/*
 * Turns text into an int leniently. Surrounding spaces are trimmed, and a decimal is cut toward
 * zero ("3.9" gives 3, "-2.5" gives -2). A form such as "1e3" gives 1000, values too big for int
 * clamp to the int limits through the cast, and unparsable text gives 0.
 */
package com.welmerex.sprite.sdk.utils;

/**
 * 字符串转换
 */
public class FHStringUtil {

	/**
	 * 转 int (可带小数); 空或不是数字时为 0
	 */
	public static int toInt(String value) {
		if (value == null) {
			return 0;
		}
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			try {
				return (int) Double.parseDouble(value.trim());
			} catch (NumberFormatException e2) {
				return 0;
			}
		}
	}
}
