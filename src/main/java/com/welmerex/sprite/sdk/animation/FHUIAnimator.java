/*
 * Animates an element's native view from its current state to end values given in JSON, with one
 * holder per key present. The static animator helper applies duration, delay and curve, and at the
 * end calls the named script function with code 0. FHKeyFrameAnimator uses the same helper.
 */
package com.welmerex.sprite.sdk.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

import com.welmerex.sprite.sdk.dom.FHDomObject;
import com.welmerex.sprite.sdk.utils.FHJsonUtil;
import com.welmerex.sprite.sdk.utils.FHScreenUtil;
import com.welmerex.sprite.v8.ParamObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Property animation of an element's view to the given end values: {opacity, translateX,
 * translateY (dp), scaleX, scaleY, rotate (degrees), duration, delay (ms), curve}. The view
 * stays at the end values; at the end the script's startAnimator callback gets {code: 0}.
 */
public class FHUIAnimator {
	private final JSONObject json;
	private final FHDomObject domObject;

	public FHUIAnimator(JSONObject json, FHDomObject domObject) {
		// Null input becomes an empty object, so every key counts as absent.
		this.json = json == null ? new JSONObject() : json;
		this.domObject = domObject;
	}

	public void start() {
		// Without an element, a view wrapper or a native view, nothing starts and no callback
		// fires.
		if (domObject == null || domObject.view == null || domObject.view.getSysView() == null) {
			return;
		}
		View view = domObject.view.getSysView();
		List<PropertyValuesHolder> values = new ArrayList<PropertyValuesHolder>();
		// Only keys present in the JSON are animated; unitless values use factor 1.
		add(values, "opacity", View.ALPHA.getName(), 1);
		add(values, "scaleX", View.SCALE_X.getName(), 1);
		add(values, "scaleY", View.SCALE_Y.getName(), 1);
		add(values, "rotate", View.ROTATION.getName(), 1);
		// Gives pixels per dp; for example, if 100dp maps to 200px the factor is 2, and translateX
		// 15 becomes 30px.
		float density = FHScreenUtil.dip2px(100, view.getContext()) / 100f;
		add(values, "translateX", View.TRANSLATION_X.getName(), density);
		add(values, "translateY", View.TRANSLATION_Y.getName(), density);
		animator(view, values, json, domObject, "startAnimatorCallBack").start();
	}

	/** An animator of the values on the view with the json's duration, delay and curve; at its end the script's callback. */
	static ObjectAnimator animator(View view, List<PropertyValuesHolder> values, JSONObject json,
			final FHDomObject domObject, final String callBack) {
		ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
				values.toArray(new PropertyValuesHolder[values.size()]));
		// Missing duration and delay default to 0 ms, so the view jumps straight to the end
		// values.
		animator.setDuration(FHJsonUtil.getInt(json, "duration", 0));
		animator.setStartDelay(FHJsonUtil.getInt(json, "delay", 0));
		animator.setInterpolator(FHAnimationUtil.getInterpolator(FHJsonUtil.getString(json, "curve", "linear")));
		// onAnimationEnd also runs after a cancel, so the script is called back either way.
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				callBack(domObject, callBack);
			}
		});
		return animator;
	}

	private void add(List<PropertyValuesHolder> values, String key, String property, float factor) {
		if (json.has(key)) {
			values.add(PropertyValuesHolder.ofFloat(property, FHJsonUtil.getFloat(json, key, 0f) * factor));
		}
	}

	static void callBack(FHDomObject domObject, String name) {
		// The callback is sent only if the element has a component that registered a function with
		// this name.
		if (domObject.component != null && domObject.component.isHasFunction(name)) {
			JSONObject result = new JSONObject();
			FHJsonUtil.putInt(result, "code", 0);
			domObject.component.callBack(name, new ParamObject(result));
		}
	}
}
