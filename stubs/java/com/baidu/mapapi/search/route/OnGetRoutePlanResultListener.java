package com.baidu.mapapi.search.route;

/** Stand-in for the Baidu map SDK (no renderer or cloud search here): it keeps what the code sets; searches answer with no result. */
public interface OnGetRoutePlanResultListener {
	void onGetWalkingRouteResult(WalkingRouteResult result);

	void onGetTransitRouteResult(TransitRouteResult result);

	void onGetMassTransitRouteResult(MassTransitRouteResult result);

	void onGetDrivingRouteResult(DrivingRouteResult result);

	void onGetIndoorRouteResult(IndoorRouteResult result);

	void onGetBikingRouteResult(BikingRouteResult result);
}
