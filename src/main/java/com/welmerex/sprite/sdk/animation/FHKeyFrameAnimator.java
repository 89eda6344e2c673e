/*
 * Builds one ObjectAnimator from a JSON keyframe description for an element's native view. For
 * each supported property it gathers the frames that set it into Android Keyframes, then passes
 * all holders to FHUIAnimator.animator, which adds duration, delay, curve and the end callback.
 */
package com.welmerex.sprite.sdk.animation;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

import com.welmerex.sprite.sdk.dom.FHDomObject;
import com.welmerex.sprite.sdk.utils.FHJsonUtil;
import com.welmerex.sprite.sdk.utils.FHScreenUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Key frame animation: {duration, delay, curve, repeatCount, keyFrames: [{time: 0..1, opacity,
 * translateX, translateY (dp), scaleX, scaleY, rotate}, ...]}. Each property runs through the
 * frames that name it; at the end the script's startKeyFrameAnimator callback gets {code: 0}.
 */
public class FHKeyFrameAnimator {
	/**
	 * Pairs each script key with the View property name the animator sets through its setter.
	 */
	private static final String[][] PROPERTIES = { { "opacity", "alpha" }, { "scaleX", "scaleX" },
			{ "scaleY", "scaleY" }, { "rotate", "rotation" }, { "translateX", "translationX" },
			{ "translateY", "translationY" } };

	private final JSONObject json;
	private final FHDomObject domObject;

	public FHKeyFrameAnimator(JSONObject json, FHDomObject domObject) {
		// A null description becomes an empty object, so lookups fall back to their defaults.
		this.json = json == null ? new JSONObject() : json;
		this.domObject = domObject;
	}

	public void start() {
		if (domObject == null || domObject.view == null || domObject.view.getSysView() == null) {
			return;
		}
		View view = domObject.view.getSysView();
		// Gives pixels per dp; for example, if 100dp maps to 300px the factor is 3, so translate
		// 10 becomes 30px.
		float density = FHScreenUtil.dip2px(100, view.getContext()) / 100f;
		JSONArray frames = FHJsonUtil.getJSONArray(json, "keyFrames");
		List<PropertyValuesHolder> values = new ArrayList<PropertyValuesHolder>();
		for (String[] property : PROPERTIES) {
			List<Keyframe> keyframes = new ArrayList<Keyframe>();
			for (int i = 0; frames != null && i < frames.length(); i++) {
				JSONObject frame = FHJsonUtil.getJSONObject(frames, i);
				if (frame != null && frame.has(property[0])) {
					float value = FHJsonUtil.getFloat(frame, property[0], 0f);
					if (property[0].startsWith("translate")) {
						value *= density;
					}
					// Time is clamped to 0..1, so 1.5 becomes 1, and frames keep their array
					// order.
					float time = Math.max(0f, Math.min(1f, FHJsonUtil.getFloat(frame, "time", 0f)));
					keyframes.add(Keyframe.ofFloat(time, value));
				}
			}
			if (!keyframes.isEmpty()) {
				values.add(PropertyValuesHolder.ofKeyframe(property[1], keyframes.toArray(new Keyframe[keyframes.size()])));
			}
		}
		// No frame set any supported property, so nothing runs and no callback is sent.
		if (values.isEmpty()) {
			return;
		}
		ObjectAnimator animator = FHUIAnimator.animator(view, values, json, domObject, "startKeyFrameAnimatorCallBack");
		// Negative counts, including -1, become 0, so the animation plays once.
		animator.setRepeatCount(Math.max(0, FHJsonUtil.getInt(json, "repeatCount", 0)));
		animator.start();
	}
}
