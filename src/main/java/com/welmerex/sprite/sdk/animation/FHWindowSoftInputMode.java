/*
 * Soft keyboard modes for a page; FHWindowComponent.open picks adjustResize only when resizeMode
 * is "resize".
 */
package com.welmerex.sprite.sdk.animation;

/**
 * 页面软键盘模式 (app.json resizeMode)
 */
public enum FHWindowSoftInputMode {
	adjustPan, adjustResize
}
