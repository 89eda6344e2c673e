/*
 * Parses CSS-like style strings into Android values: lengths in pixels, colors as ARGB ints and
 * url(...) references. The processSpecialCss overloads expand shorthand box properties in a style
 * map into per-side keys, all through the private six-argument helper that applies the one-to-four
 * value rules. The map is changed in place, and existing per-side entries are overwritten.
 */
package com.welmerex.sprite.sdk.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import java.util.HashMap;

public class FHCssUtil {
	
	
	/**
	 * Values ending in "dp" or with no unit are converted from dp through FHScreenUtil.dip2px,
	 * while "px" values are returned unconverted; e.g. "12px" gives 12 and "12dp" gives
	 * dip2px(12). Null, empty or the literal "null" give defaultValue.
	 */
	public static float parseLength(String cssValue, float defaultValue, Context context) {
		float v;
		boolean isPx = false;
		if (cssValue != null && cssValue.length() > 0 && !cssValue.equalsIgnoreCase("null")) {

			if (cssValue.endsWith("dp")) {
				cssValue = cssValue.substring(0, cssValue.length() - 2);
			} else if (cssValue.endsWith("px")) {
				isPx = true;
				cssValue = cssValue.substring(0, cssValue.length() - 2);
			}
			v = FHNumberUtil.parseToFloat(cssValue, defaultValue);
			// A result equal to Float.MIN_VALUE is treated as a failed parse and falls back to
			// defaultValue without dp conversion.
			if (v == Float.MIN_VALUE) {
				v = defaultValue;
			} else if (!isPx) {
				v = FHScreenUtil.dip2px(v, context);
			}
		} else {
			v = defaultValue;
		}

		return v;
	}

	/**
	 * Accepts #rrggbb, #aarrggbb with alpha first, rgb(r,g,b), rgba(r,g,b,a) with a as a 0–1
	 * fraction, and a few color names, after trimming and lowercasing. Anything else, including
	 * #rgb shorthand, returns defaultValue.
	 */
	public static int parseColor(String cssValue, int defaultValue) {
		int color = defaultValue;
		if (cssValue != null && cssValue.length() > 0) {
			String colorText = cssValue.trim().toLowerCase();
			
			if (colorText.startsWith("#")) {
				colorText = colorText.substring(1);
				if (colorText.length() == 6) {
					String rstr = colorText.substring(0, 2);
					String gstr = colorText.substring(2, 4);
					String bstr = colorText.substring(4, 6);
					int r = FHNumberUtil.parseHexToInt(rstr);
					int g = FHNumberUtil.parseHexToInt(gstr);
					int b = FHNumberUtil.parseHexToInt(bstr);
					color = Color.rgb(r, g, b);
				} else if (colorText.length() == 8) {
					String astr = colorText.substring(0, 2);
					String rstr = colorText.substring(2, 4);
					String gstr = colorText.substring(4, 6);
					String bstr = colorText.substring(6, 8);
					int r = FHNumberUtil.parseHexToInt(rstr);
					int g = FHNumberUtil.parseHexToInt(gstr);
					int b = FHNumberUtil.parseHexToInt(bstr);
					int a = FHNumberUtil.parseHexToInt(astr);
					color = Color.argb(a, r, g, b);
				}
			} else if (colorText.startsWith("rgba")) {
				colorText = colorText.substring(4);
				int pos1 = colorText.indexOf('(');
				int pos2 = colorText.indexOf(')');
				if (pos1 >= 0 && pos2 >= 0) {
					pos1 = pos1 + 1;
					String[] ary = colorText.substring(pos1, pos2).trim().split(",");
					// A wrong number of components leaves defaultValue.
					if (ary != null && ary.length == 4) {
						int r = FHNumberUtil.parseToInt(ary[0].trim());
						int g = FHNumberUtil.parseToInt(ary[1].trim());
						int b = FHNumberUtil.parseToInt(ary[2].trim());
						// The fraction is scaled and truncated: 0.5 gives (int) 127.5 = 127.
						int a = (int) (255 * FHNumberUtil.parseToFloat(ary[3].trim(), 1.0f));
						color = Color.argb(a, r, g, b);
					}
				}
			} else if (colorText.startsWith("rgb")) {
				colorText = colorText.substring(3);
				int pos1 = colorText.indexOf('(');
				int pos2 = colorText.indexOf(')');
				if (pos1 >= 0 && pos2 >= 0) {
					pos1 = pos1 + 1;
					String[] ary = colorText.substring(pos1, pos2).trim().split(",");
					if (ary != null && ary.length == 3) {
						int r = FHNumberUtil.parseToInt(ary[0].trim());
						int g = FHNumberUtil.parseToInt(ary[1].trim());
						int b = FHNumberUtil.parseToInt(ary[2].trim());
						color = Color.rgb(r, g, b);
					}
				}
			} else if (colorText.equals("black")) {
				color = 0xFF000000;
			} else if (colorText.equals("silver")) {
				color = Color.rgb(192, 192, 192);
			} else if (colorText.equals("gray")) {
				color = 0xFF888888;
			} else if (colorText.equals("white")) {
				color = 0xFFFFFFFF;
			} else if (colorText.equals("red")) {
				color = 0xFFFF0000;
			} else if (colorText.equals("green")) {
				color = 0xFF00FF00;
			} else if (colorText.equals("blue")) {
				color = 0xFF0000FF;
			} else if (colorText.equals("yellow")) {
				color = 0xFFFFFF00;
			} else if (colorText.equals("transparent")) {
				color = 0;
			}
		}

		return color;
	}
	
