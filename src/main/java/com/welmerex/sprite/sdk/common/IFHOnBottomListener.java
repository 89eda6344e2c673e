/*
 * Takes no parameters, so a listener must read any scroll position itself.
 */
package com.welmerex.sprite.sdk.common;

/**
 * 列表滚动到接近底部
 */
public interface IFHOnBottomListener {
	void onBottom();
}
