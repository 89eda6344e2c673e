// Stand-in for the gaea engine's drawing rectangle.
package com.welmerex.gaea.client.graphics;

public class Bounds {

	public int x;
	public int y;
	public int width;
	public int height;

	public Bounds() {
	}

	public Bounds(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public void set(Bounds b) {
		x = b.x;
		y = b.y;
		width = b.width;
		height = b.height;
	}

	public int getRight() {
		return x + width;
	}

	public int getBottom() {
		return y + height;
	}
}
