/*
 * Passes each call unchanged to the Logger method of the same level, so both write the same line
 * format.
 */
package com.welmerex.gaea.client.util;

/**
 * Short form of Logger used by the connection and script classes.
 */
public class LogUtil {

	public static void error(Object... parts) {
		Logger.error(parts);
	}

	public static void info(Object... parts) {
		Logger.info(parts);
	}

	public static void debug(Object... parts) {
		Logger.debug(parts);
	}
}
