/*
 * Script-facing phone functions. tel places a call to a number, openSystemDial opens the dialer
 * (prefilled when a number is given), and getCallRecords reads the call log through
 * FHCallRecordUtil. getCallRecords answers at once through the "GetCallRecords" callback with a
 * JSON result.
 */
package com.welmerex.sprite.sdk.component.singleton;

import android.content.Intent;
import android.net.Uri;

import com.welmerex.sprite.sdk.annotation.JavaScriptMethod;
import com.welmerex.sprite.sdk.javascript.FHJScriptInstance;
import com.welmerex.sprite.sdk.utils.FHCallRecordUtil;
import com.welmerex.sprite.sdk.utils.FHJsonUtil;
import com.welmerex.sprite.sdk.utils.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统电话组件类. <br>
 *
 *
 */
public class FHPhoneComponent extends FHSingletonComponent {

	private static final String TAG = "FHPhoneComponent";
	public static final String GetCallRecordsBackFun = "GetCallRecords";

	public FHPhoneComponent(FHJScriptInstance scriptInstance) {
		super(scriptInstance);
	}

	@JavaScriptMethod(jsFunctionName = "tel")
	public void tel(String[] params) {
		String phone = getParamString(params, 0);
		// android.intent.action.CALL places the call directly instead of opening the dialer. It
		// requires the CALL_PHONE permission.
		Intent intent = new Intent("android.intent.action.CALL",
				Uri.parse("tel:" + phone));
		scriptInstance.getActivity().startActivity(intent);
	}

	@JavaScriptMethod(jsFunctionName = "openSystemDial")
	public void openSystemDial(String[] params) {
		String phone = getParamString(params, 0);
		Intent intent;
		// A missing number opens an empty dialer instead of a prefilled one.
		if (phone == null) {
			intent = new Intent("android.intent.action.DIAL");
		} else {
			intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:"
					+ phone));
		}
		scriptInstance.getActivity().startActivity(intent);
	}

	/**
	 * sync方式获取通话记录
	 */
	@JavaScriptMethod(jsFunctionName = "getCallRecords")
	public void getCallRecords(String[] params) {
		// With one parameter it is the callback id. With two, parameter 0 is the options JSON and
		// parameter 1 is the callback id. With none, nothing happens.
		if (params.length > 0) {
			JSONObject jsonData = null;
			int callBack;
			if (params.length > 1) {
				jsonData = getParamJson(params, 0);
				callBack = getParamInt(params, 1);
			} else {
				callBack = getParamInt(params, 0);
			}

			// A negative callback id is not stored.
			if (callBack >= 0) {
				setFunction(GetCallRecordsBackFun, callBack);
			}
			// The "type" option is passed to FHCallRecordUtil to choose which records are
			// returned.
			int callType = FHJsonUtil.getInt(jsonData, "type");

			ArrayList<FHCallRecordUtil.CallRecord> conts = new ArrayList<FHCallRecordUtil.CallRecord>();
			try {
				conts = FHCallRecordUtil.getCallRecord(callType,
						scriptInstance.getActivity());

				int Count = conts.size();

				JSONArray array = new JSONArray();

				// Each record becomes an object with the keys type, number, name, startTime,
				// endTime and duration.
				for (int i = 0; i < Count; i++) {
					FHCallRecordUtil.CallRecord callrd = conts.get(i);
					JSONObject jsonObject = new JSONObject();
					String type = callrd.callType;
					String number = callrd.phoneNumber;
					String name = callrd.name;
					String startTime = callrd.startTime;
					String endTime = callrd.endTime;
					int duration = callrd.duration;
					jsonObject.put("type", type);
					jsonObject.put("number", number);
					jsonObject.put("name", name);
					jsonObject.put("startTime", startTime);
					jsonObject.put("endTime", endTime);
					jsonObject.put("duration", duration);
					array.put(jsonObject);
				}
				JSONObject v8Object = new JSONObject();
				try {
					// An empty result gives code -1, the same code as an error. "datas" is present
					// only when the code is 0.
					if (array.length() == 0) {
						v8Object.put("code", -1);
					} else {
						v8Object.put("code", 0);
						v8Object.put("datas", array);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				callBack(GetCallRecordsBackFun, v8Object);

			} catch (Exception e) {
				Log.e(TAG, "jsFunction_getCallRecords() " + e.getMessage());
				JSONObject errObject = new JSONObject();
				try {
					errObject.put("code", -1);
				} catch (JSONException je) {
					je.printStackTrace();
				}
				callBack(GetCallRecordsBackFun, errObject);
			}
		}
	}
}
