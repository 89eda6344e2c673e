// Stand-in for the gaea engine's web view manager (view manager 0): the current page and the web
// views registered with it.
package com.welmerex.gaea.client.core.view;

import com.welmerex.gaea.client.core.engine.WindowManager;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.HtmlWindow;
import com.welmerex.gaea.client.html.view.BaseView;

public class WebViewManager {

	public HtmlPage currentPage;

	/** The document shown: the current page (its getConfig().appId is the page's app). */
	public HtmlPage getDocument() {
		return getPage();
	}

	public PageView getPageView() {
		HtmlPage page = getPage();
		return page == null ? null : page.getPageView();
	}

	/** The window shown in the current page's view, null without one. */
	public HtmlWindow getCurrentWindow() {
		PageView view = getPageView();
		return view == null ? null : view.getCurrentWindow();
	}

	public HtmlPage getPage() {
		if (currentPage != null)
			return currentPage;
		return WindowManager.getInstance().getWindow(0).getPageContainer().getCurrentPage();
	}

	/** The web view showing the current page, null without a page. */
	public WebView getCurrentView() {
		HtmlPage page = getPage();
		return page == null ? null : new WebView(page);
	}

	public void unregister(BaseView view) {
		WindowManager.getInstance().getWindow(0).registeredViews.remove(view);
	}
}
