// Stand-in for the gaea engine's layout rectangle.
package com.welmerex.gaea.client.common;

public class HtmlRect {

	public int x;
	public int y;
	public int width;
	public int height;
}
