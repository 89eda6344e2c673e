/*
 * Each method looks up the class and its static method again on every call and passes its
 * arguments straight through; nothing is cached between calls. Failures never reach the caller: a
 * missing class and any other error, such as a missing method or an exception thrown inside the
 * call, are logged under different messages.
 */
package com.welmerex.sprite.export;

import android.content.Context;

import com.welmerex.sprite.sdk.common.FHSettingsManager;
import com.welmerex.sprite.sdk.utils.FHLog;

import java.lang.reflect.Method;

/**
 * 通过反射调用com.welmerex.sprite.umeng.mtj工程中的友盟统计服务，未引入该工程时只记录日志。
 * 
 * <p>
 * 友盟appkey和channel从FHSettingsManager中读取。
 */
public class FHSpriteUmengMtjEngine {
	
	private static final String TAG = "FHSpriteUmengMtj";

	public static void init(Context context) {
		String appKey = FHSettingsManager.getInstance(context).getUmengMtjAppKey();
		String channel = FHSettingsManager.getInstance(context).getUmengMtjChannel();
		// With no key configured, init returns before any lookup, so nothing is logged; the
		// channel is not checked and may be passed as null.
		if(appKey == null || appKey.isEmpty()) {
			return;
		}
		String className = "com.welmerex.sprite.umeng.mtj.FHSpriteUmengMtj";
		Class<?> clazz = null;
		Method method = null;
		try {
			clazz = Class.forName(className);
			method = clazz.getMethod("init", String.class, String.class, Context.class);
			method.setAccessible(true);
			// The target is static, so Method.invoke ignores the Class object passed as the
			// receiver.
			method.invoke(clazz, appKey, channel, context);
		} catch (Exception e) {
			// ClassNotFoundException gets its own message naming the class. NoSuchMethodException,
			// IllegalAccessException and InvocationTargetException all fall to the general
			// message.
			if(e instanceof ClassNotFoundException) {
				FHLog.e(TAG,
						"***** Fail to find the class: '" + className + "'  *****");
			}else {
				FHLog.e(TAG,
						"***** Fail to call the method: 'FHSpriteUmengMtj.init(Context)'  *****");
			}
		}
	}
	
	/**
	 * Unlike init, no settings are checked here, so the class lookup runs on every call even when
	 * init returned early.
	 */
	public static void onResume(Context context){
		String className = "com.welmerex.sprite.umeng.mtj.FHSpriteUmengMtj";
		Class<?> clazz = null;
		Method method = null;
		try {
			clazz = Class.forName(className);
			method = clazz.getMethod("onResume", Context.class);
			method.setAccessible(true);
			method.invoke(clazz, context);
		} catch (Exception e) {
			if(e instanceof ClassNotFoundException) {
				FHLog.e(TAG,
						"***** Fail to find the class: '" + className + "'  *****");
			}else {
				FHLog.e(TAG,
						"***** Fail to call the method: 'FHSpriteUmengMtj.onResume(Context)'  *****");
			}
		}
	}
	
	/**
	 * Mirrors onResume with the onPause method and the same failure handling.
	 */
	public static void onPause(Context context){
		String className = "com.welmerex.sprite.umeng.mtj.FHSpriteUmengMtj";
		Class<?> clazz = null;
		Method method = null;
		try {
			clazz = Class.forName(className);
			method = clazz.getMethod("onPause", Context.class);
			method.setAccessible(true);
			method.invoke(clazz, context);
		} catch (Exception e) {
			if(e instanceof ClassNotFoundException) {
				FHLog.e(TAG,
						"***** Fail to find the class: '" + className + "'  *****");
			}else {
				FHLog.e(TAG,
						"***** Fail to call the method: 'FHSpriteUmengMtj.onPause(Context)'  *****");
			}
		}
	}
	
}
