/*
 * Routes events raised on a list cell's view to the list that owns it. fire sends a click to the
 * cell-click listener of whichever adapter is set. It turns touchDown, touchUp and touchCancel
 * into itemTouchDown, itemTouchUp and itemTouchCancel events on the simple list's component. Any
 * other event the DOM object listens for goes to its own component. The row position is read from
 * the view holder stored as the system view's tag, so the adapters must be set before events
 * arrive; with neither set, click and touch events do nothing.
 */
package com.welmerex.sprite.sdk.component.ui.list;

import com.welmerex.sprite.sdk.component.ui.box.FHUIBox;
import com.welmerex.sprite.sdk.component.ui.simplelist.FHSimpleAdapter;
import com.welmerex.sprite.sdk.dom.FHDomObject;
import com.welmerex.sprite.sdk.javascript.JavaScriptObject;
import com.welmerex.sprite.v8.ParamObject;

public class FHUICell extends FHUIBox {
    /**
     * Set through setAdapter; only clicks use it, while touch events rely on simpleAdapter alone.
     */
    private FHAdapter adapter = null;
    private FHSimpleAdapter simpleAdapter = null;

    public FHUICell(FHDomObject domObject) {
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
     * Cell本身不触发click事件
     * </pre>
     * */
    @Override
    public boolean isOnClickEvent() {
        // A click that reaches fire is still handled, but fireOnClickEvent sends it to the adapter
        // listener instead.
        return false;
    }
    /**
     * The two adapter branches are independent rather than else-if, so the listener of each
     * adapter that is set is tried in turn.
     */
    private void fireOnClickEvent(JavaScriptObject target) {
        if (adapter != null) {
            FHAdapter.FHCellClickListener cellClick = this.adapter.getOnCellClickListener();
            if (cellClick != null) {
                Object holderObj = sysView.getTag();
                if (holderObj instanceof FHAdapter.FHCellViewHolder) {
                    FHAdapter.FHCellViewHolder holder = (FHAdapter.FHCellViewHolder) holderObj;
                    int position = holder.getLayoutPosition();
                    if(adapter.list.getHeader() != null){
                        // With a header, the first data cell has layout position 1 and is reported
                        // as 0; without a header it is already 0.
                        position --;
                    }
                    cellClick.onCellClick(target, position);
                }
            }
        }
        //simplelist
        if (simpleAdapter != null) {
            FHSimpleAdapter.FHCellClickListener cellClick = this.simpleAdapter.getOnCellClickListener();
            if (cellClick != null) {
                Object holderObj = sysView.getTag();
                if (holderObj instanceof FHSimpleAdapter.FHCellViewHolder) {
                    FHSimpleAdapter.FHCellViewHolder holder = (FHSimpleAdapter.FHCellViewHolder) holderObj;
                    int position = holder.getLayoutPosition();
                    if(simpleAdapter.list.getHeader() != null){
                        position --;
                    }
                    cellClick.onCellClick(target, position);
                }
            }
        }
    }

    //itemTouchDown itemTouchUp itemTouchCancel
    private void fireItemEvent(JavaScriptObject target, String selfEvent) {
        // Touch events need both the simple adapter and a list component to receive them; the
        // sectioned adapter is ignored here.
        if (simpleAdapter != null && simpleAdapter.list.domObject.component != null) {
            Object holderObj = sysView.getTag();
            if (holderObj instanceof FHSimpleAdapter.FHCellViewHolder) {
                FHSimpleAdapter.FHCellViewHolder holder = (FHSimpleAdapter.FHCellViewHolder) holderObj;
                int position = holder.getLayoutPosition();
                holder.domObject.getCssNode().getLayoutHeight();
                // Height is looked up with the unshifted layout position, because the header
                // adjustment happens only after this lookup.
                float cellheight = simpleAdapter.domArttrsMap.get(position).size.getHeight();
                if(simpleAdapter.list.getHeader() != null){
                    position --;
                }
                // On touch down, the right-side view is prepared before the event fires: the list
                // fills it for the data position, its height is matched to the cell, it is
                // refreshed, and it is attached to the holder's scroll layout.
                if("itemTouchDown".equalsIgnoreCase(selfEvent) && holder.rightDomObject != null){
                    simpleAdapter.list.getRightView(holder.rightDomObject,position);
                    holder.rightDomObject.getStyles().setCssValue("height", cellheight + "px");
                    holder.rightDomObject.refreshSelf();
                    holder.scrollLayout.setRightView(holder.rightDomObject.view.getSysView());
                }
                // The event's only parameter is the header-adjusted position.
                simpleAdapter.list.domObject.component.fireEventByTarget(target, selfEvent, new ParamObject(position));
            }
        }
    }

    /**
     * Event names are compared case-insensitively. Click and touch events return null; other
     * events return the component's result only when the DOM object has a component and is
     * registered for that event.
     */
    public Object fire(JavaScriptObject target, String event, ParamObject... param) {
        if ("click".equalsIgnoreCase(event)) {
            fireOnClickEvent(target);
        } else if("touchDown".equalsIgnoreCase(event)){
            fireItemEvent(target,"itemTouchDown");
        } else if("touchUp".equalsIgnoreCase(event)){
            fireItemEvent(target,"itemTouchUp");
        } else if("touchCancel".equalsIgnoreCase(event)){
            fireItemEvent(target,"itemTouchCancel");
        } else if (this.domObject.component != null && this.domObject.isOnEvent(event)) {
            return this.domObject.component.fireEventByTarget(target, event, param);
        }
        return null;
    }
}
