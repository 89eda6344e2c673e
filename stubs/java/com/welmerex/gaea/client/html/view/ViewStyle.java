// Stand-in for the gaea engine's resolved CSS style of a view. Without the style engine every
// query answers the default it is given.
package com.welmerex.gaea.client.html.view;

public class ViewStyle {

	public int getLeftOffset(int a, int b, int c) {
		return 0;
	}

	public int getRightOffset(int a, int b, int c) {
		return 0;
	}

	public int resolveColor(int def, boolean inherit) {
		return def;
	}

	public int getColor(int def, boolean inherit) {
		return def;
	}

	public int getTextColor(int def, boolean inherit) {
		return def;
	}

	public int getBackgroundColor(int def, boolean inherit) {
		return def;
	}

	public int getFontSize(int def, float scale) {
		return def;
	}

	public int getSubFontSize(int def, float scale) {
		return def;
	}

	public String getBackgroundImage(String def) {
		return def;
	}
}
