/*
 * Axis choice with two values: horizontal and vertical.
 */
package com.welmerex.sprite.sdk.common;

public enum FHDirectionType {
	horizontal, vertical
}
