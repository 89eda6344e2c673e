/*
 * scrollChange receives the new offsets first, then the previous ones.
 */
package com.welmerex.sprite.sdk.common;

/**
 * 列表滚动开始/停止/位置变化
 */
public interface IFHOnScrollStateListener {
	void scrollStart();

	void scrollStop();

	void scrollChange(int x, int y, int oldX, int oldY);
}
