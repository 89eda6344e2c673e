/*
 * Turns clicks on the left-side view of a list cell into a leftItemClick event on the list's
 * component. For the sectioned adapter, the header-adjusted layout position is converted into a
 * row within its section plus the section index, and both are passed. For the simple adapter, only
 * the adjusted position is passed. Other events the DOM object listens for go to its own
 * component.
 */
package com.welmerex.sprite.sdk.component.ui.list;

import com.welmerex.sprite.sdk.component.ui.box.FHUIBox;
import com.welmerex.sprite.sdk.component.ui.simplelist.FHSimpleAdapter;
import com.welmerex.sprite.sdk.dom.FHDomObject;
import com.welmerex.sprite.sdk.javascript.JavaScriptObject;
import com.welmerex.sprite.v8.ParamObject;

public class FHUILeft extends FHUIBox {
    private FHAdapter adapter = null;
    private FHSimpleAdapter simpleAdapter = null;

    public FHUILeft(FHDomObject domObject) {
        super(domObject);
    }

    public void setAdapter(FHAdapter adapter) {
        this.adapter = adapter;
    }
    public void setSimpleAdapter(FHSimpleAdapter adapter) {
        this.simpleAdapter = adapter;
    }

    /**
     * <pre>!!!
     * 本身不触发click事件，点击时向列表派发 leftItemClick 事件
     * </pre>
     * */
    @Override
    public boolean isOnClickEvent() {
        return false;
    }
    private void fireOnClickEvent(JavaScriptObject target) {
        // The adapters are checked with else-if, so when both are set only the sectioned adapter
        // is used.
        if (adapter != null) {
            Object holderObj = sysView.getTag();
            if (holderObj instanceof FHAdapter.FHCellViewHolder) {
                FHAdapter.FHCellViewHolder holder = (FHAdapter.FHCellViewHolder) holderObj;
                int position = holder.getLayoutPosition();
                if(adapter.list.getHeader() != null){
                    position --;
                }

                if (adapter.list.domObject.component != null) {
                    // The adapter derives row and section from the flat data position, and they
                    // are passed in that order: row first, then section.
                    int row = adapter.getItemSectionPosition(position);
                    int section = adapter.getItemSectionByPosition(position);
                    adapter.list.domObject.component.fireEventByTarget(target, "leftItemClick", new ParamObject(row), new ParamObject(section));
                }
            }
        }else if(simpleAdapter != null){
            Object holderObj = sysView.getTag();
            if (holderObj instanceof FHSimpleAdapter.FHCellViewHolder) {
                FHSimpleAdapter.FHCellViewHolder holder = (FHSimpleAdapter.FHCellViewHolder) holderObj;
                int position = holder.getLayoutPosition();
                if(simpleAdapter.list.getHeader() != null){
                    position --;
                }
                if (simpleAdapter.list.domObject.component != null) {
                    simpleAdapter.list.domObject.component.fireEventByTarget(target, "leftItemClick", new ParamObject(position));
                }
            }
        }
    }

    /**
     * Only click is redirected. Null is returned for a click and for any event the DOM object is
     * not registered for.
     */
    public Object fire(JavaScriptObject target, String event, ParamObject... param) {
        if ("click".equalsIgnoreCase(event)) {
            fireOnClickEvent(target);
        } else if (this.domObject.component != null && this.domObject.isOnEvent(event)) {
            return this.domObject.component.fireEventByTarget(target, event, param);
        }
        return null;
    }
}
