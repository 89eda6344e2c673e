/*
 * Component for a list cell that adds nothing to the box component; it only forwards the script
 * instance and DOM object to that constructor.
 */
package com.welmerex.sprite.sdk.component.ui.list;

import com.welmerex.sprite.sdk.component.ui.box.FHUIBoxComponent;
import com.welmerex.sprite.sdk.dom.FHDomObject;
import com.welmerex.sprite.sdk.javascript.FHJScriptInstance;

public class FHUICellComponent extends FHUIBoxComponent {

    /**
     * 构造函数
     * @param scriptInstance JS实例
     * @param view Sprite-view提供的Component的对象.
     */
    public FHUICellComponent(FHJScriptInstance scriptInstance, FHDomObject view) {
        super(scriptInstance, view);
    }
}
