/*
 * Maps css border-style text to a constant, ignoring case and surrounding spaces; unknown, empty
 * or null text falls back to solid, e.g. " Dashed " gives dashed and "double" gives solid.
 */
package com.welmerex.sprite.sdk.common;

/**
 * css border-style; toString gives the css name
 */
public enum FHBorderStyle {
	solid("solid"), dashed("dashed"), dotted("dotted");

	private final String cssName;

	FHBorderStyle(String cssName) {
		this.cssName = cssName;
	}

	public static FHBorderStyle parse(String value) {
		for (FHBorderStyle style : values()) {
			if (style.cssName.equalsIgnoreCase(value == null ? "" : value.trim())) {
				return style;
			}
		}
		return solid;
	}

	@Override
	public String toString() {
		return cssName;
	}
}
