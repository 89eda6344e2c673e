/*
 * Given both the page instance and its root view once that view has been created.
 */
package com.welmerex.sprite.sdk.common;

import android.view.View;

import com.welmerex.sprite.sdk.engine.FHPageInstance;

/**
 * 页面视图创建完成的监听
 */
public interface IFHPageListener {
	void onViewCreated(FHPageInstance pageInstance, View view);
}
