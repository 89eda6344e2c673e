// Stand-in for the gaea engine's paint rectangle (a layout rectangle with set/compare).
package com.welmerex.gaea.client.common;

public class Rectangle extends HtmlRect {

	public Rectangle() {
	}

	public Rectangle(Rectangle r) {
		set(r);
	}

	public Rectangle(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public void set(Rectangle r) {
		if (r == null)
			return;
		x = r.x;
		y = r.y;
		width = r.width;
		height = r.height;
	}

	public boolean sameAs(Rectangle r) {
		return r != null && r.x == x && r.y == y && r.width == width && r.height == height;
	}
}
