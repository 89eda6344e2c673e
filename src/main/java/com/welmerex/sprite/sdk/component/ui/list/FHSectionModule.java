/*
 * Holds a section's DOM object and returns that object's id through getId.
 */
package com.welmerex.sprite.sdk.component.ui.list;

import com.welmerex.sprite.sdk.dom.FHDomObject;

public class FHSectionModule {

    public FHDomObject sectionDom;

    public FHSectionModule(FHDomObject sectionDom) {
        this.sectionDom = sectionDom;
    }

    public String getId() {
        return sectionDom.getId();
    }

}
