/*
 * Reports the agent's version as a fixed string.
 */
package com.welmerex.mobileark;

/**
 * The device-management (MDM) agent's version, shown on the plug-in versions screen.
 */
public class MobileArkAgent {

	public static String getVersion() {
		return "1.0.0";
	}
}
