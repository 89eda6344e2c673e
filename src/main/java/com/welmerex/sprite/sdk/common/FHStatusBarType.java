/*
 * Status bar choices; Window.open converts its statusBar option to one of these.
 */
package com.welmerex.sprite.sdk.common;

/**
 * 页面状态栏样式
 */
public enum FHStatusBarType {
	normal, transparent, hide
}
