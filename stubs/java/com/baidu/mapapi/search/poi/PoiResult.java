package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

/** Stand-in for the Baidu map SDK (no renderer or cloud search here): it keeps what the code sets; searches answer with no result. */
public class PoiResult extends SearchResult {
	/** null: no result */
	public List<PoiInfo> getAllPoi() {
		// The real SDK lists the POIs it found here.
		return null;
	}
}
