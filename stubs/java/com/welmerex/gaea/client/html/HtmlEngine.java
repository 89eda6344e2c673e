// Stand-in for the gaea engine's markup engine; only the current-engine handle is used.
package com.welmerex.gaea.client.html;

public class HtmlEngine {

	private static final HtmlEngine CURRENT = new HtmlEngine();

	public static HtmlEngine current() {
		return CURRENT;
	}
}
