/*
 * Two overflow modes: cut the text off, or end it with an ellipsis.
 */
package com.welmerex.sprite.sdk.common;

/**
 * css text-overflow: clip, ellipsis
 */
public enum FHTextOverflow {
	clip, ellipsis
}
