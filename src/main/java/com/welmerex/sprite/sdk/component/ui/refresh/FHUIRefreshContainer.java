/*
 * Base for list-like elements that wrap their content in a PullRefreshView. It remembers the
 * refresh child for the top and the one for the bottom. Once both the refresh view and a child's
 * native view exist, it puts that view into the head or tail, sized by laying the child out at the
 * container's width. Subclasses create refreshView and call setRefresh.
 */
package com.welmerex.sprite.sdk.component.ui.refresh;

import com.welmerex.sprite.sdk.component.ui.box.FHUIBox;
import com.welmerex.sprite.sdk.component.ui.refresh.pull.PullRefreshView;
import com.welmerex.sprite.sdk.dom.FHDomObject;

/**
 * A view with pull to refresh (list, simplelist): its refresh children (type top or bottom)
 * become the head and tail of refreshView, set up by the subclass.
 */
public class FHUIRefreshContainer extends FHUIBox {
	public PullRefreshView refreshView;
	public FHDomObject topRefresh;
	public FHDomObject bottomRefresh;

	public FHUIRefreshContainer(FHDomObject domObject) {
		super(domObject);
	}

	public PullRefreshView getRefreshView() {
		return refreshView;
	}

	/**
	 * refresh 子节点记为头部 (type top) 或尾部 (type bottom); 视图已建好时放入 refreshView
	 */
	public void addRefreshView(FHDomObject dom) {
		// Other children are ignored. The tag match ignores case.
		if (!"refresh".equalsIgnoreCase(dom.getTag())) {
			return;
		}
		// Only type bottom becomes the tail, and every other refresh child becomes the head. A
		// second child of the same kind replaces the first.
		if (FHUIRefresh.convertToRefreshType(dom) == FHUIRefresh.FHRefreshType.bottom) {
			bottomRefresh = dom;
		} else {
			topRefresh = dom;
		}
		// If the native view is not built yet, the node is only recorded, and a later setRefresh
		// call places it.
		if (dom.view instanceof FHUIRefresh) {
			((FHUIRefresh) dom.view).setRefreshContainer(this);
			setRefresh();
		}
	}

	/**
	 * 按 refresh 节点的布局高度放入或更新头部与尾部
	 */
	public void setRefresh() {
		// Does nothing until the subclass has created refreshView.
		if (refreshView == null) {
			return;
		}
		if (topRefresh != null && topRefresh.view instanceof FHUIRefresh && topRefresh.view.getSysView() != null) {
			FHUIRefresh refresh = (FHUIRefresh) topRefresh.view;
			refreshView.setHeadView(refresh.getSysView(), layoutHeight(topRefresh), refresh);
		}
		if (bottomRefresh != null && bottomRefresh.view instanceof FHUIRefresh
				&& bottomRefresh.view.getSysView() != null) {
			FHUIRefresh refresh = (FHUIRefresh) bottomRefresh.view;
			refreshView.setTailView(refresh.getSysView(), layoutHeight(bottomRefresh), refresh);
		}
	}

	private int layoutHeight(FHDomObject dom) {
		// The child is laid out with the container's current width and an unbounded height (NaN),
		// and its frame is updated so its views match the computed height.
		float width = domObject.getCssNode().getLayoutWidth();
		dom.updateLayoutNode();
		dom.getCssNode().calculateLayout(width, Float.NaN);
		dom.updateFrame();
		return (int) dom.getCssNode().getLayoutHeight();
	}

	/**
	 * 内容滚动 distance (px)
	 */
	public void scrollBy(int distance) {
		if (refreshView != null && refreshView.getContentView() != null) {
			// Scrolls only the content view, leaving the head and tail offsets unchanged.
			refreshView.getContentView().scrollBy(0, distance);
		}
	}
}
