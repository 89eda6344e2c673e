/*
 * Holds a cell's DOM object and returns that object's id through getId.
 */
package com.welmerex.sprite.sdk.component.ui.list;

import com.welmerex.sprite.sdk.dom.FHDomObject;

public class FHCellModule {

    public FHDomObject cellDom;

    public FHCellModule(FHDomObject cellDom) {
        this.cellDom = cellDom;
    }

    public String getId() {
        return cellDom.getId();
    }
}
