/*
 * Parses strings, and in one case any object, into numbers or booleans. Null, empty or unparseable
 * input gives back the caller's default value instead of an exception. Parse failures are logged
 * at error level under the "FHNumberUtil" tag.
 */
package com.welmerex.sprite.sdk.utils;

/**
 * the utils for processing numbers
 */
public class FHNumberUtil {
	public static final String tag = "FHNumberUtil";

	public static float parseToFloat(String value, float df) {
		if ((value == null) || (value.length() == 0)) {
			return df;
		}
		try {
			// The value is trimmed first, so " 2.5 " gives 2.5f. A string of only spaces is not
			// empty, so it reaches the parser, fails and returns df.
			df = Float.parseFloat(value.trim());
		} catch (Exception e) {
			FHLog.e(tag, "parseToFloat() " + e.getMessage());
			return df;
		}
		return df;
	}

	public static double parseToDouble(String value, double df) {
		if ((value == null) || (value.length() == 0)) {
			return df;
		}
		try {
			df = Double.parseDouble(value.trim());
		} catch (Exception e) {
			FHLog.e(tag, "parseToFloat() " + e.getMessage());
			return df;
		}
		return df;
	}

	public static boolean parseToBoolean(String value, boolean df) {
		// Only "true" or "false" in any letter case count, so "1", "yes" or null all return df.
		if ("true".equalsIgnoreCase(value)) {
			return true;
		}
		if ("false".equalsIgnoreCase(value)) {
			return false;
		}
		return df;
	}

	public static int parseToInt(String value) {
		return parseToInt(value, 0);
	}

	public static int parseToInt(String value, int df) {
		if ((value == null) || (value.length() == 0)) {
			return df;
		}
		try {
			int dotindex = value.indexOf(".");
			// A string with a dot goes through Float and is truncated toward zero, so "3.9" gives
			// 3 and "-3.9" gives -3. Nothing is trimmed here, so " 5" fails and returns df.
			if (dotindex != -1) {
				df = (int) Float.parseFloat(value);
			} else {
				df = Integer.parseInt(value);
			}
		} catch (Exception e) {
			FHLog.e(tag, "parseToInt() " + e.getMessage());
			return df;
		}
		return df;
	}

	public static int parseHexToInt(String value) {
		return parseHexToInt(value, 0);
	}

	public static int parseHexToInt(String value, int df) {
		if ((value == null) || (value.length() == 0)) {
			return df;
		}
		try {
			// Reads base 16 with no prefix, so "ff" gives 255. "0xff" fails and returns df.
			df = Integer.parseInt(value, 16);
		} catch (Exception e) {
			FHLog.e(tag, "parseToInt() " + e.getMessage());
			return df;
		}
		return df;
	}

	public static long parseToLong(String value, int df) {
		if ((value == null) || (value.length() == 0)) {
			return df;
		}
		try {
			return Long.valueOf(value).longValue();
		} catch (Exception e) {
			FHLog.e(tag, "parseToLong() " + e.getMessage());
			return df;
		}
	}

	public static int parseObjToInt(Object value, int df) {
		if (value == null) {
			return df;
		}
		try {
			// Double and Float values are truncated, so 7.8 gives 7. Any other non-String type is
			// cast to Integer, so a Long throws ClassCastException, which is caught, and df comes
			// back unchanged.
			if ((value instanceof Double)) {
				return ((Double) value).intValue();
			}
			if ((value instanceof Float)) {
				return ((Float) value).intValue();
			}
			if ((value instanceof String)) {
				int dotindex = ((String) value).indexOf(".");
				if (dotindex != -1) {
					df = (int) Float.parseFloat((String) value);
				} else {
					df = Integer.parseInt((String) value);
				}
			} else {
				df = ((Integer) value).intValue();
			}
		} catch (Exception e) {
			Log.e(tag, "parseObjToInt() " + e.getMessage());
		}
		return df;
	}
}
