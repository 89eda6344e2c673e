/*
 * Hosts one sprite page. onCreate finds its FHOpenInfo, either by the id saved in the instance
 * state or by the "open" and "appid" intent extras, then builds an FHSpriteView sized to the
 * display and makes its native view the content. The lifecycle, result, focus, configuration and
 * key callbacks are then forwarded to that view, so they depend on mRootView having been built.
 */
package com.welmerex.sprite.sdk.common;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.Toast;

import com.welmerex.sprite.export.FHSpriteUmengMtjEngine;
import com.welmerex.sprite.export.FHSpriteView;
import com.welmerex.sprite.sdk.animation.FHWindowSoftInputMode;
import com.welmerex.sprite.sdk.engine.FHApplicationInfo;
import com.welmerex.sprite.sdk.engine.FHApplicationInfoManager;
import com.welmerex.sprite.sdk.engine.FHPageManager;
import com.welmerex.sprite.sdk.unity.FHOpenInfo;
import com.welmerex.sprite.sdk.utils.FHJsonUtil;
import com.welmerex.sprite.sdk.utils.FHScreenUtil;

import org.json.JSONObject;

/**
 * activity代理类
 */
public class FHBaseActivity extends Activity {
	//解决横竖屏切换出现的问题
	
	static String mOpenInfoId = null;
	public FHOpenInfo mOpenInfo;
	public FHSpriteView mRootView = null;
	/**
	 * Cleared on the first gain of window focus, so the "animator" event is posted once per
	 * activity instance.
	 */
	boolean firstFocus = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String openInfoId;
		// On restore appId stays at the shared spriteAppId, because the saved bundle carries only
		// the open-info id.
		String appId = FHApplicationInfoManager.spriteAppId;
		if (savedInstanceState != null && savedInstanceState.getString("openInfoId") != null) {//如果是从recent重启的
			openInfoId = savedInstanceState.getString("openInfoId");
			// The static copy is cleared once the restored id has been read from the bundle.
			mOpenInfoId = null;
		} else {
			openInfoId = getIntent().getStringExtra("open");
			appId = getIntent().getStringExtra("appid");
		}

		FHApplicationInfo applicationInfo = FHApplicationInfoManager
				.getInstance().getApplicationInfoByAppId(this, appId);
		// Without an application info nothing is built and mRootView stays null while finish()
		// ends the activity; this is why onDestroy checks mRootView.
		if (applicationInfo == null) {
			Toast.makeText(this, "页面加载失败", Toast.LENGTH_SHORT).show();
			this.finish();
		} else {
			FHPageManager pageManager = applicationInfo.getFHPageManager();
			mOpenInfo = (FHOpenInfo) pageManager.getObject(openInfoId);
			// An unknown or missing id still yields a page, built from a fresh FHOpenInfo with its
			// default fields.
			if (mOpenInfo == null) {
				mOpenInfo = new FHOpenInfo();
			}
			int width = FHScreenUtil.getDisplayWidth(this);
			// The height takes the page's status bar type into account, so two pages on one screen
			// can get different heights.
			int height = FHScreenUtil.getDisplayHeight(this, mOpenInfo.statusBar);
			mRootView = new FHSpriteView(this, mOpenInfo, width, height,mOpenInfo.mAppid);
			setContentView(mRootView.getNativeView());
			// Runs after setContentView and receives the same bundle, which is null on a fresh
			// start.
			mRootView.onCreate(savedInstanceState);
			if (mOpenInfo.softInputMode == FHWindowSoftInputMode.adjustResize && mOpenInfo.statusBar == FHStatusBarType.transparent) {
			}
		}
	}

	@Override
	public void onBackPressed() {
		// super is not called, so the back key does only what the root view does with it.
		mRootView.onBackPressed();
	}

	@Override
	protected void onStart() {
		super.onStart();
		mRootView.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mRootView.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mRootView.onPause();
		FHSpriteUmengMtjEngine.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		int screenO = getResources().getConfiguration().orientation;
		int setO = getRequestedOrientation();

		//判断状态栏强制横竖屏和整个app横竖屏是否不同
		if (screenO != setO ) {
			// Re-asserts the orientation already requested whenever it differs from the current
			// configuration's orientation value.
			setRequestedOrientation(setO);
		}
		mRootView.onResume();
		FHSpriteUmengMtjEngine.onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mRootView != null) {
			mRootView.onDestroy();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mRootView.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus&&firstFocus) {
			firstFocus = false;
			// The Handler is created on the UI thread, where this callback runs, so the "animator"
			// event fires there 50 milliseconds after the first focus.
			new Handler().postDelayed(new Runnable() {
					public void run() {
						mRootView.pageInstance.fire("animator");
					}
					}, 50);
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stored in the bundle so that a recreated activity can find the same FHOpenInfo through the
		// page manager.
		mOpenInfoId = mOpenInfo.infoId;
		outState.putString("openInfoId", mOpenInfoId);
		// The root view receives the same id alongside the bundle.
		mRootView.onSaveInstanceState(outState, mOpenInfoId);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		//当app的横竖屏状态改变或者键盘的显示隐藏状态改变时，直接走这里处理
		super.onConfigurationChanged(newConfig);
		// Width and height are recomputed after the change and passed to the root view in a JSON
		// object with "width" and "height" fields.
		int width = FHScreenUtil.getDisplayWidth(FHBaseActivity.this);
		int height = FHScreenUtil.getDisplayHeight(FHBaseActivity.this, mOpenInfo.statusBar);
		JSONObject jsonObject = FHJsonUtil.string2JsonObject("");
		FHJsonUtil.putInt(jsonObject, "width", width);
		FHJsonUtil.putInt(jsonObject, "height", height);
		mRootView.onConfigurationChanged(newConfig, jsonObject);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The root view sees each key first; returning true there skips the activity's default
		// handling of that key.
		if (mRootView.onKeyDown(keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (mRootView.onKeyUp(keyCode, event)) {
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
}
