/*
 * Page transition kinds, one constant per style and direction.
 */
package com.welmerex.sprite.sdk.animation;

/**
 * 页面切换动画: push 同时移出当前页, slide 只移入新页
 */
public enum FHPageAnimationType {
	none, fade, push_t2b, push_b2t, push_r2l, push_l2r, slide_t2b, slide_b2t, slide_r2l, slide_l2r
}
