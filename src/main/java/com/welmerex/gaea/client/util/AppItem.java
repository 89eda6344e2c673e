/*
 * Immutable pair of a package name and a display label; only the label has a getter.
 */
package com.welmerex.gaea.client.util;

/**
 * An installed app as listed in usage logs.
 */
public class AppItem {
	private final String packageName;
	private final String name;

	public AppItem(String packageName, String name) {
		this.packageName = packageName;
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
