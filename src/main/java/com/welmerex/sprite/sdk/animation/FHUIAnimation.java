/*
 * Builds an Android AnimationSet for one DOM view from a JSON description and runs it, reporting
 * the end to script through a callback id. The constructor parses the JSON at once. startAnimation
 * later attaches the end listener and starts the set on the view's system view. The callback fires
 * at most once for each id placed in callBackId.
 */
package com.welmerex.sprite.sdk.animation;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.welmerex.sprite.sdk.dom.FHDomObject;
import com.welmerex.sprite.sdk.utils.FHJsonUtil;
import com.welmerex.sprite.sdk.utils.FHScreenUtil;
import com.welmerex.sprite.v8.ParamObject;

import org.json.JSONArray;
import org.json.JSONObject;

public class FHUIAnimation {
	private FHDomObject domObject;
	private boolean fillAfter = false;
	private AnimationSet animationSet;
	
	private float pivotX;
	private float pivotY;
	/**
	 * Script callback id reported with {"code":0} when the set ends; a negative value means no
	 * report, and it is reset to -1 after firing.
	 */
	public int callBackId;
	
	public FHUIAnimation(JSONObject jsonObject, FHDomObject domObject){
		// false lets each child animation keep its own interpolator instead of sharing the set's.
		animationSet = new  AnimationSet(false);
		this.domObject = domObject;
		init(jsonObject);
	}
	public void startAnimation(){
		// Without a system view there is nothing to animate, and no callback fires.
		if(domObject == null || domObject.view == null || domObject.view.getSysView() == null){
			return;
		}
		
		animationSet.setAnimationListener(new FHAnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				JSONObject jsonObject = new JSONObject();
				FHJsonUtil.putInt(jsonObject, "code", 0);
				
				if (callBackId >= 0) {
					// Unless fillAfter was requested, the animation is cleared from the view when
					// it ends.
					if (!animation.getFillAfter()) {
						domObject.view.getSysView().clearAnimation();
					}
					
					domObject.component.callBack(callBackId, new ParamObject(
							jsonObject));
					
					callBackId = -1;
				}
			}
		});
		
		domObject.view.getSysView().startAnimation(animationSet);
	}
	private void init(JSONObject jsonObject){
		if(jsonObject != null){
			fillAfter = FHJsonUtil.getInt(jsonObject, "fillAfter", 0) == 1? true : false;
			animationSet.setFillAfter(fillAfter);
			// Pivots must be read before the children are parsed, because scale and rotate capture
			// them when built. 0.5 relative to self is the view's centre, for example 100px into a
			// 200px-wide view.
			pivotX = FHJsonUtil.getFloat(jsonObject, "pivotX", 0.5f);
			pivotY = FHJsonUtil.getFloat(jsonObject, "pivotY", 0.5f);
			
			JSONArray animSet = FHJsonUtil.getJSONArray(jsonObject, "animationSet");
			if(animSet != null){
				for (int i = 0; i < animSet.length(); i++) {
					JSONObject object = FHJsonUtil.getJSONObject(animSet, i);
					Animation animation = parseAnimation(object);
					// unknown animation types yield null and are skipped
					if(animation != null){
						animationSet.addAnimation(animation);
					}
				}
			}
		}
	}
	private Animation parseAnimation(JSONObject jsonObject){
		Animation animation = null;
		String type = FHJsonUtil.getString(jsonObject, "type");
		if("opacity".equalsIgnoreCase(type)){
			float from = FHJsonUtil.getFloat(jsonObject, "from", 1.0f);
			float to = FHJsonUtil.getFloat(jsonObject, "to", 1.0f);
			animation = new AlphaAnimation(from,to);
		}else if("transfer".equalsIgnoreCase(type)){
			float fromX = FHJsonUtil.getFloat(jsonObject, "fromX", 0.0f);
			// transfer offsets are in dip and converted to pixels using the page's activity, so
			// domObject and its pageInstance must be set for this type.
			fromX = FHScreenUtil.dip2px(fromX, domObject.pageInstance.activity);
			float fromY = FHJsonUtil.getFloat(jsonObject, "fromY", 0.0f);
			fromY = FHScreenUtil.dip2px(fromY, domObject.pageInstance.activity);
			float toX = FHJsonUtil.getFloat(jsonObject, "toX", 0.0f);
			toX = FHScreenUtil.dip2px(toX, domObject.pageInstance.activity);
			float toY = FHJsonUtil.getFloat(jsonObject, "toY", 0.0f);
			toY = FHScreenUtil.dip2px(toY, domObject.pageInstance.activity);
			animation = new TranslateAnimation(fromX, toX, fromY, toY);
		}else if("scale".equalsIgnoreCase(type)){
			float scaleFromX = FHJsonUtil.getFloat(jsonObject, "scaleFromX", 1.0f);
			float scaleFromY = FHJsonUtil.getFloat(jsonObject, "scaleFromY", 1.0f);
			float scaleToX = FHJsonUtil.getFloat(jsonObject, "scaleToX", 1.0f);
			float scaleToY = FHJsonUtil.getFloat(jsonObject, "scaleToY", 1.0f);
			// Scale factors multiply the view's size; scaleFromX 1 to scaleToX 2 doubles the width
			// around the pivot.
			animation = new ScaleAnimation(scaleFromX, scaleToX, scaleFromY, scaleToY, 
					Animation.RELATIVE_TO_SELF, pivotX, Animation.RELATIVE_TO_SELF,pivotY);
		}else if("rotate".equalsIgnoreCase(type)){
			float fromDegree = FHJsonUtil.getFloat(jsonObject, "fromDegree", 0.0f);
			float toDegree = FHJsonUtil.getFloat(jsonObject, "toDegree", 0.0f);
			animation = new RotateAnimation(fromDegree, toDegree, Animation.RELATIVE_TO_SELF, 
					pivotX, Animation.RELATIVE_TO_SELF,pivotY);
		}
		
		if(animation != null){
			int delay = FHJsonUtil.getInt(jsonObject, "delay", 0);
			int duration = FHJsonUtil.getInt(jsonObject, "duration", 0);
			String curveStr =  FHJsonUtil.getString(jsonObject, "curve","linear");
			Interpolator interpolator =  FHAnimationUtil.getInterpolator(curveStr);
			int repeatCount =  FHJsonUtil.getInt(jsonObject, "repeatCount", 0);
			int repeatMode = getRepeatMode(FHJsonUtil.getString(jsonObject, "repeatMode"));
			
			// Duration defaults to 0 ms, so an entry without one completes at once after its
			// delay.
			animation.setDuration(duration);
			animation.setStartOffset(delay);
			animation.setInterpolator(interpolator);
			// Repeat settings apply only for a positive count; repeatCount 2 with reverse plays
			// forward, back, forward, three runs in all.
			if(repeatCount > 0){
				animation.setRepeatCount(repeatCount);
				animation.setRepeatMode(repeatMode);
			}
		}
		
		return animation;
	}
	
	private int getRepeatMode(String repeatModeStr){
		int repeatMode = Animation.RESTART;
		
		if("reverse".equalsIgnoreCase(repeatModeStr)){
			repeatMode = Animation.REVERSE;
		}
			
		return repeatMode;
	}
}
