/*
 * Script object for a box element. It adds nothing to FHUIComponent and exists so box has a
 * component type of its own.
 */
package com.welmerex.sprite.sdk.component.ui.box;

import com.welmerex.sprite.sdk.component.ui.FHUIComponent;
import com.welmerex.sprite.sdk.dom.FHDomObject;
import com.welmerex.sprite.sdk.javascript.FHJScriptInstance;

/**
 * box 元素的脚本对象
 */
public class FHUIBoxComponent extends FHUIComponent {

	public FHUIBoxComponent(FHJScriptInstance scriptInstance, FHDomObject domObject) {
		super(scriptInstance, domObject);
	}
}
