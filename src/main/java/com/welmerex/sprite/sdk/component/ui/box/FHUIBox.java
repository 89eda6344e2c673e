/*
 * Container element backed by a clipping FrameLayout. It accepts touch events and passes unhandled
 * child events up through its DOM object.
 */
package com.welmerex.sprite.sdk.component.ui.box;

import android.widget.FrameLayout;

import com.welmerex.sprite.sdk.component.ui.FHUIView;
import com.welmerex.sprite.sdk.dom.FHDomObject;
import com.welmerex.sprite.sdk.javascript.JavaScriptObject;
import com.welmerex.sprite.v8.ParamObject;

/**
 * box: a container view (FrameLayout); children are placed by the layout with margins.
 */
public class FHUIBox extends FHUIView {

	public FHUIBox(FHDomObject domObject) {
		super(domObject);
		FrameLayout layout = new FrameLayout(domObject.pageInstance.activity);
		// Children drawn outside the frame's bounds are cut off.
		layout.setClipChildren(true);
		sysView = layout;
	}

	@Override
	protected boolean canHasOnTouchEvent() {
		return true;
	}

	/**
	 * 子节点上未处理的事件: 本节点注册了就由本节点的脚本对象处理, 否则继续交给父节点
	 */
	public Object fire(JavaScriptObject target, String event, ParamObject... param) {
		// The DOM object decides between this node's script object and its parent, as the comment
		// above describes.
		return domObject.fireByTarget(target, event, param);
	}
}
