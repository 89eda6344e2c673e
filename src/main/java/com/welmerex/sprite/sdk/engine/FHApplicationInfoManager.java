/*
 * Keeps a registry of FHApplicationInfo objects keyed by app id, reached through a lazily created
 * shared instance. Lookups can create and store an entry on demand, but only for the spriteAppId
 * value or when the caller's Context is a JsService. A page can also be found by its V8 context id
 * by scanning the pages of every registered app. closeApp may clear connection cookies, then
 * destroys the app and drops it from the map.
 */
package com.welmerex.sprite.sdk.engine;

import android.content.Context;
import android.os.Handler;

import com.welmerex.sprite.sdk.jsservice.JsService;
import com.welmerex.sprite.sdk.net.FHConnectManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * @Description:管理 FHApplicationInfo
 */
public class FHApplicationInfoManager {

	/**
	 * Created by the first constructor call, on whatever thread runs it. android.os.Handler()
	 * binds to that thread's Looper and throws if the thread has none.
	 */
	public static Handler globalHandler;

    private HashMap<String, FHApplicationInfo> appMap = new HashMap<>();

    private static FHApplicationInfoManager ourInstance = null;

	/**
	 * Only this app id makes getApplicationInfoByAppId create a missing entry for any non-null
	 * context.
	 */
	public static String spriteAppId = "spritAppId";

	/**
	 * Creates the instance on first call. The constructor is public too, so other instances can
	 * exist, each with its own appMap but sharing globalHandler.
	 */
	public static FHApplicationInfoManager getInstance() {
        if(ourInstance == null){
            ourInstance = new FHApplicationInfoManager();
        }
        return ourInstance;
    }

    public FHApplicationInfoManager() {
		if(globalHandler == null){
			globalHandler = new Handler();
		}
    }

	public void initAppManager(Context context){

	}

    public void addApp(String appid, FHApplicationInfo appInfo) {
        appMap.put(appid, appInfo);
    }

    public HashMap<String, FHApplicationInfo> getAppMap() {
        return appMap;
    }

    /**
     * The size and key checks only guard the call. HashMap.remove on a missing key already does
     * nothing.
     */
    public void removeApp(String appId) {
        if(appMap.size() > 0){
            if(appMap.containsKey(appId)){
                appMap.remove(appId);
            }
        }
    }

    public void clearApp() {
        appMap.clear();
    }

    /**
     * Returns the stored entry if present. Otherwise it creates and stores one when appId equals
     * spriteAppId and context is non-null, or when context is a JsService, and returns null in
     * every other case. With a non-null context and no entry, appId must be non-null because
     * equals is called on it.
     */
    public FHApplicationInfo getApplicationInfoByAppId(Context context, String appId){
        FHApplicationInfo applicationInfo = null;
        if(appMap.size() > 0){
            if(appMap.containsKey(appId)){
                applicationInfo = appMap.get(appId);
            }
        }

        if((null == applicationInfo) && (context != null) && appId.equals(spriteAppId)) {
            applicationInfo = new FHApplicationInfo(context, appId);
            addApp(appId, applicationInfo);
        }

		// This check runs after the spriteAppId branch, so an entry made there is kept and not
		// replaced.
		if(context instanceof JsService){
			if(applicationInfo == null) {
				applicationInfo = new FHApplicationInfo(context, appId);
				addApp(appId, applicationInfo);
			}
		}

        return applicationInfo;
    }

	/**
	 * The order across apps follows HashMap iteration. The first page whose V8 contextId matches
	 * is returned, and null if none match.
	 */
	public FHPageInstance getPageInstanceByContextId(int currentContextId){
		for(Map.Entry<String,FHApplicationInfo> entry : appMap.entrySet()){
			FHApplicationInfo appInfo = entry.getValue();
			Iterator<FHPageInstance> iterator = appInfo.getFHPageManager().pages.iterator();
			while(iterator.hasNext()){
				FHPageInstance pageInstance = iterator.next();
				if(pageInstance.jsEngine.getV8().contextId == currentContextId){
					return pageInstance;
				}
			}
		}
		return null;
	}

	/**
	 * Cookies are cleared only when neither isSDKOpenApp nor mIsSDKView is set. appDestroy then
	 * runs before the entry is removed.
	 */
	public void closeApp(String appId){
        if(appMap.size() > 0){
            if(appMap.containsKey(appId)){
				FHApplicationInfo appInfo = appMap.get(appId);
				
				if(!appInfo.isSDKOpenApp && !appInfo.mIsSDKView){
					FHConnectManager.getInstance().cleanCookies();
				}

                appInfo.appDestroy();
                removeApp(appId);
					
			}
		}
	}
}
