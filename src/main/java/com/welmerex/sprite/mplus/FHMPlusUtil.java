/*
 * Reads the MPlus parameter object held by FHSpriteEngine, substituting an empty object when none
 * is set, and looks up single keys as strings.
 */
package com.welmerex.sprite.mplus;

import com.welmerex.sprite.export.FHSpriteEngine;
import com.welmerex.sprite.sdk.utils.FHJsonUtil;

import org.json.JSONObject;

class FHMPlusUtil {	
	
	static JSONObject  getParameters(){
		JSONObject mObject = FHSpriteEngine.getInstance().getMPlusData();
		if (mObject==null){
			mObject = new JSONObject();
		}
		return mObject;
	}
	
	static String getParameter(String key){
		JSONObject mObject = getParameters();
		String result = FHJsonUtil.getString(mObject,key);
		// A missing or null value is returned as "", so callers never get null.
		return checkNullString(result);
	}

	private static String checkNullString(String temp){
		if (temp==null){
			temp = "";
		}
		return temp;
	}
	
}
