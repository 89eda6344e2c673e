/*
 * Keeps a node's four style layers and turns looked-up strings into typed values: lengths through
 * FHCssUtil.parseLength with the context, colours through parseColor, and keywords into booleans,
 * enums and Gravity flags. FHCssParser fills the tag, id and class layers; FHDomObject writes the
 * inline layer and diffs getAllStyle from before and after each change.
 */
package com.welmerex.sprite.sdk.css;

import android.content.Context;
import android.view.Gravity;

import com.welmerex.sprite.sdk.common.FHBorderStyle;
import com.welmerex.sprite.sdk.common.FHTextDecoration;
import com.welmerex.sprite.sdk.common.FHTextOverflow;
import com.welmerex.sprite.sdk.utils.FHCssUtil;
import com.welmerex.sprite.sdk.utils.FHNumberUtil;

import java.util.HashMap;

/**
 * The styles of one DOM node, by layer. A value is looked up in the order: inline style
 * (styles), id rules, class rules, tag rules; the first layer that has it wins.
 * Lengths are dp unless they end in "px" and come back in px.
 */
public class FHCssTable {
	/** style 属性与脚本 setStyle 的样式 */
	public HashMap<String, String> styles = new HashMap<String, String>();
	/**
	 * Filled by FHCssParser.parseDom from rules with an id; class-only rules go to classStyles,
	 * and rules with neither go to tagStyles.
	 */
	public HashMap<String, String> idStyles = new HashMap<String, String>();
	public HashMap<String, String> classStyles = new HashMap<String, String>();
	public HashMap<String, String> tagStyles = new HashMap<String, String>();

	/**
	 * Used to turn dp into px; FHDomObject replaces it with the page's activity once the node
	 * joins a page.
	 */
	private Context context;

