/*
 * Biking route overlay: setData flattens the line's steps into points for FHOverlayManager, a null
 * line clears them, and getLineColor gives its hex color.
 */
package com.welmerex.sprite.bdmap;

import android.content.Context;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.search.route.BikingRouteLine;

/**
 * 地图上的一条路线 (Biking).
 */
public class FHBikingRouteOverlay extends FHOverlayManager {

	public FHBikingRouteOverlay(Context context, BaiduMap baiduMap) {
		super(context, baiduMap);
	}

	public void setData(BikingRouteLine line) {
		setSteps(line == null ? null : line.getAllStep());
	}

	@Override
	protected int getLineColor() {
		return color("#ff8c00");
	}
}
