/*
 * Detects the soft keyboard from this layout's size changes. The first height above 1000 px
 * becomes the baseline. Later height changes at an unchanged width count as the keyboard showing
 * or hiding, and each fires keyboardwillshow or keyboardwillhide on the window component of the
 * hosting FHBaseActivity's page. Both events carry width and height values. The static
 * hasShowSoftInput and inputHeight are shared by all instances.
 */
package com.welmerex.sprite.sdk.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.welmerex.sprite.sdk.component.singleton.FHWindowComponent;
import com.welmerex.sprite.sdk.utils.FHDeviceUtil;
import com.welmerex.sprite.sdk.utils.Log;
import com.welmerex.sprite.v8.ParamObject;

import org.json.JSONException;
import org.json.JSONObject;

public class FHRelativeLayout extends RelativeLayout {


	public FHRelativeLayout(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public FHRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FHRelativeLayout(Context context) {
		super(context);
	}
	
	public static boolean hasShowSoftInput=false;
	public static int inputHeight = 400;
	//设定一个标准的屏幕高度，用于判断键盘出现还是隐藏
	int currentScreenHeight = 0;//首次打开应用为竖屏时设置一个标准高度
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// If the first height is 1000 px or less, the baseline stays 0: inputHeight then goes
		// negative and no show event passes the 200 threshold.
		if(currentScreenHeight == 0 && oldw == 0 && oldh == 0 && h > 1000) {
			//首次获取为竖屏，则设置标准高度
			currentScreenHeight = h;
		}
		if (w > 0 && w == oldw){
			//w==oldw判断为键盘变化，而不是应用横竖屏旋转变化
			FHBaseActivity activity = (FHBaseActivity)getContext();
			FHWindowComponent windowComponent = activity.mRootView.pageInstance.jsEngine.getWindowComponent();
			if (oldh > 0 && h == currentScreenHeight) {
				hasShowSoftInput = false;
				JSONObject json = new JSONObject();
				try {
					json.put("width", w);
					json.put("height", FHDeviceUtil.px2dp(h-oldh, getContext()));
				} catch (JSONException e) {
				}
				windowComponent.fireEvent("keyboardwillhide", new ParamObject(json));
			} else if (h > 0 && oldh != h) {
				hasShowSoftInput = true;
				//因虚拟按键也使高度变化，所以设置阀值
				inputHeight = currentScreenHeight - h;
				// Example: with a baseline of 1920, a keyboard shrinking the height to 1100 gives
				// 820, which fires the event. A 120 px drop from on-screen buttons stays below 200
				// and fires nothing.
				if (inputHeight >= 200) {
					JSONObject json = new JSONObject();
					try {
						Log.e("========", inputHeight+"");
						json.put("width", w);
						json.put("height", FHDeviceUtil.px2dp(inputHeight, getContext()));
					} catch (JSONException e) {
					}
					windowComponent.fireEvent("keyboardwillshow", new ParamObject(json));
				}  
			} 
		}
	}
}
