/*
 * Script-side component for the right-side row box that passes the script instance and DOM object
 * up to FHUIBoxComponent and adds nothing else.
 */
package com.welmerex.sprite.sdk.component.ui.list;

import com.welmerex.sprite.sdk.component.ui.box.FHUIBoxComponent;
import com.welmerex.sprite.sdk.dom.FHDomObject;
import com.welmerex.sprite.sdk.javascript.FHJScriptInstance;

public class FHUIRightComponent extends FHUIBoxComponent {

    public FHUIRightComponent(FHJScriptInstance fhjScriptInstance, FHDomObject domObj) {
        super(fhjScriptInstance, domObj);
    }

}
