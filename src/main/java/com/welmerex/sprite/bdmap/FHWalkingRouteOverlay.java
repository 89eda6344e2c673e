/*
 * Walking route overlay: setData flattens the line's steps into points for FHOverlayManager, a
 * null line clears them, and getLineColor gives its hex color.
 */
package com.welmerex.sprite.bdmap;

import android.content.Context;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.search.route.WalkingRouteLine;

/**
 * 地图上的一条路线 (Walking).
 */
public class FHWalkingRouteOverlay extends FHOverlayManager {

	public FHWalkingRouteOverlay(Context context, BaiduMap baiduMap) {
		super(context, baiduMap);
	}

	public void setData(WalkingRouteLine line) {
		setSteps(line == null ? null : line.getAllStep());
	}

	@Override
	protected int getLineColor() {
		return color("#3a8ee6");
	}
}
