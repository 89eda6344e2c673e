/*
 * Keeps process-wide client settings in one lazily made instance. clientVersion is static, while
 * fileKey belongs to that shared instance.
 */
package com.welmerex.gaea.client.common;

/**
 * Client-wide settings: the client version shown in the web view's user agent and the key of
 * encrypted app files.
 */
public class ClientConfig {
	public static String clientVersion = "1.0";
	private static ClientConfig instance;

	public String fileKey = "gaea";

	public static ClientConfig getInstance() {
		if (instance == null)
			instance = new ClientConfig();
		return instance;
	}
}
