/*
 * Plain mutable holder for an image's pixel width and height.
 */
package com.welmerex.gaea.client.html.view;

/**
 * Pixel size of an image file (0 x 0 when it could not be read).
 */
public class BitmapSizeInfo {
	public int width;
	public int height;
}
