/*
 * Compares floats with an absolute tolerance of EPSILON, so 1.0f and 1.000005f count as equal.
 */
package com.welmerex.sprite.sdk.utils;

public class FHFloatUtil {
	
	private static final float EPSILON = 0.00001f;
	
	public static boolean floatsEqual(float f1, float f2) {
		// two NaNs count as equal
		return (Float.isNaN(f1) || Float.isNaN(f2)) ? Float.isNaN(f1) && Float.isNaN(f2) : Math.abs(f2 - f1) < EPSILON;
	}
}
