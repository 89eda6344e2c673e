// Stand-in for the gaea engine's scrolling container view.
package com.welmerex.gaea.client.html.view;

import android.graphics.Rect;

import com.welmerex.gaea.client.common.Rectangle;
import com.welmerex.gaea.client.html.model.ViewContext;

public class ScrollContainer extends BaseView {

	public Rect padding = new Rect();
	public boolean refreshAtTop;
	protected Rectangle visibleRect = new Rectangle();

	public ScrollContainer(ViewContext context) {
		super(context);
	}

	public Rectangle getVisibleRect() {
		return visibleRect;
	}

	public void setRefreshAtTop(boolean top) {
		refreshAtTop = top;
	}
}
