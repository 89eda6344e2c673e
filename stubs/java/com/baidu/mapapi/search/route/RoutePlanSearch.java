package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

/** Stand-in for the Baidu map SDK (no renderer or cloud search here): it keeps what the code sets; searches answer with no result. */
public class RoutePlanSearch {
	OnGetRoutePlanResultListener listener;

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		this.listener = listener;
	}

	/** each search answers on the main thread, later, with no route */
	private boolean answer(final int type) {
		// The options are ignored and no route is planned, where the real SDK plans one online.
		final OnGetRoutePlanResultListener target = listener;
		if (target == null) {
			return false;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (type == 0) {
					target.onGetWalkingRouteResult(new WalkingRouteResult());
				} else if (type == 1) {
					target.onGetDrivingRouteResult(new DrivingRouteResult());
				} else if (type == 2) {
					target.onGetTransitRouteResult(new TransitRouteResult());
				} else {
					target.onGetBikingRouteResult(new BikingRouteResult());
				}
			}
		});
		return true;
	}

	public boolean walkingSearch(WalkingRoutePlanOption option) {
		return answer(0);
	}

	public boolean drivingSearch(DrivingRoutePlanOption option) {
		return answer(1);
	}

	public boolean transitSearch(TransitRoutePlanOption option) {
		return answer(2);
	}

	public boolean bikingSearch(BikingRoutePlanOption option) {
		return answer(3);
	}
}
