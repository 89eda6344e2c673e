/*
 * Drops script and style blocks with their content, then comments, then every other tag, turns
 * &nbsp; into spaces and trims; null gives "".
 */
package com.welmerex.gaea.client.html.parser;

/**
 * The visible text of markup: tags, comments and scripts dropped, entities of spaces and blanks
 * trimmed.
 */
public class HtmlTextUtil {

	public static String getText(String html) {
		if (html == null)
			return "";
		// Runs first so the bodies of scripts and styles are removed whole, instead of leaving
		// their text behind once the tags are stripped.
		String s = html.replaceAll("(?is)<(script|style)[^>]*>.*?</\\1>", "");
		s = s.replaceAll("(?s)<!--.*?-->", "");
		s = s.replaceAll("(?s)<[^>]*>", "");
		s = s.replace("&nbsp;", " ");
		return s.trim();
	}
}
