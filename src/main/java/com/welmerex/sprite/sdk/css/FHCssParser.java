/*
 * Holds the rules of one style sheet in source order. parseDom walks a DOM tree and fills each
 * node's tag and id layers from matching rules and its inline layer from the style attribute;
 * applyClassStyles recomputes only the class layer when classes change. parseStyle also parses
 * inline styles for FHDomObject.
 */
package com.welmerex.sprite.sdk.css;

import android.content.Context;

import com.welmerex.sprite.sdk.dom.FHDomObject;
import com.welmerex.sprite.sdk.dom.FHDomRule;
import com.welmerex.sprite.sdk.utils.FHCssUtil;
import com.welmerex.sprite.sdk.utils.FHFileUtil;
import com.welmerex.sprite.sdk.utils.FHLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Parses the text of a page's (or template's) style element into rules "selector, selector
 * { name: value; ... }" with simple selectors (see FHDomRule), and gives each DOM node its tag,
 * class and id layers (parseDom). url(...) paths are resolved against the page's directory.
 * Later rules of the same layer win over earlier ones.
 */
public class FHCssParser {
	private static final String TAG = "FHCssParser";

	private static class Rule {
		final FHDomRule selector;
		final HashMap<String, String> styles;

		Rule(FHDomRule selector, HashMap<String, String> styles) {
			this.selector = selector;
			this.styles = styles;
		}
	}

	/**
	 * Source order is kept so that putAll in parseDom lets a later rule override an earlier one of
	 * the same layer.
	 */
	private final List<Rule> rules = new ArrayList<Rule>();
	private final String dirPath;
	private final String appId;
	private final Context context;

	public FHCssParser(String css, String dirPath, String appId, Context activity) {
		this.dirPath = dirPath;
		this.appId = appId;
		this.context = activity;
		parse(css);
	}

	private void parse(String css) {
		if (css == null) {
			return;
		}
		// Comments are removed first so that braces or commas inside them cannot split rules.
		css = css.replaceAll("(?s)/\\*.*?\\*/", "");
		int pos = 0;
		while (pos < css.length()) {
			int open = css.indexOf('{', pos);
			if (open < 0) {
				break;
			}
			// The first '}' after the '{' ends the rule body.
			int close = css.indexOf('}', open);
			if (close < 0) {
				// An unclosed rule is logged with the rest of the text and parsing stops; the
				// rules before it are kept.
				FHLog.e(TAG, "css rule without '}': " + css.substring(pos).trim());
				break;
			}
			String selectors = css.substring(pos, open).trim();
			HashMap<String, String> styles = parseStyle(css.substring(open + 1, close), appId);
			// Every selector of a group shares the same styles map; an empty selector, as after a
			// trailing comma, is dropped without a log.
			for (String selector : selectors.split(",")) {
				FHDomRule rule = new FHDomRule(selector);
				if (rule.isValid()) {
					rules.add(new Rule(rule, styles));
				} else if (selector.trim().length() > 0) {
					FHLog.e(TAG, "css selector not supported: " + selector.trim());
				}
			}
			pos = close + 1;
		}
	}

	/**
	 * "name: value; name: value" -> map; shorthands (margin, padding, border, border-width,
	 * border-color, border-radius) are also given per side.
	 */
	public HashMap<String, String> parseStyle(String style, String appId) {
		HashMap<String, String> map = new HashMap<String, String>();
		if (style == null) {
			return map;
		}
		for (String item : style.split(";")) {
			int colon = item.indexOf(':');
			// colon <= 0 skips items with no colon or no name, such as the empty item after a
			// final ';'.
			if (colon <= 0) {
				continue;
			}
			String name = item.substring(0, colon).trim().toLowerCase();
			String value = item.substring(colon + 1).trim();
			if (name.length() == 0) {
				continue;
			}
			if (value.startsWith("url(")) {
				value = "url(" + resolvePath(FHCssUtil.parseUrl(value), appId) + ")";
			}
			// A repeated name overwrites its earlier value within one block.
			if ("border".equals(name)) {
				putBorder(map, value);
			} else {
				map.put(name, value);
			}
		}
		FHCssUtil.processSpecialCss(map);
		FHCssUtil.processSpecialCss(map, "border-color");
		FHCssUtil.processSpecialCss(map, "border-width");
		return map;
	}

	/**
	 * border: width style color (any order)
	 */
	private static void putBorder(Map<String, String> map, String value) {
		// Splits on whitespace that is not inside parentheses, so "1px solid rgb(0, 0, 0)" keeps
		// rgb(...) as one part. "2px dashed #f00" gives width 2px, style dashed and colour #f00.
		for (String part : value.split("\\s+(?![^(]*\\))")) {
			if (part.matches("-?[0-9.]+(dp|px)?")) {
				map.put("border-width", part);
			} else if (part.matches("solid|dashed|dotted")) {
				map.put("border-style", part);
			} else if (part.length() > 0) {
				// Any other non-empty part, "none" included, is taken as the colour.
				map.put("border-color", part);
			}
		}
	}

	private String resolvePath(String path, String appId) {
		if (path.startsWith("\"") || path.startsWith("'")) {
			// A leading quote is taken to be matched at the end, and both are cut off.
			path = path.substring(1, path.length() - 1);
		}
		String result = FHFileUtil.getFilePathByBaseDir(path, dirPath, appId, context);
		// A result with a res: or file: scheme is resolved a second time, to a file path.
		if (result.startsWith("res:") || result.startsWith("file:")) {
			result = FHFileUtil.getFilePath(result, appId, context);
		}
		return result;
	}

	/**
	 * 给节点及其子孙设置 tag/class/id 层样式与 style 属性的样式
	 */
	public void parseDom(FHDomObject dom, String appId) {
		if (dom == null) {
			return;
		}
		FHCssTable table = dom.getStyles();
		// Only the tag and id layers are cleared here. The inline layer is merged into, so inline
		// values the style attribute does not mention remain.
		table.tagStyles.clear();
		table.idStyles.clear();
		for (Rule rule : rules) {
			// A rule with an id goes to the id layer even if it also names a class; class-only
			// rules are handled by applyClassStyles.
			if (!rule.selector.hasId() && !rule.selector.hasClass() && rule.selector.isConform(dom)) {
				table.tagStyles.putAll(rule.styles);
			} else if (rule.selector.hasId() && rule.selector.isConform(dom)) {
				table.idStyles.putAll(rule.styles);
			}
		}
		applyClassStyles(dom);
		String style = dom.getAttribute("style");
		if (style != null) {
			table.styles.putAll(parseStyle(style, appId));
		}
		for (FHDomObject child : dom.getChildren()) {
			parseDom(child, appId);
		}
	}

	/**
	 * 按节点当前的 class 重算 class 层样式
	 */
	public void applyClassStyles(FHDomObject dom) {
		FHCssTable table = dom.getStyles();
		// The layer is cleared first so that styles of a removed class do not linger.
		table.classStyles.clear();
		for (Rule rule : rules) {
			if (!rule.selector.hasId() && rule.selector.hasClass() && rule.selector.isConform(dom)) {
				table.classStyles.putAll(rule.styles);
			}
		}
	}
}
