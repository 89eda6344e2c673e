/*
 * Single-method callback whose argument type depends on the caller; FHAlert passes an Integer
 * button index.
 */
package com.welmerex.sprite.sdk.common;

/**
 * Told the outcome of a dialog or other asynchronous step.
 */
public interface FHCallBackListener {
	void callBack(Object object);
}
