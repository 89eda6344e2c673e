package com.baidu.mapapi.search.district;

import android.os.Handler;
import android.os.Looper;

/** Stand-in for the Baidu map SDK (no renderer or cloud search here): it keeps what the code sets; searches answer with no result. */
public class DistrictSearch {
	OnGetDistricSearchResultListener listener;

	public static DistrictSearch newInstance() {
		return new DistrictSearch();
	}

	public void setOnDistrictSearchListener(OnGetDistricSearchResultListener listener) {
		this.listener = listener;
	}

	/** answers on the main thread, later, with no result */
	public boolean searchDistrict(DistrictSearchOption option) {
		// The option is ignored and nothing is queried, where the real SDK fetches the district
		// online.
		final OnGetDistricSearchResultListener target = listener;
		if (target == null) {
			return false;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				target.onGetDistrictResult(new DistrictResult());
			}
		});
		return true;
	}
}
