package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Baidu map SDK (no renderer or cloud search here): it keeps what the code sets; searches answer with no result. */
public class RouteStep {
	protected List<LatLng> wayPoints = new ArrayList<LatLng>();

	public List<LatLng> getWayPoints() {
		return wayPoints;
	}
}
