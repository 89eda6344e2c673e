/*
 * Parses one simple selector string into an optional tag, an optional id and a list of required
 * classes, then tests DOM nodes against all three at once. The constructor splits the text at each
 * '.' or '#' and marks the rule invalid instead of throwing on bad input, and isConform treats an
 * invalid rule as matching nothing.
 */
package com.welmerex.sprite.sdk.dom;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple selector: an optional tag ("*" or none = any) followed by any number of ".class"
 * and "#id" parts, e.g. "text", ".title", "#name", "box.row.first". Used by getElements and
 * by the CSS rules.
 */
public class FHDomRule {
	private String tag;
	private String id;
	private final List<String> classes = new ArrayList<String>();
	private boolean valid = true;

	public FHDomRule(String rule) {
		if (rule == null || rule.trim().length() == 0) {
			valid = false;
			return;
		}
		rule = rule.trim();
		int i = 0;
		int n = rule.length();
		int start = i;
		// The tag runs up to the first '.' or '#'. For "box.row.first" that is "box", and the loop
		// below then reads ".row" and ".first".
		while (i < n && rule.charAt(i) != '.' && rule.charAt(i) != '#') {
			i++;
		}
		String tagPart = rule.substring(start, i);
		if (tagPart.length() > 0 && !"*".equals(tagPart)) {
			tag = tagPart;
		}
		while (i < n) {
			char kind = rule.charAt(i++);
			start = i;
			while (i < n && rule.charAt(i) != '.' && rule.charAt(i) != '#') {
				i++;
			}
			String name = rule.substring(start, i);
			// An empty name, as in "a..b" or a trailing "#", makes the whole rule invalid. When
			// several #ids appear, the last one is kept.
			if (name.length() == 0) {
				valid = false;
			} else if (kind == '.') {
				classes.add(name);
			} else {
				id = name;
			}
		}
		// a selector with spaces or combinators is not a simple selector
		if (rule.matches(".*[\\s>+~\\[\\]:].*")) {
			valid = false;
		}
	}

	public boolean isValid() {
		return valid;
	}

	public boolean hasId() {
		return id != null;
	}

	public boolean hasClass() {
		return !classes.isEmpty();
	}

	/**
	 * 节点是否符合规则
	 */
	public boolean isConform(FHDomObject dom) {
		if (!valid || dom == null) {
			return false;
		}
		// Tag names are compared case-insensitively, ids exactly.
		if (tag != null && !tag.equalsIgnoreCase(dom.getTag())) {
			return false;
		}
		if (id != null && !id.equals(dom.getId())) {
			return false;
		}
		if (!classes.isEmpty()) {
			String cssClass = dom.getCssClass();
			if (cssClass == null) {
				return false;
			}
			// Every required class must be among the node's whitespace-separated classes, in any
			// order, so ".row.first" matches the class " first  row ".
			List<String> own = java.util.Arrays.asList(cssClass.trim().split("\\s+"));
			for (String cls : classes) {
				if (!own.contains(cls)) {
					return false;
				}
			}
		}
		return true;
	}
}
