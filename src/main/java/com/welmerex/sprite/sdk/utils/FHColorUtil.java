/*
 * Adjusts and classifies the alpha channel of packed ARGB ints: multiplyColorAlpha scales a
 * color's alpha by a 0–255 factor and keeps its RGB, and getOpacityFromColor maps the alpha to an
 * Android PixelFormat opacity constant.
 */
package com.welmerex.sprite.sdk.utils;

import android.graphics.PixelFormat;

public class FHColorUtil {
	
	public static int multiplyColorAlpha(int color, int alpha) {
		if (alpha != 255) {
			if (alpha == 0) {
				color &= 0xFFFFFF;
			} else {
				int colorAlpha = color >>> 24;
				// alpha + (alpha >> 7) stretches 0..255 to 0..256, so the shift by 8 approximates
				// division by 255; e.g. color alpha 255 with alpha 128 gives 255 * 129 >> 8 = 128.
				int multipliedAlpha = (colorAlpha * (alpha + (alpha >> 7))) >> 8;
				color = (color & 0xFFFFFF) | (multipliedAlpha << 24);
			}
		}
		return color;
	}
	
	public static int getOpacityFromColor(int color) {
		int colorAlpha = color >>> 24;
		int opacity;
		if (colorAlpha == 255) {
			opacity = PixelFormat.OPAQUE;
		} else if (colorAlpha == 0) {
			opacity = PixelFormat.TRANSPARENT;
		} else {
			opacity = PixelFormat.TRANSLUCENT;
		}

		return opacity;
	}
}
