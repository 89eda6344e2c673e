/*
 * Builds a tree of attribute records that mirrors a DOM subtree. copyAttrs walks the DOM object's
 * children in order and creates a record for each, with the child's tag and a new CSS table. It
 * recurses into that child, then links the record under this one with appendChild. Siblings form a
 * doubly linked list reached through firstChild and lastChild, and parent points back up.
 */
package com.welmerex.sprite.sdk.component.ui.list;

import android.content.Context;
import android.graphics.Rect;

import com.welmerex.sprite.sdk.css.FHCssTable;
import com.welmerex.sprite.sdk.dom.FHDomObject;
import com.welmerex.sprite.sdk.unity.Size;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

//FHDomAttrs的链表
public class FHDomAttrs {

    public HashMap<String, String> attributes = new HashMap<String, String>();

    public String tag = "";//节点类型
    /***
     * 选择器
     */
    public String targetStr = "";
    public FHCssTable styles;
    public String section = "";


    public Map<String, List<Integer>> mFuncIdMap = new HashMap<String, List<Integer>>();


    public Rect padding;
    /**
     * 下面是链表结构的成员变量
     */
    public FHDomAttrs parent;
    public FHDomAttrs firstChild;
    public FHDomAttrs lastChild;
    public FHDomAttrs previous;
    public FHDomAttrs next;
    public FHDomAttrs leftDomAttrs;
    public FHDomAttrs rightDomAttrs;
    public FHDomAttrs templateAttrs;
    public Size size;
    public String text;

    public Rect rect;


    public FHDomAttrs(String tag, Context context) {
        this.tag = tag;
        styles = new FHCssTable(context);
    }

    /**
     * Copies only each child's tag and nesting; the other fields of the new records keep their
     * initial values.
     */
    public void copyAttrs(FHDomObject domObject) {

        for (FHDomObject domChild = domObject.getFirstChild(); domChild != null; domChild = domChild.getNext()) {
            FHDomAttrs childAttr = new FHDomAttrs(domChild.getTag(), domObject.pageInstance.activity);
            childAttr.copyAttrs(domChild);
            // Each built child joins this list at the tail through appendChild.
            appendChild(childAttr);
        }
    }


    /**
     * Appends at the tail in constant time. An empty list makes domAttr both first and last;
     * otherwise it is linked after the old lastChild.
     */
    public void appendChild(FHDomAttrs domAttr) {
        if (firstChild == null) {
            firstChild = domAttr;
        } else {
            lastChild.next = domAttr;
            domAttr.previous = lastChild;
        }
        lastChild = domAttr;
        domAttr.parent = this;
    }


}
