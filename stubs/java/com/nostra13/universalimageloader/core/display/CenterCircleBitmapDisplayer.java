package com.nostra13.universalimageloader.core.display;

/**
 * Stand-in for the displayer of the app's modified image loader (not served): the picture as a
 * circle cut from its centre, which the served loader's CircleBitmapDisplayer draws.
 */
public class CenterCircleBitmapDisplayer extends CircleBitmapDisplayer {

	public CenterCircleBitmapDisplayer() {
		super();
	}
}
