/*
 * Holds the settings a page is opened with: either a url or inline content, the owning app id, the
 * window's soft-input, status-bar and orientation settings, its target, and its open and close
 * animations. Fields are public and read directly, and the defaults below apply when a caller
 * leaves them unset.
 */
package com.welmerex.sprite.sdk.unity;

import com.welmerex.sprite.sdk.animation.FHPageAnimationType;
import com.welmerex.sprite.sdk.animation.FHWindowSoftInputMode;
import com.welmerex.sprite.sdk.common.FHStatusBarType;
import com.welmerex.sprite.sdk.common.FHTargetType;
import java.util.UUID;

/**
 * What a page is opened with: its file (url) or its content, and how its window looks. The page
 * manager keeps it under infoId until the page's activity reads it.
 */
public class FHOpenInfo {
	/**
	 * Each instance gets a new random UUID, so two opens of the same url still have different
	 * keys.
	 */
	public String infoId = UUID.randomUUID().toString();
	public String url;
	public String content;
	public String mAppid;
	public boolean isSDKView;
	/**
	 * Unless set otherwise, a page pans for the keyboard, uses the normal status bar, opens as
	 * Blank, and has no animations.
	 */
	public FHWindowSoftInputMode softInputMode = FHWindowSoftInputMode.adjustPan;
	public FHStatusBarType statusBar = FHStatusBarType.normal;
	/** 0: no colour given */
	public int statusBarColor;
	/** "light" or "dark" */
	public String statusBarForegroundColor;
	/** portrait, landscape or device; null: the app's */
	public String orientation;
	public FHTargetType target = FHTargetType.Blank;
	public FHPageAnimationType openAnimation = FHPageAnimationType.none;
	public FHPageAnimationType closeAnimation = FHPageAnimationType.none;
}
