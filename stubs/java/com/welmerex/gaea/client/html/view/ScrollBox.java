// Stand-in for the gaea engine's scroll box view.
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.common.Rectangle;
import com.welmerex.gaea.client.html.model.ViewContext;

public class ScrollBox extends BaseView {

	public Rectangle visibleRect = new Rectangle();

	public ScrollBox(ViewContext context) {
		super(context);
	}
}
