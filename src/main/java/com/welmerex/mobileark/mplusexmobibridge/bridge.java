/*
 * Dispatches JSON calls of the form {method, param} to ExmobiBridgeAbilities and routes each
 * ability's result back to the listener that made the call. callByBridge parses the JSON, stores
 * the listener in a static list shared by all instances, and passes its 1-based position as the
 * callback id. doMethod picks the ability by method name. The ability's callback goes through
 * doCallback, which looks the listener up by that id and then clears the slot.
 */
package com.welmerex.mobileark.mplusexmobibridge;

import com.welmerex.mobiark.mebridge.MplusExmobiBridgeCallBackListener;
import com.welmerex.mobileark.localability.ExmobiBridgeAbilities;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class bridge {
	/**
	 * Slots are set to null after use but never removed, so every id handed out stays a valid
	 * index into this list.
	 */
	static private ArrayList<MplusExmobiBridgeCallBackListener> callbacks = new ArrayList<MplusExmobiBridgeCallBackListener>();
	
	public int callByBridge(String json, MplusExmobiBridgeCallBackListener callBackListener) {
		// Stays -1 when the JSON fails to parse or has no method name; 0 means a dispatch was
		// started.
		int res = -1;
		JSONObject jsonobj;
		try {
			jsonobj = new JSONObject(json);
			String method = jsonobj.optString("method");
			JSONObject param = null;	
			try {
				param = jsonobj.getJSONObject("param");
			} catch (Exception e) {
				// A missing or non-object param is passed on as null rather than failing the call.
				param = null;
			}
			
			if(method != null && method.length()!=0) {
				callbacks.add(callBackListener);
				// The id is the list size after adding, e.g. the first call gets id 1 and its
				// listener sits at index 0.
				doMethod(callbacks.size(), method, param);
				res = 0;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return res;
	}
	
	private void doCallback(int callbackId, String json) {
		callbacks.get(callbackId - 1).callback(json);
		callbacks.set(callbackId - 1, null);
	}
	
	private void doMethod(final int callbackId, String method, JSONObject param) {
		if(method.equals("test")) {
			ExmobiBridgeAbilities.Test(callbackId, param, new ExmobiBridgeAbilities.AbilityListener() {
				
				@Override
				public void onCallback(int CallbackId, boolean success, String result) {
					doCallback(CallbackId, result);
				}
			});
		}
		
		if(method.equals("openMessageChat")) {
			ExmobiBridgeAbilities.openMessageChat(callbackId, param, new ExmobiBridgeAbilities.AbilityListener() {
				
				@Override
				public void onCallback(int CallbackId, boolean success, String result) {
					doCallback(callbackId, result);
				}
			});
		}
		
		if(method.equals("openGroupChat")) {
			ExmobiBridgeAbilities.openGroupChat(callbackId, param, new ExmobiBridgeAbilities.AbilityListener() {
				
				@Override
				public void onCallback(int CallbackId, boolean success, String result) {
					doCallback(callbackId, result);
				}
			});
		}
		
		if(method.equals("inviteJoinGroupChat")) {
			ExmobiBridgeAbilities.inviteJoinGroupChat(callbackId, param, new ExmobiBridgeAbilities.AbilityListener() {
				
				@Override
				public void onCallback(int CallbackId, boolean success, String result) {
					doCallback(callbackId, result);
				}
			});
		}
		
		if(method.equals("createGroupChat")) {
			ExmobiBridgeAbilities.createGroupChat(callbackId, param, new ExmobiBridgeAbilities.AbilityListener() {
				
				@Override
				public void onCallback(int CallbackId, boolean success, String result) {
					doCallback(callbackId, result);
				}
			});
		}
		
		if(method.equals("openMCM")) {
			ExmobiBridgeAbilities.openMCM(callbackId, new ExmobiBridgeAbilities.AbilityListener() {
				
				@Override
				public void onCallback(int CallbackId, boolean success, String result) {
					doCallback(callbackId, result);
				}
			});
		}
	}
}
