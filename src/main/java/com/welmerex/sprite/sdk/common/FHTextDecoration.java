/*
 * lineThrough is the Java spelling of line-through, since constant names cannot hold a hyphen.
 */
package com.welmerex.sprite.sdk.common;

/**
 * css text-decoration: none, underline, line-through
 */
public enum FHTextDecoration {
	none, underline, lineThrough
}
