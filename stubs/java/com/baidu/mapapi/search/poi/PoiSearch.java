package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

/** Stand-in for the Baidu map SDK (no renderer or cloud search here): it keeps what the code sets; searches answer with no result. */
public class PoiSearch {
	private OnGetPoiSearchResultListener listener;

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	/** answers on the main thread, later, with no result */
	public boolean searchInCity(PoiCitySearchOption option) {
		// The option is ignored and nothing is queried, where the real SDK searches the city
		// online.
		final OnGetPoiSearchResultListener target = listener;
		if (target == null) {
			return false;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				target.onGetPoiResult(new PoiResult());
			}
		});
		return true;
	}

	public void destroy() {
	}
}