	public FHCssTable(Context context) {
		this.context = context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * 合并后的样式: tag < class < id < style
	 */
	public HashMap<String, String> getAllStyle() {
		// The copy starts from the lowest layer so that each putAll lets a higher layer override,
		// in the same order getCssValue uses.
		HashMap<String, String> all = new HashMap<String, String>(tagStyles);
		all.putAll(classStyles);
		all.putAll(idStyles);
		all.putAll(styles);
		return all;
	}

	public String getCssValue(String name) {
		if (name == null) {
			return null;
		}
		// containsKey is used rather than a null check, so a higher layer holding a key mapped to
		// null returns null and hides the lower layers.
		if (styles.containsKey(name)) {
			return styles.get(name);
		}
		if (idStyles.containsKey(name)) {
			return idStyles.get(name);
		}
		if (classStyles.containsKey(name)) {
			return classStyles.get(name);
		}
		return tagStyles.get(name);
	}

	public void setCssValue(String name, String value) {
		styles.put(name, value);
	}

	public String getString(String name) {
		return getCssValue(name);
	}

	public float getLength(String name, float defaultValue) {
		// The value is trimmed before parsing, and the context turns dp into px.
		return FHCssUtil.parseLength(trim(getCssValue(name)), defaultValue, context);
	}

	public int getColor(String name, int defaultValue) {
		return FHCssUtil.parseColor(getCssValue(name), defaultValue);
	}

	public float getFloatValue(String name, float defaultValue) {
		String value = trim(getCssValue(name));
		if (value == null || value.length() == 0) {
			return defaultValue;
		}
		return FHNumberUtil.parseToFloat(value, defaultValue);
	}

	public int getIntValue(String name, int defaultValue) {
		String value = trim(getCssValue(name));
		if (value == null || value.length() == 0) {
			return defaultValue;
		}
		try {
			// Integer text parses directly; "12.7" fails here and falls back to float parsing,
			// which truncates it to 12.
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return (int) FHNumberUtil.parseToFloat(value, defaultValue);
		}
	}

	public boolean getBoolValue(String name, boolean defaultValue) {
		String value = trim(getCssValue(name));
		// The match is case-insensitive; anything else, null included, gives the default.
		if ("true".equalsIgnoreCase(value)) {
			return true;
		} else if ("false".equalsIgnoreCase(value)) {
			return false;
		}
		return defaultValue;
	}

	/**
	 * flex 值; 未设置时为 0
	 */
	public float getFlex() {
		return getFloatValue("flex", 0);
	}

	public float getOpacity() {
		// Unset opacity means fully opaque.
		return getFloatValue("opacity", 1.0f);
	}

	/**
	 * 背景图路径 (url(...) 去掉外壳)
	 */
	public String getBackgroundImage() {
		return FHCssUtil.parseUrl(trim(getCssValue("background-image")));
	}

	public int getBackgroundColor(int defaultValue) {
		return getColor("background-color", defaultValue);
	}

	// padding
	public float getPaddingLeft(float defaultValue) {
		return getLength("padding-left", defaultValue);
	}

	public float getPaddingTop(float defaultValue) {
		return getLength("padding-top", defaultValue);
	}

	public float getPaddingRight(float defaultValue) {
		return getLength("padding-right", defaultValue);
	}

	public float getPaddingBottom(float defaultValue) {
		return getLength("padding-bottom", defaultValue);
	}

	// border width (border-width is expanded to the four sides when set)
	public float getBorderTopWidth() {
		// Defaults to 0, so a side with no width draws no border and adds nothing to the layout.
		return getLength("border-top-width", 0);
	}

	public float getBorderRightWidth() {
		return getLength("border-right-width", 0);
	}

	public float getBorderBottomWidth() {
		return getLength("border-bottom-width", 0);
	}

	public float getBorderLeftWidth() {
		return getLength("border-left-width", 0);
	}

	// border color
	public int getBorderTopColor(int defaultValue) {
		return getColor("border-top-color", defaultValue);
	}

	public int getBorderRightColor(int defaultValue) {
		return getColor("border-right-color", defaultValue);
	}

	public int getBorderBottomColor(int defaultValue) {
		return getColor("border-bottom-color", defaultValue);
	}

	public int getBorderLeftColor(int defaultValue) {
		return getColor("border-left-color", defaultValue);
	}

	/**
	 * Reads "border-color-focus", which is separate from the four side colours.
	 */
	public int getBorderColorFocused(int defaultValue) {
		return getColor("border-color-focus", defaultValue);
	}

	// border radius
	public float getBorderTopLeftRadius() {
		return getLength("border-top-left-radius", 0);
	}

	public float getBorderTopRightRadius() {
		return getLength("border-top-right-radius", 0);
	}

	public float getBorderBottomRightRadius() {
		return getLength("border-bottom-right-radius", 0);
	}

	public float getBorderBottomLeftRadius() {
		return getLength("border-bottom-left-radius", 0);
	}

	public FHBorderStyle getBorderStyle() {
		return FHBorderStyle.parse(getCssValue("border-style"));
	}

	// font
	/**
	 * bold 或 600 及以上为粗体
	 */
	public boolean getFontWeight() {
		// For example, "700" is bold, while "normal" parses to the default 0 and "lighter" matches
		// no keyword, so neither is bold.
		String value = trim(getCssValue("font-weight"));
		if (value == null) {
			return false;
		}
		if ("bold".equalsIgnoreCase(value) || "bolder".equalsIgnoreCase(value)) {
			return true;
		}
		return FHNumberUtil.parseToFloat(value, 0) >= 600;
	}

	/**
	 * italic/oblique 为斜体
	 */
	public boolean getFontStyle() {
		String value = trim(getCssValue("font-style"));
		// Null matches neither keyword, so an unset style is not italic.
		return "italic".equalsIgnoreCase(value) || "oblique".equalsIgnoreCase(value);
	}

	public FHTextDecoration getTextDecoration() {
		String value = trim(getCssValue("text-decoration"));
		// Only single keywords are recognised; "underline line-through" gives none.
		if ("underline".equalsIgnoreCase(value)) {
			return FHTextDecoration.underline;
		} else if ("line-through".equalsIgnoreCase(value)) {
			return FHTextDecoration.lineThrough;
		}
		return FHTextDecoration.none;
	}

	public FHTextOverflow getTextOverflow() {
		String value = trim(getCssValue("text-overflow"));
		if ("ellipsis".equalsIgnoreCase(value)) {
			return FHTextOverflow.ellipsis;
		}
		return FHTextOverflow.clip;
	}

	/**
	 * text-align 与 text-vertical-align 合成的 Gravity (默认左, 垂直居中)
	 */
	public int getTextAlign() {
		// For example, text-align center with text-vertical-align top gives CENTER_HORIZONTAL |
		// TOP; with both unset the result is LEFT | CENTER_VERTICAL.
		return horizontalGravity() | getTextValign();
	}

	/**
	 * text-vertical-align (top/middle/bottom) 的 Gravity, 默认垂直居中
	 */
	public int getTextValign() {
		String value = trim(getCssValue("text-vertical-align"));
		if ("top".equalsIgnoreCase(value)) {
			return Gravity.TOP;
		} else if ("bottom".equalsIgnoreCase(value)) {
			return Gravity.BOTTOM;
		}
		return Gravity.CENTER_VERTICAL;
	}

	private int horizontalGravity() {
		String value = trim(getCssValue("text-align"));
		if ("center".equalsIgnoreCase(value)) {
			return Gravity.CENTER_HORIZONTAL;
		} else if ("right".equalsIgnoreCase(value)) {
			return Gravity.RIGHT;
		}
		// left, justify, any other value and an unset value all map to LEFT.
		return Gravity.LEFT;
	}

	private static String trim(String value) {
		// Keeps null so that callers can tell an unset value from an empty one.
		return value == null ? null : value.trim();
	}
}
