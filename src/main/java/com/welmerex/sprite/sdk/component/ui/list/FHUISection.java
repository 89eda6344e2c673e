/*
 * Box view for a list section that turns clicks into a call on the adapter's cell click listener,
 * passing the clicked row position. fire sends "click", in any letter case, to that path and sends
 * other event types to this box's DOM component only when it listens for them.
 */
package com.welmerex.sprite.sdk.component.ui.list;

import com.welmerex.sprite.sdk.component.ui.box.FHUIBox;
import com.welmerex.sprite.sdk.dom.FHDomObject;
import com.welmerex.sprite.sdk.javascript.JavaScriptObject;
import com.welmerex.sprite.v8.ParamObject;

public class FHUISection extends FHUIBox {

    private FHAdapter adapter = null;

    public FHUISection(FHDomObject domObj) {
        super(domObj);
    }

    public void setAdapter(FHAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean isOnClickEvent() {
        return false;
    }

    private void fireOnClickEvent(JavaScriptObject target) {
        if (this.adapter != null) {
            // Nothing happens unless an adapter was set, it has a click listener, and the view's
            // tag is an FHAdapter view holder.
            FHAdapter.FHCellClickListener cellClickListener = this.adapter.getOnCellClickListener();
            if (cellClickListener != null) {
                Object obj = this.sysView.getTag();
                if (obj instanceof FHAdapter.FHCellViewHolder) {
                    FHAdapter.FHCellViewHolder viewHolder = (FHAdapter.FHCellViewHolder) obj;
                    int pos = viewHolder.getLayoutPosition();
                    // With a header the layout position drops by one, so layout position 1 becomes
                    // 0.
                    if (this.adapter.list.getHeader() != null ) {
                        pos--;
                    }
                    cellClickListener.onCellClick(target, pos);
                }
            }
        }
    }

    public Object fire(JavaScriptObject target, String type, ParamObject... in) {
        Object result = null;
        if ("click".equalsIgnoreCase(type)) {
            this.fireOnClickEvent(target);
        } else {
            FHDomObject dom = this.domObject;
            if (dom.component != null) {
                if (dom.isOnEvent(type)) {
                    result = dom.component.fireEventByTarget(target, type, in);
                }
            }
        }
        return result;
    }
}
