package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Baidu map SDK (no renderer or cloud search here): it keeps what the code sets; searches answer with no result. */
public class WalkingRouteResult extends SearchResult {
	public List<WalkingRouteLine> getRouteLines() {
		// Always empty, here; the real SDK gives the planned routes.
		return new ArrayList<WalkingRouteLine>();
	}
}
