/*
 * Turns colour text into an ARGB int with Color.parseColor and falls back to the caller's default
 * for null, blank or unparsable text.
 */
package com.welmerex.gaea.client.util;

import android.graphics.Color;

/**
 * Colour values of skins and styles ("#rrggbb", "#aarrggbb" or a colour name).
 */
public class ColorUtil {

	public static int parseColor(String value, int def) {
		if (value == null || value.trim().length() == 0)
			return def;
		try {
			return Color.parseColor(value.trim());
		} catch (IllegalArgumentException e) {
			return def;
		}
	}
}
