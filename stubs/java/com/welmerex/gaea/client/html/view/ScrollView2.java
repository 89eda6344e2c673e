// Stand-in for the gaea engine's page scroll view (the one a drag-refresh header sits in).
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.common.Rectangle;
import com.welmerex.gaea.client.html.model.ViewContext;

public class ScrollView2 extends ScrollContainer {

	public int scrollY;
	public Rectangle viewportSize = new Rectangle();
	public Rectangle contentSize = new Rectangle();

	public ScrollView2(ViewContext context) {
		super(context);
	}
}
