/*
 * Marker subclass that adds nothing; FHComponentManager tests for it with isAssignableFrom to
 * answer isMultiton and to prefix the name with * in getGlobalNames.
 */
package com.welmerex.sprite.sdk.component.multiton;

import com.welmerex.sprite.sdk.component.FHComponent;
import com.welmerex.sprite.sdk.javascript.FHJScriptInstance;

/**
 * 多例组件: 脚本每次 new 一个 (WebSocket, ListAdapter ...)
 */
public class FHMultitonComponent extends FHComponent {

	public FHMultitonComponent(FHJScriptInstance scriptInstance) {
		super(scriptInstance);
	}
}
