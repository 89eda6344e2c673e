/*
 * Holds a page's width and height in pixels as floats.
 */
package com.welmerex.sprite.sdk.unity;

/**
 * A page's layout size in px.
 */
public class FHSize {
	public float width;
	public float height;

	public FHSize(float width, float height) {
		this.width = width;
		this.height = height;
	}
}
