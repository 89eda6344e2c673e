/*
 * Adds nothing to FHComponent; it groups the components made once per context, and unlike
 * FHMultitonComponent it gets no * in getGlobalNames.
 */
package com.welmerex.sprite.sdk.component.singleton;

import com.welmerex.sprite.sdk.component.FHComponent;
import com.welmerex.sprite.sdk.javascript.FHJScriptInstance;

/**
 * 单例组件: 每个脚本上下文按名称只建一个 (App, Window, Http ...)
 */
public class FHSingletonComponent extends FHComponent {

	public FHSingletonComponent(FHJScriptInstance scriptInstance) {
		super(scriptInstance);
	}
}
