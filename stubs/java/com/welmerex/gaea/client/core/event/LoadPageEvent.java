// Stand-in for the gaea engine's event that loads (or reloads) a page.
package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.html.HtmlPage;

public class LoadPageEvent {

	public HtmlPage page;
	public boolean reload;
}
