/*
 * Bus line overlay: setData takes the result's steps as route points for FHOverlayManager, a null
 * result clears them, and getLineColor gives its hex color.
 */
package com.welmerex.sprite.bdmap;

import android.content.Context;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.search.busline.BusLineResult;

/**
 * 地图上的一条公交/地铁线路.
 */
public class FHBusLineOverlay extends FHOverlayManager {

	public FHBusLineOverlay(Context context, BaiduMap baiduMap) {
		super(context, baiduMap);
	}

	public void setData(BusLineResult result) {
		setSteps(result == null ? null : result.getSteps());
	}

	@Override
	protected int getLineColor() {
		return color("#e21e25");
	}
}
