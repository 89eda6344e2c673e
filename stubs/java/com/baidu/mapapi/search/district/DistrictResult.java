package com.baidu.mapapi.search.district;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

/** Stand-in for the Baidu map SDK (no renderer or cloud search here): it keeps what the code sets; searches answer with no result. */
public class DistrictResult extends SearchResult {
	/** null: no boundary */
	public List<List<LatLng>> getPolylines() {
		// The real SDK gives the district's boundary lines here.
		return null;
	}
}
