// Stand-in for the gaea engine's list page view.
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.model.ViewContext;

public class ListPage extends BaseView {

	public boolean containsWebView;
	public boolean refreshFinished;

	public ListPage(ViewContext context) {
		super(context);
	}
}
