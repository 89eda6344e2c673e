/*
 * Maps configuration strings to SDK enum values by case-insensitive comparison, returning a fixed
 * or caller-supplied fallback for null or unrecognized input.
 */
package com.welmerex.sprite.sdk.utils;

import android.text.TextUtils;

import com.welmerex.sprite.sdk.common.FHDirectionType;
import com.welmerex.sprite.sdk.common.FHLocationType;
import com.welmerex.sprite.sdk.common.FHScrollType;
import com.welmerex.sprite.sdk.common.FHStatusBarType;
import com.welmerex.sprite.sdk.common.FHTargetType;

public class FHEnumUtil {
	
	/**
	 * Only "_self" selects Self; any other value, including null, gives Blank.
	 */
	public static FHTargetType convertToTarget(String type) {
		FHTargetType target = FHTargetType.Blank;
		if ("_self".equalsIgnoreCase(type)) {
			target = FHTargetType.Self;
		}
		
		return target;
	}
	
	public static FHStatusBarType convertToStatusBar(String type) {
		FHStatusBarType statusBar = FHStatusBarType.normal;
		if ("transparent".equalsIgnoreCase(type)) {
			statusBar = FHStatusBarType.transparent;
		} else if ("hide".equalsIgnoreCase(type)) {
			statusBar = FHStatusBarType.hide;
		}
		
		return statusBar;
	}
	
	/**
	 * Null or unknown values give none.
	 */
	public static FHScrollType convertToScrollType(String type) {
		FHScrollType scrollType = FHScrollType.none;
		if ("top".equalsIgnoreCase(type)) {
			scrollType = FHScrollType.top;
		} else if ("middle".equalsIgnoreCase(type)) {
			scrollType = FHScrollType.middle;
		} else if ("bottom".equalsIgnoreCase(type)) {
			scrollType = FHScrollType.bottom;
		}
		 
		return scrollType;
	}
	
	/**
	 * Returns defaultType unchanged unless type is "horizontal" or "vertical"; null is accepted
	 * because equalsIgnoreCase is called on the literal.
	 */
	public static FHDirectionType convertToDirectionType(String type, FHDirectionType defaultType) {
		if ("horizontal".equalsIgnoreCase(type)) {
			defaultType = FHDirectionType.horizontal;
		} else if ("vertical".equalsIgnoreCase(type)) {
			defaultType = FHDirectionType.vertical;
		}
		
		return defaultType;
	}
	
	/**
	 * Unlike the other converters, this one trims its input first, so " gps " matches gps; null or
	 * empty returns defaultType.
	 */
	public static FHLocationType convertToLocationType(String type, FHLocationType defaultType) {
		if (!TextUtils.isEmpty(type)) {
			type = type.trim();
			if ("gps".equalsIgnoreCase(type)) {
				defaultType = FHLocationType.gps;
			} else if ("gpsFirst".equalsIgnoreCase(type)) {
				defaultType = FHLocationType.gpsFirst;
			} else if ("network".equalsIgnoreCase(type)) {
				defaultType = FHLocationType.network;
			} else if ("networkFirst".equalsIgnoreCase(type)) {
				defaultType = FHLocationType.networkFirst;
			}
		}
		
		return defaultType;
	}
}
