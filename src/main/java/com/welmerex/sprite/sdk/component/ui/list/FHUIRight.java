/*
 * Right-side box of a list row that turns clicks into "rightItemClick" events on the owning list's
 * component. It holds an FHAdapter or an FHSimpleAdapter set from outside, and the click handler
 * checks the FHAdapter first. fire sends "click", in any letter case, to that handler, and sends
 * other event types to this box's own DOM component only when it listens for them.
 */
package com.welmerex.sprite.sdk.component.ui.list;

import com.welmerex.sprite.sdk.component.ui.box.FHUIBox;
import com.welmerex.sprite.sdk.component.ui.simplelist.FHSimpleAdapter;
import com.welmerex.sprite.sdk.dom.FHDomObject;
import com.welmerex.sprite.sdk.javascript.JavaScriptObject;
import com.welmerex.sprite.v8.ParamObject;

public class FHUIRight extends FHUIBox {

	private FHAdapter adapter = null;
	private FHSimpleAdapter simpleAdapter = null;

	public FHUIRight(FHDomObject domObj) {
		super(domObj);
	}

	public void setAdapter(FHAdapter adapter) {
		this.adapter = adapter;
	}

	public void setSimpleAdapter(FHSimpleAdapter adapter) {
		this.simpleAdapter = adapter;
	}

	@Override
	public boolean isOnClickEvent() {
		return false;
	}

	private void fireOnClickEvent(JavaScriptObject target) {
		if (adapter != null) {
			// The row is found through the view holder stored as the view's tag; with a header the
			// layout position drops by one, so layout position 3 becomes item 2.
			Object obj = this.sysView.getTag();
			if (obj instanceof FHAdapter.FHCellViewHolder) {
				FHAdapter.FHCellViewHolder viewHolder = (FHAdapter.FHCellViewHolder) obj;
				int pos = viewHolder.getLayoutPosition();
				if (this.adapter.list.getHeader() != null) {
					pos--;
				}
				FHDomObject dom = this.adapter.list.domObject;
				if (dom.component != null) {
					// Two parameters go out: the position within its section and the section
					// index, both derived from pos by the adapter.
					dom.component.fireEventByTarget(target, "rightItemClick", new ParamObject(this.adapter.getItemSectionPosition(pos)),new ParamObject(this.adapter.getItemSectionByPosition(pos)));
				}
			}
		} else if (simpleAdapter != null) {
			Object obj = this.sysView.getTag();
			if (obj instanceof FHSimpleAdapter.FHCellViewHolder) {
				FHSimpleAdapter.FHCellViewHolder viewHolder = (FHSimpleAdapter.FHCellViewHolder) obj;
				int pos = viewHolder.getLayoutPosition();
				if (this.simpleAdapter.list.getHeader() != null) {
					pos--;
				}
				FHDomObject dom = this.simpleAdapter.list.domObject;
				if (dom.component != null) {
					// The simple adapter has no sections, so only the header-adjusted flat
					// position is sent.
					dom.component.fireEventByTarget(target, "rightItemClick", new ParamObject(pos));
				}
			}
		}
	}

	/**
	 * Returns null for clicks and for event types this box's DOM object does not listen for.
	 */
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
