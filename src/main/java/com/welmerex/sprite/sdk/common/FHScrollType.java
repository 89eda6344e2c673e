/*
 * Four scroll position options: none, top, middle and bottom.
 */
package com.welmerex.sprite.sdk.common;

public enum FHScrollType {
	none, top, middle, bottom
}
