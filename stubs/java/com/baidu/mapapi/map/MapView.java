package com.baidu.mapapi.map;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

/** Stand-in for the Baidu map SDK (no renderer or cloud search here): it keeps what the code sets; searches answer with no result. */
public final class MapView extends FrameLayout {
	private final BaiduMap map = new BaiduMap();
	boolean scaleControl = true;
	boolean zoomControls = true;

	public MapView(Context context) {
		super(context);
		BitmapDescriptorFactory.context = context.getApplicationContext();
	}

	/**
	 * These lifecycle calls do nothing here; the Baidu MapView passes them on to its map engine.
	 */
	public void onCreate(Context context, Bundle savedInstanceState) {
	}

	public BaiduMap getMap() {
		return map;
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void onDestroy() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void showScaleControl(boolean show) {
		scaleControl = show;
	}

	public void showZoomControls(boolean show) {
		zoomControls = show;
	}
}
