package com.baidu.mapapi.map;

/** Stand-in for the Baidu map SDK (no renderer or cloud search here): it keeps what the code sets; searches answer with no result. */
public class UiSettings {
	boolean allGestures = true, zoomGestures = true, scrollGestures = true, rotateGestures = true,
			overlookingGestures = true, compass = true;

	public void setAllGesturesEnabled(boolean enabled) {
		allGestures = zoomGestures = scrollGestures = rotateGestures = overlookingGestures = enabled;
	}

	public void setZoomGesturesEnabled(boolean enabled) {
		zoomGestures = enabled;
	}

	public void setScrollGesturesEnabled(boolean enabled) {
		scrollGestures = enabled;
	}

	public void setRotateGesturesEnabled(boolean enabled) {
		rotateGestures = enabled;
	}

	public void setOverlookingGesturesEnabled(boolean enabled) {
		overlookingGestures = enabled;
	}

	public void setCompassEnabled(boolean enabled) {
		compass = enabled;
	}
}
