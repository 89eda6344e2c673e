// Stand-in for the gaea engine's markup parser: without the engine nothing is built from the text.
package com.welmerex.gaea.client.html.parser;

public class HtmlParser {

	public HtmlParser(Object owner) {
	}

	public Object parse(String text) {
		return null;
	}
}
