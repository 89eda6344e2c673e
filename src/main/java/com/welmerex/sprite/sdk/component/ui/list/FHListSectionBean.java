/*
 * Holds one list item's section key and section text, plus a lazily built header view for that
 * section. On its first call, getSectionDom clones the section DOM found by the section's id and
 * creates its view. The list fills that view through getSectionView, and the view is then sized to
 * the list's layout width and laid out. Its drawing cache is built so a bitmap can be painted
 * later; later calls return the same DOM. refresh rebuilds that bitmap and needs getSectionDom to
 * have built the DOM first.
 */
package com.welmerex.sprite.sdk.component.ui.list;

import android.graphics.Rect;
import android.view.View;

import com.welmerex.sprite.sdk.dom.FHDomObject;
import com.welmerex.sprite.sdk.javascript.JavaScriptObject;
import com.welmerex.sprite.way.util.StringUtil;

public class FHListSectionBean {
    /**
     * getSectionIndex and getSectionDom parse section as an int, so a non-numeric value throws
     * NumberFormatException there.
     */
    private String section = "";
    private String sectionText = "";

    public FHListSectionBean() {
    }

    public FHListSectionBean(String section, String sectionText) {
        this.section = section;
        this.sectionText = sectionText;
    }

    public FHDomObject sectionDom;
    public Rect showRect = new Rect();
    /**
     * showRect is rewritten with the header's last drawn area each time a decoration paints it.
     */
    public boolean isShow = true;

    public FHDomObject getSectionDom(FHUIList listComponentDome) {
        if (sectionDom == null){
            // An empty section id returns null and caches nothing, so the lookup runs again on the
            // next call.
            String sectionId = listComponentDome.getSectionId(Integer.parseInt(section));
            if (StringUtil.isEmpty(sectionId)) {
                return null;
            }
            // Each bean works on its own copy, so filling and sizing it does not touch the
            // looked-up DOM.
            sectionDom = listComponentDome.getSectionDomById(sectionId).sectionDom.clone(true);
            sectionDom.createView(listComponentDome.domObject.pageInstance);
            JavaScriptObject uiComponent = sectionDom.pageInstance.jsEngine.newUIComponent(sectionDom);
            listComponentDome.getSectionView(uiComponent, Integer.parseInt(section));
            float listWidth = listComponentDome.domObject.getCssNode().getLayoutWidth();
            // The width is written in px from the list's layout width; for example, 360.0 becomes
            // 360.0px. This happens before refreshSelf, so the header spans the list.
            sectionDom.setStyle("width", listWidth + "px");
            sectionDom.refreshSelf();
            View sectionView = sectionDom.view.getSysView();
            // The view is measured and laid out directly with the list width and the node's layout
            // height. The cache is then built so getDrawingCache returns a bitmap at that size.
            sectionView.setDrawingCacheEnabled(true);
            sectionView.measure((int) listWidth, (int) sectionDom.getCssNode().getLayoutHeight());
            sectionView.layout(0, 0, (int) listWidth, (int) sectionDom.getCssNode().getLayoutHeight());
            sectionView.buildDrawingCache();
        }
        return sectionDom;
    }

    public void refresh(FHUIList listComponentDome){
        View sectionView = sectionDom.view.getSysView();
        // The old cache is destroyed first so that buildDrawingCache captures the refreshed
        // content.
        sectionView.destroyDrawingCache();
        float listWidth = listComponentDome.domObject.getCssNode().getLayoutWidth();
        sectionDom.refreshSelf();
        sectionView.measure((int) listWidth, (int) sectionDom.getCssNode().getLayoutHeight());
        sectionView.layout(0, 0, (int) listWidth, (int) sectionDom.getCssNode().getLayoutHeight());
        sectionView.buildDrawingCache();
    }

    public String getSection() {
        return section;
    }
    public int getSectionIndex(){
        return Integer.parseInt(section);
    }

    /**
     * null is ignored, so section keeps its previous value and never becomes null.
     */
    public void setSection(String section) {
        if (section != null) {
            this.section = section;
        }
    }

    public String getSectionText() {
        return sectionText;
    }

    public void setSectionText(String sectionText) {
        if (sectionText != null) {
            this.sectionText = sectionText;
        }
    }
}
