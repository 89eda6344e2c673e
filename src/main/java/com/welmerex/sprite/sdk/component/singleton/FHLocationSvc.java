/*
 * Background service that gets one location fix and reports it. onStartCommand reads the mode and
 * timeout. onStart then schedules a timeout runnable and registers this listener with the GPS or
 * network provider that the mode selects. The first onLocationChanged sets isSuccess, broadcasts
 * the Location in a "locationAction" intent, removes updates and stops the service. If no suitable
 * provider is enabled, or the timeout passes with no fix, failCallBack sends code -1 straight to
 * the component's script callback and stops the service.
 */
package com.welmerex.sprite.sdk.component.singleton;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import com.welmerex.sprite.sdk.common.FHLocationType;
import com.welmerex.sprite.sdk.utils.FHEnumUtil;
import com.welmerex.sprite.sdk.utils.FHJsonUtil;
import com.welmerex.sprite.sdk.utils.FHLog;
import com.welmerex.sprite.v8.ParamObject;

import org.json.JSONObject;

/**
 * 获取积极定位信息的服务， 用同步方法获取位置信息后，调用stopSelf()释放自身
 * 
 */
public class FHLocationSvc extends Service implements LocationListener {
	private static final String TAG = "FHLocationSvc";

	/**
	 * failureOper reads this flag. Once a fix has arrived, the timeout no longer reports a
	 * failure.
	 */
	public boolean isSuccess;
	private LocationManager locationManager;
	/**
	 * The Handler is created together with the service. The delayed failureOper therefore runs on
	 * the service's looper, not on the short-lived thread that posts it.
	 */
	private final Handler mHandler = new Handler();

	private FHLocationType mLocationType;

	private String mode;
	private int timeOut;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * This runs before onStart, because the default Service.onStartCommand calls onStart. That
	 * order sets mode, timeOut and mLocationType first. Extras present without "timeOut" give 0,
	 * which takes the 180000 ms path in onStart.
	 */
	public int onStartCommand(Intent intent, int flags, int startId) {
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			mode = bundle.getString("mode");
			timeOut = bundle.getInt("timeOut");
		} else {
			mode = "gps";
			timeOut = 60;
		}
		// An unrecognised mode string falls back to the FHLocationType.gps value passed here.
		mLocationType = FHEnumUtil.convertToLocationType(mode,
				FHLocationType.gps);
		return super.onStartCommand(intent, flags, startId);
	}

	public void onCreate() {
		// onCreate runs before the first onStartCommand, so locationManager is ready when onStart
		// picks a provider.
		this.locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	}

	@Override
	public void onStart(Intent intent, int startId) {

		FHLog.d("FHLocationSvc", "Start Get the current position \n");
		new Thread() {

			@Override
			public void run() {
				// timeOut is in seconds. A value of 60 posts the failure after 60000 ms, and 0 or
				// a negative value uses 180000 ms (three minutes).
				if (timeOut <= 0) {
					// 未指定超时时间，使用默认值
					mHandler.postDelayed(failureOper, 180000);
				} else {
					mHandler.postDelayed(failureOper, timeOut * 1000);
				}
			}
		}.start();

		// A provider is used only if it exists and is enabled. The "First" modes try the other
		// provider second. If neither fits, the failure is reported at once. A minimum time and
		// distance of 0 ask for updates as often as possible, but only the first update is used.
		switch (mLocationType) {
		case gps:
			if (locationManager.getProvider(LocationManager.GPS_PROVIDER) != null
					&& isGPSProviderEnabled()) {
				locationManager.requestLocationUpdates(
						LocationManager.GPS_PROVIDER, 0, 0, this);
			} else {
				failCallBack();
			}
			break;
		case gpsFirst:
			if (locationManager.getProvider(LocationManager.GPS_PROVIDER) != null
					&& isGPSProviderEnabled()) {
				locationManager.requestLocationUpdates(
						LocationManager.GPS_PROVIDER, 0, 0, this);
			} else if (locationManager
					.getProvider(LocationManager.NETWORK_PROVIDER) != null
					&& isNetworkProviderEnabled()) {
				locationManager.requestLocationUpdates(
						LocationManager.NETWORK_PROVIDER, 0, 0, this);
			} else {
				failCallBack();
			}
			break;
		case network:
			if (locationManager
					.getProvider(LocationManager.NETWORK_PROVIDER) != null
					&& isNetworkProviderEnabled()) {
				locationManager.requestLocationUpdates(
						LocationManager.NETWORK_PROVIDER, 0, 0, this);
			} else {
				failCallBack();
			}
			break;
		case networkFirst:
			if (locationManager
					.getProvider(LocationManager.NETWORK_PROVIDER) != null
					&& isNetworkProviderEnabled()) {
				locationManager.requestLocationUpdates(
						LocationManager.NETWORK_PROVIDER, 0, 0, this);
			} else if (locationManager
					.getProvider(LocationManager.GPS_PROVIDER) != null
					&& isGPSProviderEnabled()) {
				locationManager.requestLocationUpdates(
						LocationManager.GPS_PROVIDER, 0, 0, this);
			} else {
				failCallBack();
			}
			break;
		// No provider is requested here, so only the timeout can end the request.
		default:
			break;
		}

	}

	private boolean isNetworkProviderEnabled() {
		return locationManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	private boolean isGPSProviderEnabled() {
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public boolean stopService(Intent name) {
		return super.stopService(name);
	}

	/**
	 * The first fix ends the request. The Location travels as a parcelable extra to
	 * FHLocationComponent's receiver.
	 */
	public void onLocationChanged(Location location) {
		FHLog.d(TAG, "Get the current position \n" + location);
		this.isSuccess = true;

		Intent intent = new Intent();
		intent.setAction("locationAction");
		Bundle bundle = new Bundle();
		bundle.putParcelable("location", location);
		intent.putExtras(bundle);
		sendBroadcast(intent);

		// Removing updates before stopSelf keeps further fixes from reaching the stopped service.
		locationManager.removeUpdates(this);
		stopSelf();
	}

	public void onProviderDisabled(String provider) {
	}

	public void onProviderEnabled(String provider) {
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	// 超时仍未定位成功时执行此代码
	private final Runnable failureOper = new Runnable() {

		// This runs after the timeout and reports a failure only if no fix was delivered in the
		// meantime.
		public void run() {
			if (!isSuccess)
				failCallBack();
		}
	};

	/**
	 * This reports through the static component reference rather than a broadcast. It sends only
	 * code -1 and then releases the listener and the service.
	 */
	public void failCallBack() {

		JSONObject jsonObj = FHJsonUtil.string2JsonObject("");

		FHJsonUtil.putInt(jsonObj, "code", -1);
		FHLocationComponent.fhLocationComponent.callBackName(
				FHLocationComponent.LOCATION_CALL_BACK_FUN, new ParamObject(
						jsonObj));
		locationManager.removeUpdates(this);
		this.stopSelf();
	}

}
