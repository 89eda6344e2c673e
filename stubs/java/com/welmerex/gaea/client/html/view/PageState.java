// Stand-in for the gaea engine's slide animation state of a page's nodes.
package com.welmerex.gaea.client.html.view;

import android.graphics.Point;

import com.welmerex.gaea.client.html.HtmlPage;

import java.util.ArrayList;
import java.util.List;

public class PageState {

	public int animationStep;
	public int nodeCount;
	public List<HtmlNode> nodes = new ArrayList<HtmlNode>();
	public int[] offsetX = new int[0];
	public int[] offsetY = new int[0];
	public boolean animating;
	public boolean moving;
	public boolean expanded;
	public Point targetPosition = new Point();
	public HtmlPage page;

	public HtmlPage getAppContext() {
		return page;
	}

	public void moveTo(int x, int y) {
	}
}
