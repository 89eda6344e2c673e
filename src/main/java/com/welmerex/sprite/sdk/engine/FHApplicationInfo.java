/*
 * Holds one app's id, its location and how it was opened, and owns its page manager. getRootPath
 * prefers an explicitly set folder over a path derived from the app id. appDestroy tears the app
 * down by finishing the screens of all pages, home included, and destroying each page's script
 * engine.
 */
package com.welmerex.sprite.sdk.engine;

import android.app.Activity;
import android.content.Context;

import com.welmerex.sprite.sdk.common.FHBaseActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * One running app: its id, where its files are, how it was opened, and its pages.
 */
public class FHApplicationInfo {
	public String mAppId;
	public String mAppJsonPath;
	/** opened by a host through FHSpriteEngine.openApp */
	public boolean isSDKOpenApp;
	/** a page embedded in a host's view (FHSpriteEngine.getView) */
	public boolean mIsSDKView;

	private final Context mContext;
	private String mAppRootPath;
	private final FHPageManager pageManager;

	public FHApplicationInfo(Context context, String appId) {
		// The application context is kept when there is one, so this object does not hold on to a
		// screen.
		mContext = context == null ? null : context.getApplicationContext() != null ? context.getApplicationContext() : context;
		mAppId = appId;
		pageManager = new FHPageManager(context, appId);
	}

	public FHPageManager getFHPageManager() {
		return pageManager;
	}

	/**
	 * The app's folder: the folder of its app.json when it was opened with one, else
	 * <files>/sprite/<appId> (where a bundled apps.zip is unpacked).
	 */
	public String getRootPath() {
		if (mAppRootPath != null && mAppRootPath.length() > 0) {
			return mAppRootPath;
		}
		if (mContext == null) {
			return null;
		}
		// For app id "demo" this is <filesDir>/sprite/demo; a null id gives a folder named "null".
		return new File(new File(mContext.getFilesDir(), "sprite"), String.valueOf(mAppId)).getAbsolutePath();
	}

	public void setAppRootPath(String appRootPath) {
		mAppRootPath = appRootPath;
	}

	/**
	 * Ends the app: closes its page screens and stops every page's script.
	 */
	public void appDestroy() {
		// Works on a copy with home added once, so the page list can be cleared afterwards in one
		// step.
		ArrayList<FHPageInstance> pages = new ArrayList<FHPageInstance>(pageManager.pages);
		FHHomeInstance home = pageManager.getHomeInstance();
		if (home != null && !pages.contains(home)) {
			pages.add(home);
		}
		for (FHPageInstance page : pages) {
			Activity activity = page.activity;
			// Only screens of the SDK's base activity are finished, and never a second time.
			if (activity instanceof FHBaseActivity && !activity.isFinishing()) {
				activity.finish();
			}
			page.jsEngine.destroy();
		}
		pageManager.pages.clear();
	}
}
