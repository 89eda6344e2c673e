/*
 * Exposes frame-animation control of an image element to script: each method marked with
 * JavaScriptMethod fetches the element's FHUIImage and builds, starts, stops or queries an
 * AnimationDrawable on it. setFrameAnimation must run first for anything to play, since the other
 * three act on the animation it installs and do nothing without one.
 */
package com.welmerex.sprite.sdk.component.ui.image;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;

import com.welmerex.sprite.sdk.annotation.JavaScriptMethod;
import com.welmerex.sprite.sdk.component.ui.FHUIComponent;
import com.welmerex.sprite.sdk.dom.FHDomObject;
import com.welmerex.sprite.sdk.javascript.FHJScriptInstance;
import com.welmerex.sprite.sdk.utils.FHFileUtil;
import com.welmerex.sprite.sdk.utils.FHJsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Image组件
 * 
 */
public class FHUIImageComponent extends FHUIComponent {
	public FHUIImageComponent(FHJScriptInstance scriptInstance, FHDomObject domObject) {
		super(scriptInstance, domObject);
	}

	@JavaScriptMethod(jsFunctionName = "setFrameAnimation")
	public void setFrameAnimation(String[] params) {
		JSONObject paramsObj = getParamJson(params, 0);
		// domObject.view must be an FHUIImage, or the cast throws ClassCastException.
		FHUIImage image = (FHUIImage) domObject.view;
		JSONArray images = FHJsonUtil.getJSONArray(paramsObj, "images");
		// Duration is in seconds for the whole sequence and split evenly with integer truncation:
		// 1.5 s over 4 images gives 375 ms per frame, 1 s over 3 gives 333 ms.
		float duration = FHJsonUtil.getFloat(paramsObj, "duration");
		boolean repeat = FHJsonUtil.getBoolean(paramsObj, "repeat");
		if (images != null) {
			AnimationDrawable anim = new AnimationDrawable();
			// A non-repeating animation plays once; repeat also decides below whether a timed stop
			// is scheduled.
			anim.setOneShot(!repeat);
			int time = (int)(duration * 1000 / images.length());
			for (int i=0; i<images.length(); i++) {
				try {
					// Each path is resolved against the page's current directory; an entry that
					// cannot be read as a string is skipped, and an empty array installs an
					// animation with no frames.
					String path = images.getString(i);
					path= image.parseAttrPath(path);
					Drawable drawable =
							ImageManager
									.getInstance()
									.getCustomImage(
											FHFileUtil.getFilePathByBaseDir(path,
													scriptInstance.pageInstance.mCurrentDirPath, scriptInstance.pageInstance.getAppID(),scriptInstance.getActivity()),
											"", domObject.pageInstance.activity);
					anim.addFrame(drawable, time);
				} catch (JSONException e) {}	
			}
			
			// -1 means no timed stop; otherwise the total in milliseconds, e.g. 1.5 s becomes
			// 1500.
			if (repeat) {
				image.setDuration(-1);
			} else {
				image.setDuration((int)(duration * 1000));
			}
			image.setFrameAnimation(anim);
		}
	}

	@JavaScriptMethod(jsFunctionName = "startFrameAnimation")
	public void startFrameAnimation(String[] params) {
		FHUIImage image = (FHUIImage) domObject.view;
		image.startFrameAnimation();
	}
	
	@JavaScriptMethod(jsFunctionName = "stopFrameAnimation")
	public void stopFrameAnimation(String[] params) {
		FHUIImage image = (FHUIImage) domObject.view;
		image.stopFrameAnimation();
	}
	
	@JavaScriptMethod(jsFunctionName = "isFrameAnimation")
	public boolean isFrameAnimation(String[] params) {
		FHUIImage image = (FHUIImage) domObject.view;
		return image.isFrameAnimation();
	}
}
