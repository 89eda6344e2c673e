package com.baidu.mapapi.search.busline;

import android.os.Handler;
import android.os.Looper;

/** Stand-in for the Baidu map SDK (no renderer or cloud search here): it keeps what the code sets; searches answer with no result. */
public class BusLineSearch {
	private OnGetBusLineSearchResultListener listener;

	public static BusLineSearch newInstance() {
		return new BusLineSearch();
	}

	public void setOnGetBusLineSearchResultListener(OnGetBusLineSearchResultListener listener) {
		this.listener = listener;
	}

	/** answers on the main thread, later, with no result */
	public boolean searchBusLine(BusLineSearchOption option) {
		// The option is ignored and nothing is queried, where the real SDK looks the line up
		// online.
		final OnGetBusLineSearchResultListener target = listener;
		if (target == null) {
			return false;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				target.onGetBusLineResult(new BusLineResult());
			}
		});
		return true;
	}

	public void destroy() {
	}
}
