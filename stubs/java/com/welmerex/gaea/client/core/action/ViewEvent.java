// Stand-in for the gaea engine's repaint event of a page.
package com.welmerex.gaea.client.core.action;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.BaseView;

public class ViewEvent {

	public BaseView target;
	public HtmlPage page;
	public boolean animationFrame;
}
