package com.baidu.mapapi.search.district;

/** Stand-in for the Baidu map SDK (no renderer or cloud search here): it keeps what the code sets; searches answer with no result. */
public class DistrictSearchOption {
	String cityName;
	String districtName;

	public DistrictSearchOption cityName(String cityName) {
		this.cityName = cityName;
		return this;
	}

	public DistrictSearchOption districtName(String districtName) {
		this.districtName = districtName;
		return this;
	}
}
