/*
 * Type 1050 request that turns a list of LocationInfo into a JSON array.
 */
package com.welmerex.mobileark.net.event.more;

import android.content.Context;

import com.welmerex.mobileark.net.event.BaseRequest;
import com.welmerex.mobileark.net.obj.LocationInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 位置上报(1050)。参数：locations[{latitude, longitude, radius, address, time}]。
 */
public class LocationReportEvent extends BaseRequest {

	private ArrayList<LocationInfo> locations;

	public LocationReportEvent(ArrayList<LocationInfo> locations, Context context) {
		super(1050);
		this.locations = locations;
	}

	@Override
	protected void putParams(JSONObject body) throws JSONException {
		JSONArray array = new JSONArray();
		// A null list still sends "locations" as an empty array.
		if (locations != null) {
			for (LocationInfo info : locations) {
				JSONObject item = new JSONObject();
				// One object per location, in list order, with each field copied as it is.
				item.put("latitude", info.latitude);
				item.put("longitude", info.longitude);
				item.put("radius", info.radius);
				item.put("address", info.address);
				item.put("time", info.time);
				array.put(item);
			}
		}
		body.put("locations", array);
	}
}
