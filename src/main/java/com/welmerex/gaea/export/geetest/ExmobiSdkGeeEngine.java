/*
 * Lets script code show a captcha dialog whose implementation lives in a class looked up by name
 * at runtime. show parses the caller's JSON, stores the script callback in a shared static field,
 * and then invokes the dialog class's static show method reflectively; a missing class or method
 * is only logged. setShowResponse, when called, packs the result fields into JSON and calls the
 * stored callback on the handler's thread. show must run first, because it is the only place the
 * callback field is set.
 */
package com.welmerex.gaea.export.geetest;

import android.content.Context;

import com.welmerex.gaea.client.util.CommonUtils;
import com.welmerex.gaea.client.util.Logger;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeJson;

public class ExmobiSdkGeeEngine {

	private static final String TAG = ExmobiSdkGeeEngine.class.getSimpleName();
	
	/**
	 * Written only by show and never cleared, so it holds the callback from the most recent show
	 * call, and each show replaces the previous one.
	 */
	static Function mShowCallback;
	
	/**
	 * Each put has its own try so that one failing key does not drop the others; with org.json, a
	 * null value removes the key, so a null challenge, validate or seccode is left out of the
	 * object.
	 */
	public static void setShowResponse(Integer code,String challenge,String validate,String seccode){
		JSONObject obj = new JSONObject();
		try {
            obj.put("code", code);
        } catch (JSONException e) {
        	Logger.error(e.getMessage());
        }
		try {
            obj.put("challenge", challenge);
        } catch (JSONException e) {
        	Logger.error(e.getMessage());
        }
		try {
            obj.put("validate", validate);
        } catch (JSONException e) {
        	Logger.error(e.getMessage());
        }
		try {
            obj.put("seccode", seccode);
        } catch (JSONException e) {
        	Logger.error(e.getMessage());
        }
		// The array is final so the posted Runnable can capture it; the JSON text is wrapped in a
		// NativeJson that becomes the callback's single argument.
		final Object[] args = {new NativeJson(obj.toString())};
		// The script callback runs later on the handler's thread, not on the caller's; if show was
		// never called, the null field throws inside run and the error is only logged as a
		// warning.
		CommonUtils.getHandler().post(
        		new Runnable() {

        			public void run() {
        				try {
        					mShowCallback.call(args);
        				} catch (Exception e) {
        					Logger.warn("showCallback", e.getMessage());
        				}
        			}
        		});
	}
	
	/**
	 * 弹出验证码对话框
	 * @param context 当前上下文
	 * @param json 含 gt、challenge、success、https、language 的 JSON 字符串
	 * @param showCallback 验证结果回调
	 */
	public static void show(Context context, String json, Function showCallback) {
		JSONObject obj = null;
		try {
			// A malformed string leaves obj null, and the null branch below then logs and does
			// nothing more.
			obj = new JSONObject(json);
		} catch (JSONException e) {
			Logger.error(e.getMessage());
		}
		
		if(obj == null){
			Logger.warn(TAG, "Json data is not valid.");
		}else{
			// Each field is read on its own, so a missing or mistyped key only leaves that value
			// null and the call still goes ahead.
			String gt = null;
			try {
				gt = obj.getString("gt");
			} catch (JSONException e) {
				Logger.error(e.getMessage());
			}
			String challenge = null;
			try {
				challenge = obj.getString("challenge");
			} catch (JSONException e) {
				Logger.error(e.getMessage());
			}
			Boolean success = null;
			try {
				success = obj.getBoolean("success");
			} catch (JSONException e) {
				Logger.error(e.getMessage());
			}
			Boolean https = null;
			try {
				https = obj.getBoolean("https");
			} catch (JSONException e) {
				Logger.error(e.getMessage());
			}
			String language = null;
			try {
				language = obj.getString("language");
			} catch (JSONException e) {
				Logger.error(e.getMessage());
			}
			
			// Stored before the reflective call, and kept even when that call fails, so a response
			// delivered during or after it finds the callback.
			mShowCallback = showCallback;
			
			try {
				Class<?> clazz = Class.forName("com.welmerex.exmobi.geetest.ExmobiSdkGee");
				// getMethod needs an exact match on the boxed Boolean parameter types; any
				// mismatch ends in the generic "Fail to call the method" log.
				Method method = clazz.getMethod("show", Context.class, String.class, String.class, Boolean.class, Boolean.class, String.class);
				method.setAccessible(true);
				// For a static method, Method.invoke ignores its first argument, so passing the
				// Class object works in that case.
				method.invoke(clazz, context, gt, challenge, success, https, language);
			} catch (Exception exception) {
				if (exception instanceof ClassNotFoundException) {
					Logger.warn(TAG, "***** Fail to find the class: 'com.welmerex.exmobi.geetest.ExmobiSdkGee'  *****");
				} else {
					Logger.warn(TAG, "***** Fail to call the method: 'com.welmerex.exmobi.geetest.ExmobiSdkGee.show(Context, String, String, Boolean, Boolean, String)' *****");
				}
			}
		}
	}

}
