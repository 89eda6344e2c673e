package com.baidu.mapapi.search.busline;

/** Stand-in for the Baidu map SDK (no renderer or cloud search here): it keeps what the code sets; searches answer with no result. */
public interface OnGetBusLineSearchResultListener {
	void onGetBusLineResult(BusLineResult result);
}
