/*
 * Flattens route step way points into one list, draws a polyline plus start and end markers
 * through addToMap, and fits the camera through zoomToSpan. Drawn overlays go into a static id
 * registry shared by all instances, so the static removers need no instance. Call setSteps before
 * addToMap.
 */
package com.welmerex.sprite.bdmap;

import android.content.Context;
import android.graphics.Color;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.RouteStep;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 路线图层: 沿路线各段的点画一条折线, 起点和终点各一个标注.
 * 图层按 id 登记 (所有路线共用), removeFromMap/clearOverlays 从地图上移除.
 */
public abstract class FHOverlayManager implements BaiduMap.OnMarkerClickListener {

	/**
	 * Counter shared by all overlays; every getId call advances it.
	 */
	private static int sId = 0;
	private static final Map<String, List<Overlay>> sOverlayMap = new HashMap<String, List<Overlay>>();

	protected final Context mContext;
	protected final BaiduMap mBaiduMap;
	private String mId;
	private final List<LatLng> mPoints = new ArrayList<LatLng>();
	private final List<Overlay> mOverlayList = new ArrayList<Overlay>();

	public FHOverlayManager(Context context, BaiduMap baiduMap) {
		mContext = context;
		mBaiduMap = baiduMap;
	}

	/** 新的图层 id ("route0", "route1" ...) */
	public String getId() {
		// Each call yields a different id, so store the result, because calling again never
		// returns the same one.
		return "route" + sId++;
	}

	public void setId(String id) {
		mId = id;
	}

	/** 线的颜色 */
	protected abstract int getLineColor();

	/** 路线各段的点 */
	protected void setSteps(List<? extends RouteStep> steps) {
		// Earlier points are always dropped, and steps without way points are skipped.
		mPoints.clear();
		if (steps != null) {
			for (RouteStep step : steps) {
				if (step.getWayPoints() != null) {
					mPoints.addAll(step.getWayPoints());
				}
			}
		}
	}

	public void addToMap(String id) {
		// Removes whatever is registered under id, even overlays another instance added.
		removeFromMap(id);
		mOverlayList.clear();
		// A polyline needs at least two points; a single point still gets markers.
		if (mPoints.size() >= 2) {
			mOverlayList.add(mBaiduMap.addOverlay(new PolylineOptions().points(mPoints).width(10).color(getLineColor())));
		}
		if (mPoints.size() >= 1) {
			mOverlayList.add(mBaiduMap.addOverlay(new MarkerOptions().position(mPoints.get(0))
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.fh_ic_marker))));
			// With one point, both markers sit on the same position.
			mOverlayList.add(mBaiduMap.addOverlay(new MarkerOptions().position(mPoints.get(mPoints.size() - 1))
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.fh_ic_marker))));
		}
		// A copy is stored so that clearing mOverlayList on the next addToMap does not empty this
		// registry entry.
		sOverlayMap.put(id, new ArrayList<Overlay>(mOverlayList));
	}

	/** 把地图移到路线的范围 */
	public void zoomToSpan() {
		if (mPoints.isEmpty()) {
			return;
		}
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for (LatLng point : mPoints) {
			builder.include(point);
		}
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
	}

	/** 点中本路线的标注时返回 true */
	@Override
	public boolean onMarkerClick(Marker marker) {
		// Compares against every overlay this instance last added, including the polyline.
		return mOverlayList.contains(marker);
	}

	public static void removeFromMap(String id) {
		List<Overlay> overlays = sOverlayMap.remove(id);
		if (overlays != null) {
			for (Overlay overlay : overlays) {
				overlay.remove();
			}
		}
	}

	public static void clearOverlays() {
		for (List<Overlay> overlays : sOverlayMap.values()) {
			for (Overlay overlay : overlays) {
				overlay.remove();
			}
		}
		sOverlayMap.clear();
	}

	static int color(String hex) {
		return Color.parseColor(hex);
	}
}
