/*
 * A script component that, when created, reads the device's last known position, converts it to
 * Baidu coordinates and keeps it in static fields that map code reads through the getters. The
 * values stay 0 until a position is found, and each new instance may overwrite them.
 */
package com.welmerex.sprite.bdloc;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.baidu.mapapi.model.LatLng;
import com.welmerex.sprite.bdmap.FHBDMapUtil;
import com.welmerex.sprite.sdk.component.singleton.FHSingletonComponent;
import com.welmerex.sprite.sdk.javascript.FHJScriptInstance;
import com.welmerex.sprite.sdk.utils.FHLog;

/**
 * 脚本组件 BaiduLocation: 记下设备最后一次定位 (百度坐标), 地图的"我的位置"用它.
 */
public class FHBDLocationComponent extends FHSingletonComponent {

	/**
	 * Static, so all instances share them; both are 0 until a position has been read.
	 */
	private static double currentLatitude;
	private static double currentLongitude;

	public FHBDLocationComponent(FHJScriptInstance scriptInstance) {
		super(scriptInstance);
		updateLastLocation(scriptInstance.context);
	}

	public static double getCurrentLatitude() {
		return currentLatitude;
	}

	public static double getCurrentLongitude() {
		return currentLongitude;
	}

	/** 取 GPS / 网络最后一次定位 (wgs84), 转为百度坐标 */
	private static void updateLastLocation(Context context) {
		if (context == null) {
			return;
		}
		try {
			LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			// GPS is tried first and the network provider second; when neither has a position, the
			// stored values stay unchanged.
			Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location == null) {
				location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			if (location != null) {
				// Android positions are WGS84, so they are converted to bd09ll before the map uses
				// them.
				LatLng bd = FHBDMapUtil.convertToBd09ll(new LatLng(location.getLatitude(), location.getLongitude()),
						"wgs84");
				currentLatitude = bd.latitude;
				currentLongitude = bd.longitude;
			}
		} catch (SecurityException e) {
			// Without location permission the lookup throws SecurityException, which is only
			// logged.
			FHLog.d("no location permission: " + e.getMessage());
		}
	}
}
