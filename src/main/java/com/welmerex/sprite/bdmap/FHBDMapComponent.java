package com.welmerex.sprite.bdmap;

import com.welmerex.sprite.sdk.component.ui.FHUIComponent;
import com.welmerex.sprite.sdk.dom.FHDomObject;
import com.welmerex.sprite.sdk.javascript.FHJScriptInstance;

/**
 * 脚本一侧的 baidumap 组件 (事件经 on/fire 交给页面脚本).
 */
public class FHBDMapComponent extends FHUIComponent {

	/** 点聚合标注中标题相对图标的位置 */
	public enum LAYOUT_TYPE {
		/** 标题在图标下方 */
		VERTICAL,
		/** 标题在图标右侧 */
		HORIZONTAL
	}

	public FHBDMapComponent(FHJScriptInstance scriptInstance, FHDomObject domObj) {
		super(scriptInstance, domObj);
	}
}