	/**
	 * Strips a url(...) wrapper and the spaces inside it, e.g. "url( a.png )" gives "a.png".
	 * Quotes are kept, strings without the wrapper pass through unchanged, and null or empty
	 * returns "".
	 */
	public static String parseUrl(String url) {
		String v;
		if (TextUtils.isEmpty(url)) {
			v = "";
		} else if (url.startsWith("url(") && url.endsWith(")")) {
			int startIndex = url.indexOf("(") + 1;
			int endIndex = url.lastIndexOf(")");
			v = url.substring(startIndex, endIndex).trim();
		} else {
			v = url;
		}
		return v;
	}
	
	/**
	 * Expands only margin, padding and border-radius; border-color and border-width are expanded
	 * only by the overload that takes a style name.
	 */
	public static void processSpecialCss(HashMap<String, String> styleMap) {
		processMarginCss(styleMap);
		processPaddingCss(styleMap);
		processRadiusCss(styleMap);
	}
	
	public static void processSpecialCss(HashMap<String, String> styleMap, String styleName) {
		if ("margin".equals(styleName)) {
			processMarginCss(styleMap);
		} else if ("padding".equals(styleName)) {
			processPaddingCss(styleMap);
		} else if ("border-radius".equals(styleName)) {
			processRadiusCss(styleMap);
		} else if ("border-color".equals(styleName)) {
			processColorCss(styleMap);
		} else if ("border-width".equals(styleName)) {
			processWidthCss(styleMap);
		}
	}
	
	private static void processMarginCss(HashMap<String, String> styleMap) {
		processSpecialCss(styleMap, "margin", "margin-top", "margin-right", "margin-bottom", "margin-left");
	}
	
	private static void processPaddingCss(HashMap<String, String> styleMap) {
		processSpecialCss(styleMap, "padding", "padding-top", "padding-right", "padding-bottom", "padding-left");
	}
	
	private static void processRadiusCss(HashMap<String, String> styleMap) {
		// Corners map in the same top, right, bottom, left order as sides: top-left, top-right,
		// bottom-right, bottom-left.
		processSpecialCss(styleMap, "border-radius", "border-top-left-radius", "border-top-right-radius", "border-bottom-right-radius", "border-bottom-left-radius");
	}
	
	private static void processColorCss(HashMap<String, String> styleMap) {
		processSpecialCss(styleMap, "border-color", "border-top-color", "border-right-color", "border-bottom-color", "border-left-color");
	}
	
	private static void processWidthCss(HashMap<String, String> styleMap) {
		processSpecialCss(styleMap, "border-width", "border-top-width", "border-right-width", "border-bottom-width", "border-left-width");
	}
	
	private static void processSpecialCss(HashMap<String, String> styleMap, String tag, String top, String right, String bottom, String left) {
		String tagValue = styleMap.get(tag);
		if (tagValue != null && tagValue.length() > 0) {
			// Splits on whitespace that is not inside parentheses, so "rgb(1, 2, 3) red" yields
			// two tokens.
			String[] tagValues = tagValue.trim().split("\\s+(?![^(]*\\))");
			if (tagValues.length == 1) {
				String v = tagValues[0];
				styleMap.put(top, v);
				styleMap.put(right, v);
				styleMap.put(bottom, v);
				styleMap.put(left, v);
			} else if (tagValues.length == 2 || tagValues.length == 3) {
				styleMap.put(top, tagValues[0]);
				styleMap.put(right, tagValues[1]);
				styleMap.put(bottom, tagValues[tagValues.length == 3 ? 2 : 0]);
				styleMap.put(left, tagValues[1]);
			} else if (tagValues.length == 4) {
				styleMap.put(top, tagValues[0]);
				styleMap.put(right, tagValues[1]);
				styleMap.put(bottom, tagValues[2]);
				styleMap.put(left, tagValues[3]);
			}
		}
	}
}
