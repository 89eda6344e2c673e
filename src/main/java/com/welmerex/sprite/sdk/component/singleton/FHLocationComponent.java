/*
 * Lets the script side ask for the device location. start stores the script's callback id under
 * the name "Location" and registers a receiver for the "locationAction" broadcast, then starts
 * FHLocationSvc with the mode and timeout. When the service broadcasts a fix, the receiver
 * unregisters itself, looks up a street address for the position and calls the script back with
 * code 0. The static fhLocationComponent field lets the service report a failure (code -1)
 * directly through the same callback name.
 */
package com.welmerex.sprite.sdk.component.singleton;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.welmerex.sprite.sdk.annotation.JavaScriptMethod;
import com.welmerex.sprite.sdk.javascript.FHJScriptInstance;
import com.welmerex.sprite.sdk.utils.FHJsonUtil;
import com.welmerex.sprite.v8.ParamObject;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * LBS定位组件类 <br>
 *
 *
 */
public class FHLocationComponent extends FHSingletonComponent {

	/**
	 * This is the callback name under which the script's function id is stored.
	 * FHLocationSvc.failCallBack uses the same name, so success and failure reach the same script
	 * function.
	 */
	final static String LOCATION_CALL_BACK_FUN = "Location";

	/**
	 * Each constructor overwrites this field, so failures from the service always go to the most
	 * recently created component.
	 */
	static FHLocationComponent fhLocationComponent;
	private Activity mActivity;
	private LocationBroadcastReceiver mReceiver;

	public FHLocationComponent(FHJScriptInstance scriptInstance) {
		super(scriptInstance);
		fhLocationComponent = this;
		this.mActivity = scriptInstance.getActivity();
	}

	/**
	 * 根据param.mode获取位置
	 */
	@JavaScriptMethod(jsFunctionName = "start")
	public void start(String[] params) {

		// With no parameters nothing is stored or started. Parameter 0 is the JSON options and
		// parameter 1 is the callback id.
		if (params.length > 0) {
			JSONObject jsonData = getParamJson(params, 0);
			int callBackId = getParamInt(params, 1);

			// When getParamInt returns Integer.MIN_VALUE for parameter 1, this call stores no
			// callback.
			if (callBackId != Integer.MIN_VALUE) {
				setFunction(LOCATION_CALL_BACK_FUN, callBackId);
			}
			// parse parameters
			String mode = FHJsonUtil.getString(jsonData, "mode", "gps");
			// The defaults are mode "gps" and timeOut 60, which is in seconds. FHLocationSvc
			// multiplies it by 1000, so 60 becomes 60000 ms.
			int timeOut = FHJsonUtil.getInt(jsonData, "timeOut", 60);

			IntentFilter filter = new IntentFilter();
			filter.addAction("locationAction");
			// Dropping the previous receiver keeps only one listener registered, so a repeated
			// start replaces the pending request instead of answering twice.
			if (mReceiver != null) {
				scriptInstance.getActivity().unregisterReceiver(mReceiver);
			}
			mReceiver = new LocationBroadcastReceiver();
			scriptInstance.getActivity().registerReceiver(
					mReceiver, filter);
			Intent theIntent = new Intent();
			// FHLocationSvc.onStartCommand reads these extras under the same keys.
			theIntent.putExtra("mode", mode);
			theIntent.putExtra("timeOut", timeOut);
			theIntent.setClass(scriptInstance.getActivity(),
					FHLocationSvc.class);
			scriptInstance.getActivity().startService(theIntent);

		}

	}

	/**
	 * This receiver handles one broadcast and then unregisters itself. Each start therefore needs
	 * a new instance.
	 */
	private class LocationBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction() != null
					&& intent.getAction().equals("locationAction")) {
				// 取消广播注册
				scriptInstance.getActivity().unregisterReceiver(this);
				// Clearing the field stops the next start from unregistering this receiver a
				// second time. unregisterReceiver throws IllegalArgumentException for a receiver
				// that is no longer registered.
				mReceiver = null;
				Location location = intent.getParcelableExtra("location");
				JSONObject jsonObj = FHJsonUtil.string2JsonObject("");

				FHJsonUtil.putInt(jsonObj, "code", 0);
				FHJsonUtil.putDouble(jsonObj, "longitude",
						location.getLongitude());
				FHJsonUtil.putDouble(jsonObj, "latitude",
						location.getLatitude());
				// The address is an empty string when geocoding fails or finds nothing. The
				// coordinates are still reported with code 0.
				String address = getAddress(location);
				FHJsonUtil.putString(jsonObj, "address",
						address);
				FHJsonUtil.putDouble(jsonObj, "accuracy",
						location.getAccuracy());
				FHJsonUtil.putDouble(jsonObj, "speed", location.getSpeed());
				FHJsonUtil.putDouble(jsonObj, "altitude",
						location.getAltitude());
				// The script receives code, longitude, latitude, address, accuracy, speed and
				// altitude in a single object.
				callBackName(FHLocationComponent.LOCATION_CALL_BACK_FUN,
						new ParamObject(jsonObj));
			}
		}
		/**
		 * This takes the first geocoder match and joins country, admin area, locality and feature
		 * name with single spaces. A null part becomes empty, so "France", null, "Paris", "Tower"
		 * gives "France  Paris Tower" with two spaces.
		 */
		private String getAddress(Location location) {
			String result = "";
			if (location == null) {
				return result;
			}

			Geocoder gc = new Geocoder(mActivity, Locale.getDefault());
			List<Address> locationList = null;
			try {
				locationList = gc.getFromLocation(location.getLatitude(),
						location.getLongitude(), 1);
				if (locationList != null && !locationList.isEmpty()) {
					Address address = locationList.get(0);
					result = checkNullString(address
							.getCountryName())
							+ " "
							+ checkNullString(address
									.getAdminArea())
							+ " "
							+ checkNullString(address
									.getLocality())
							+ " "
							+ checkNullString(address
									.getFeatureName());
				}
			} catch (IOException e) {
				// An IOException from the geocoder, such as when no network is available, leaves
				// the address empty rather than failing the callback.
				result = "";
			}
			return result;
		}
		private String checkNullString(String origin) {
			return (origin == null) ? "" : origin;
		}
	}
}
