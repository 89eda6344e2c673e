/*
 * Where Window.open shows a page; its target option is converted to one of these.
 */
package com.welmerex.sprite.sdk.common;

/**
 * 打开页面的目标: Blank 新页面, Self 当前页面
 */
public enum FHTargetType {
	Blank, Self
}
