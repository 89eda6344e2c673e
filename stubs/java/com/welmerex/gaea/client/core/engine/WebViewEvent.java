// Stand-in for the gaea engine's event that places a web view at its bounds.
package com.welmerex.gaea.client.core.engine;

import com.welmerex.gaea.client.common.Rectangle;

public class WebViewEvent {

	public Rectangle bounds = new Rectangle();
	public Object data;
}
