/*
 * Carries the value a closing page hands back to the page beneath it. The value can be any object,
 * or null.
 */
package com.welmerex.sprite.sdk.unity;

/**
 * What a closing page hands back to the page under it (its "result" event).
 */
public class FHCloseInfo {
	public Object data;

	public FHCloseInfo(Object data) {
		this.data = data;
	}
}
