// Stand-in for the gaea engine's paint options.
package com.welmerex.gaea.client.core.engine;

public class PaintOptions {

	public boolean scrolling;
}
