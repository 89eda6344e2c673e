// Stand-in for the gaea engine's window view: holds the page stack and the views that paint
// outside the engine (web views).
package com.welmerex.gaea.client.core.view;

import com.welmerex.gaea.client.html.view.BaseView;

import java.util.ArrayList;
import java.util.List;

public class WindowView {

	private final PageContainer pageContainer = new PageContainer();
	public final List<BaseView> registeredViews = new ArrayList<BaseView>();

	public PageContainer getPageContainer() {
		return pageContainer;
	}

	public void registerView(BaseView view) {
		if (!registeredViews.contains(view))
			registeredViews.add(view);
	}
}
