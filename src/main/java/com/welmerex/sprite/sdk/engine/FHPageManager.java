/*
 * Tracks one app's open pages in order and which one is active. It also keeps a key-value store
 * that passes open and close info between activities by string id. The six-argument openPage
 * loads, builds and registers a page, while openPage(FHOpenInfo) starts a new FHBaseActivity with
 * the info stored under its infoId. closePage fires destroy, stores any close info under a fresh
 * uuid as the activity result, finishes the activity and drops the page. activeIndex moves to the
 * newest page on a successful open and down by one on each close; getPage clamps it into range and
 * falls back to the home instance when the list is empty.
 */
package com.welmerex.sprite.sdk.engine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.welmerex.sprite.sdk.animation.FHPageAnimation;
import com.welmerex.sprite.sdk.common.FHBaseActivity;
import com.welmerex.sprite.sdk.common.FHSettingsManager;
import com.welmerex.sprite.sdk.common.IFHActivityResultListener;
import com.welmerex.sprite.sdk.common.IFHPageListener;
import com.welmerex.sprite.sdk.component.singleton.FHConsoleComponent;
import com.welmerex.sprite.sdk.unity.FHCloseInfo;
import com.welmerex.sprite.sdk.unity.FHOpenInfo;
import com.welmerex.sprite.sdk.unity.FHSize;
import com.welmerex.sprite.sdk.utils.FHCodeUtil;
import com.welmerex.sprite.sdk.utils.FHFileUtil;
import com.welmerex.sprite.sdk.utils.FHLog;
import com.welmerex.sprite.sdk.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class FHPageManager {
	public String mAppId = "";

	public ArrayList<FHPageInstance> pages;
	private FHHomeInstance homeInstance;
	private HashMap<String,Object> tempMap;
	private int activeIndex;
	
	private FHConfig config = null;
	
	private int ActivityForResultRequestCodeOutside;
	/**
	 * Its keys serve as the set of request codes already taken.
	 */
	private HashMap<Integer, Integer> ActivityForResultRequestCodeOutsideArray;    //通过该数组,来保证要注册的requestCode是唯一的
	private HashMap<Integer, IFHActivityResultListener> ActivityForResultRequestCodeOutsideMap;
	private final static int ActivityForResultRequestCode = 0;
	
	public HashMap<Integer, IFHActivityResultListener> getActivityForResultRequestCodeOutsideMap(){
		return ActivityForResultRequestCodeOutsideMap;
	}
	
	/**
	 * A requestCode of 0 asks for an automatic code: the counter is bumped and then advanced past
	 * taken codes. With the counter at 0 and codes 1 and 2 registered explicitly, it moves to 1,
	 * then 2, then 3, and returns 3. A nonzero code that is already taken returns 0. With a null
	 * listener the code is returned but not recorded, so it can be handed out again.
	 */
	public int registerActivityForResultResquestCodeOutside(IFHActivityResultListener object, int requestCode) {
		int defaultValue = 0;
				
		//返回唯一的自增长 requestCode
		if (requestCode == ActivityForResultRequestCode) {

			//RequestCode + 1
			ActivityForResultRequestCodeOutside = ActivityForResultRequestCode + ActivityForResultRequestCodeOutside + 1;

			while (ActivityForResultRequestCodeOutsideArray.get(ActivityForResultRequestCodeOutside) != null) {  //当前的存在之前的id
				ActivityForResultRequestCodeOutside = ActivityForResultRequestCodeOutside + 1;
			}

			if (object != null) {
				ActivityForResultRequestCodeOutsideMap.put(ActivityForResultRequestCodeOutside, object);
				ActivityForResultRequestCodeOutsideArray.put(ActivityForResultRequestCodeOutside, ActivityForResultRequestCodeOutside);
			}
			return ActivityForResultRequestCodeOutside;

		} else {
			if (ActivityForResultRequestCodeOutsideArray.get(requestCode) != null) {  //requestCode 重复时，不允许注册
				FHLog.e("ActivityForResultCode重复，请更换");
				return defaultValue;
			}
			
			//未注册过的自定义 requestCode,直接登记
			if (object != null) {
				ActivityForResultRequestCodeOutsideMap.put(requestCode, object);
				ActivityForResultRequestCodeOutsideArray.put(requestCode, requestCode);
			}
		}

		return requestCode;
	}
	
	public FHPageManager(Context context, String appid){
		pages = new ArrayList<FHPageInstance>();
		tempMap = new HashMap<String, Object>();
		activeIndex = 0;
		
		mAppId = appid;
		config = new FHConfig(null, mAppId, context);

		ActivityForResultRequestCodeOutside = ActivityForResultRequestCode;
		ActivityForResultRequestCodeOutsideArray = new HashMap<Integer, Integer>();
		ActivityForResultRequestCodeOutsideMap = new HashMap<Integer, IFHActivityResultListener>();
	}
	public FHConfig getConfig() {
		return config;
	}
	public FHPageInstance getActivePage() {
		return getPage(activeIndex);
	}

	/**
	 * With three pages, index 5 gives the last page and -1 gives the first.
	 */
	private FHPageInstance getPage(int index) {
		FHPageInstance instance = null;
		if (pages.size() <= 0) {
			instance = homeInstance;
		}else if(index >= pages.size()){
			instance = pages.get(pages.size() - 1);
		}else if(index < 0){
			instance = pages.get(0);
		}else {
			instance = pages.get(index);
		}

		return instance;
	}

	/**
	 * Removes the entry, so each stored object can be fetched this way only once; getObject leaves
	 * it in place.
	 */
	public Object getTempObject(String key) {
		return tempMap.remove(key);
	}

	public Object getObject(String key) {
		return tempMap.get(key);
	}
	
	public void removeObject(String key) {
		tempMap.remove(key);
	}

	public void startHomePage(FHHomeInstance homeInstance, String path, JSONObject params){
		this.homeInstance = homeInstance;
		this.homeInstance.startHomePage(path, params);
	}

	public FHPageInstance openPage(Activity activity,IFHPageListener listener, FHOpenInfo info, String appid, int width, int height) {
		// Added before loading; a page whose content is empty or fails to build is taken out of
		// the list again and null is returned.
		FHPageInstance temp = new FHPageInstance(activity, info, appid);
		pages.add(temp); // for close
		
		if(info.content==null){//若 外部未传入需访问的content，则直接自己读取
			if(info.url!=null && info.url.length()>0){
				info.content = FHFileUtil.readText(info.url, appid, activity);
				if(FHSettingsManager.getInstance(activity).isDebugModeEnabled()){
					//调试模式下form控制台输出当前页面地址
					printPageUrl(info.url);
				}
			}
		}
		
		if(StringUtils.isEmpty(info.content)){
			pages.remove(temp);
			temp = null;
		}else{
			temp.layoutSize = new FHSize(width, height);
			temp.listener = listener;
			if (temp.createView()) {
				// Only a page that built successfully becomes active, as the last entry in the
				// list.
				activeIndex = pages.size() - 1;
			} else {
				pages.remove(temp);
				temp = null;
			}
		}
		
		return temp;
	}
	
	private void printPageUrl(String pageUrl){
		String logContent = "页面地址: " + pageUrl;
		FHConsoleComponent.sendLogToMBuilder(1,logContent,"debug");
	}

	/**
	 * Launches from the active page's activity with request code 0. The new activity receives only
	 * the info id and the app id, and looks up the info itself in tempMap.
	 */
	public void openPage(FHOpenInfo info) {
		FHPageInstance instance = getActivePage();
		Intent intent = new Intent(instance.activity, FHBaseActivity.class);
		String id = info.infoId;
		tempMap.put(id, info);
		intent.putExtra("open", id);
		intent.putExtra("appid", info.mAppid);
		instance.activity.startActivityForResult(intent, 0);
		FHPageAnimation.openPageAnimation(instance.activity, info.openAnimation);
	}

	public void closePage(FHCloseInfo info) {
		FHPageInstance instance = getActivePage();
		closePage(instance, info);
	}

	public void closePage(FHPageInstance instance) {
		closePage(instance, null);
	}
	
	/**
	 * The first page, and a page not in the list (indexOf gives -1, then -2), both clamp to index
	 * 0. So the first page's parent is itself.
	 */
	public FHPageInstance getParentPage(FHPageInstance instance){
		int index = pages.indexOf(instance);
		index -= 1;
		return getPage(index);
	}
	
	/**
	 * Matches on the V8 context id of each page's script engine and returns null when no page
	 * matches.
	 */
	public FHPageInstance getPageById(int id){
		Iterator<FHPageInstance> iterator = pages.iterator();
		FHPageInstance instance;
		while(iterator.hasNext()){
			instance=iterator.next();
			if(instance.jsEngine.getV8().contextId ==id){
				return instance;
			}
		}
		return null;
	}

	/**
	 * destroy is fired before the activity finishes, while the page is still listed. activeIndex
	 * is decremented whichever page closes, and getPage clamps the result.
	 */
	public void closePage(FHPageInstance instance, FHCloseInfo closeInfo) {
		instance.fire("destroy");
		if (closeInfo != null) {
			instance.closeInfo = closeInfo;
			String result = FHCodeUtil.uuid();
			tempMap.put(result, closeInfo);
			Intent it = new Intent();
			it.putExtra("close", result);
			instance.activity.setResult(0, it);
		}
		instance.activity.finish();
		FHPageAnimation.closePageAnimation(instance.activity, instance.openInfo.closeAnimation);
		pages.remove(instance);
		activeIndex--;
	}

	public FHHomeInstance getHomeInstance() {
		return homeInstance;
	}
}
