// Stand-in for Facebook Yoga's YogaConstants: an undefined size is NaN.
package com.facebook.yoga;

public class YogaConstants {
	public static final float UNDEFINED = Float.NaN;

	public static boolean isUndefined(float value) {
		return Float.compare(value, UNDEFINED) == 0;
	}
}
