/*
 * Converts coordinates among WGS84, GCJ-02 and BD-09 latitude/longitude, always routing BD-09
 * through GCJ-02. The GCJ-02 shift applies only inside a latitude/longitude box and is inverted by
 * a fixed iteration over the forward shift. All methods are static and stateless.
 */
package com.welmerex.sprite.bdmap;

import com.baidu.mapapi.model.LatLng;

/**
 * 坐标系转换: wgs84 (GPS), gcj02 (国测局), bd09ll (百度经纬度).
 */
public class FHBDMapUtil {

	/**
	 * Equals π·3000/180, about 52.36, and scales the angles of the small BD-09 radius and angle
	 * perturbations.
	 */
	private static final double X_PI = Math.PI * 3000.0 / 180.0;
	/** 克拉索夫斯基椭球长半轴与偏心率平方 */
	private static final double A = 6378245.0;
	private static final double EE = 0.00669342162296594323;

	/** gcj02 或 wgs84 坐标转为百度坐标; 其他类型原样返回 */
	public static LatLng convertToBd09ll(LatLng latLng, String coorType) {
		// Type names match case-insensitively, so "WGS84" and "wgs84" behave the same.
		if ("gcj02".equalsIgnoreCase(coorType)) {
			return gcj02ToBd09ll(latLng);
		} else if ("wgs84".equalsIgnoreCase(coorType)) {
			return gcj02ToBd09ll(wgs84ToGcj02(latLng));
		}
		// Any other type, including null, returns the same object unconverted.
		return latLng;
	}

	/** 百度坐标转为 coorType 坐标系 (gcj02/wgs84), 其他类型原样返回 */
	public static LatLng fromBD09ll(double latitude, double longitude, String coorType) {
		LatLng latLng = new LatLng(latitude, longitude);
		if ("gcj02".equalsIgnoreCase(coorType)) {
			return bd09llToGcj02(latLng);
		} else if ("wgs84".equalsIgnoreCase(coorType)) {
			return bd09llToWgs84(latLng);
		}
		return latLng;
	}

	public static LatLng bd09llToGcj02(LatLng bd) {
		// The offsets are removed first because gcj02ToBd09ll adds them last, so the steps are
		// undone in reverse order.
		double x = bd.longitude - 0.0065;
		double y = bd.latitude - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
		// y held the latitude, so z·sin(theta) is the latitude and z·cos(theta) the longitude,
		// matching LatLng(latitude, longitude).
		return new LatLng(z * Math.sin(theta), z * Math.cos(theta));
	}

	public static LatLng bd09llToWgs84(LatLng bd) {
		return gcj02ToWgs84(bd09llToGcj02(bd));
	}

	static LatLng gcj02ToBd09ll(LatLng gcj) {
		double x = gcj.longitude;
		double y = gcj.latitude;
		double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * X_PI);
		double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * X_PI);
		return new LatLng(z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065);
	}

	static LatLng wgs84ToGcj02(LatLng wgs) {
		// Outside the box the point is returned as is; for example, longitude 139.0 exceeds
		// 137.8347, so no shift is applied.
		if (outOfChina(wgs.latitude, wgs.longitude)) {
			return wgs;
		}
		double dLat = transformLat(wgs.longitude - 105.0, wgs.latitude - 35.0);
		double dLng = transformLng(wgs.longitude - 105.0, wgs.latitude - 35.0);
		double radLat = wgs.latitude / 180.0 * Math.PI;
		double magic = Math.sin(radLat);
		magic = 1 - EE * magic * magic;
		double sqrtMagic = Math.sqrt(magic);
		// The transform output becomes degrees by dividing by the meridian radius of curvature
		// (latitude) or the parallel radius (longitude), times π/180.
		dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
		dLng = (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
		return new LatLng(wgs.latitude + dLat, wgs.longitude + dLng);
	}

	/** wgs84ToGcj02 的逆: 迭代逼近 */
	static LatLng gcj02ToWgs84(LatLng gcj) {
		if (outOfChina(gcj.latitude, gcj.longitude)) {
			return gcj;
		}
		double lat = gcj.latitude;
		double lng = gcj.longitude;
		// Each pass maps the current guess forward and subtracts its error against the GCJ-02
		// target; five passes are fixed, with no convergence check.
		for (int i = 0; i < 5; i++) {
			LatLng shifted = wgs84ToGcj02(new LatLng(lat, lng));
			lat -= shifted.latitude - gcj.latitude;
			lng -= shifted.longitude - gcj.longitude;
		}
		return new LatLng(lat, lng);
	}

	private static boolean outOfChina(double lat, double lng) {
		return lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271;
	}

	private static double transformLat(double x, double y) {
		double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
		ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
		return ret;
	}

	private static double transformLng(double x, double y) {
		double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
		ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
		return ret;
	}
}
