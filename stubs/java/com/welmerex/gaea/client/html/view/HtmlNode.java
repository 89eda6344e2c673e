// Stand-in for the gaea engine's laid-out node.
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.common.HtmlRect;

public class HtmlNode {

	public HtmlRect rect = new HtmlRect();
}
