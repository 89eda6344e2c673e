/*
 * A mutable record whose fields start as empty strings.
 */
package com.welmerex.gaea.client.app;

/**
 * An app installed in the engine: its id and, from its config.xml, name and version.
 */
public class AppInfo {
	public String appId = "";
	public String name = "";
	public String version = "";
}
