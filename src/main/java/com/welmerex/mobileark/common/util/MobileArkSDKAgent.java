/*
 * Returns a fixed version string that is not read from the build, so it changes only when this
 * constant is edited.
 */
package com.welmerex.mobileark.common.util;

/**
 * The client SDK's version, shown on the plug-in versions screen.
 */
public class MobileArkSDKAgent {

	public static String getVersion() {
		return "1.0.0";
	}
}
