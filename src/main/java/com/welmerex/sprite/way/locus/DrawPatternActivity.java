/*
 * Shows a full-screen unlock screen that checks each drawn pattern against the stored one and
 * counts the attempts. startPattern opens it through the global handler. While isShow is set,
 * further calls do nothing. onCreate reads the prompt, logo and JSON style through
 * LocusPassWordView statics and the static page, so page must be set before launch because its app
 * ID is read unconditionally. A correct pattern closes the screen and posts the JS callback
 * numbered by setCallback. Using up the attempts or tapping the forget text closes it and then
 * opens the forget page or reloads the app.
 */
package com.welmerex.sprite.way.locus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.sprite.sdk.R;
import com.welmerex.sprite.sdk.component.singleton.FHAppComponent;
import com.welmerex.sprite.sdk.engine.FHApplicationInfoManager;
import com.welmerex.sprite.sdk.engine.FHPageInstance;
import com.welmerex.sprite.sdk.engine.FHPageManager;
import com.welmerex.sprite.sdk.unity.FHOpenInfo;
import com.welmerex.sprite.sdk.utils.FHCssUtil;
import com.welmerex.sprite.sdk.utils.FHFileUtil;
import com.welmerex.sprite.sdk.utils.FHImageUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DrawPatternActivity extends Activity {
	private LocusPassWordView lpwv;
	/**
	 * Shared with the pattern view and read for the app ID and JS engine, including inside
	 * runnables posted after this screen has finished.
	 */
	public static FHPageInstance page;
	private TextView tipText;
	private TextView forgetText;
	int tip_color = Color.parseColor("#484848");
	int tip_error_color = Color.parseColor("#e21e25");
	/**
	 * Completed patterns drawn in this instance, right or wrong; starts at zero each time the
	 * activity is created.
	 */
	private int drawTime = 0;
	/**
	 * JS function handle run on unlock; -1 means none, and onDestroy resets it to -1.
	 */
	public static int setCallback;
	/**
	 * Set by startPattern before the activity exists so repeated calls open one screen; cleared on
	 * unlock, on forget and in onDestroy.
	 */
	public static boolean isShow = false;
	/** Set by the gaea web view before it opens the camera, whose return is no new start. */
	public static boolean skipLockCheck = false;
	boolean reloadApp=false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		boolean ispad = false;
		// Puts the shared view flag in draw-to-unlock state; SetPatternActivity sets it false in
		// its onStart, so onStart here sets it again whenever this screen comes back to the front.
		LocusPassWordView.isDrawPattern = true;
		if (ispad) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			setContentView(R.layout.exmobi_drawpattern_activity_pad);
			RelativeLayout root = (RelativeLayout) this
					.findViewById(R.id.exmobi_pattern_layout);
			root.setBackgroundResource(R.drawable.exmobi_pattern_bg_pad);
		} else {
			setContentView(R.layout.exmobi_drawpattern_activity);
		}

		tipText = (TextView) this.findViewById(R.id.exmobi_tip);
		forgetText = (TextView) this.findViewById(R.id.exmobi_tip_forget);
		LocusPassWordView.prompt = LocusPassWordView
				.getPatternPrompt(DrawPatternActivity.this);
		// An empty prompt hides the tip line instead of showing a blank one.
		if (LocusPassWordView.prompt.length() > 0) {
			tipText.setText(LocusPassWordView.prompt);
		} else {
			tipText.setVisibility(View.GONE);
		}

		ImageView logoImage = (ImageView) this
				.findViewById(R.id.exmobi_pattern_logo);
		LocusPassWordView.logoPath = LocusPassWordView
				.getPatternLogo(DrawPatternActivity.this);
		if (LocusPassWordView.logoPath != null
				&& LocusPassWordView.logoPath.length() > 0) {
			// The logo path is resolved inside the current page's app; a drawable that fails to
			// load leaves the logo view as the layout has it.
			String path = FHFileUtil.getFilePath(LocusPassWordView.logoPath,
					page.getAppID(), DrawPatternActivity.this);
			Drawable drawable = FHImageUtil.getDrawable(path,
					DrawPatternActivity.this);
			if (drawable != null) {
				logoImage.setImageDrawable(drawable);
				logoImage.setVisibility(View.VISIBLE);
			}
		}

		initListener();
		
		loadCDF();
		
		//不出现动画
		overridePendingTransition(0, 0);

	}

	@Override
	protected void onStart() {
		LocusPassWordView.isDrawPattern = true;
		super.onStart();
	}
	void initListener() {
		lpwv = (LocusPassWordView) this.findViewById(R.id.exmobi_mLocusPassWordView);
		lpwv.page = page;
		lpwv.setOnCompleteListener(new LocusPassWordView.OnCompleteListener() {

			@Override
			public void onComplete(String mPassword) {
				drawTime++;
				// The strict greater-than lets the last allowed draw still be checked: with a
				// limit of 5, a fifth draw is verified, and only a sixth skips verification and
				// goes straight to forget.
				if (drawTime > LocusPassWordView
						.getCheckNumber(DrawPatternActivity.this)) {
					forgetPattern();
					return;
				}
				boolean isTrue = lpwv.verifyPassword(mPassword);
				if (isTrue) {
					isShow = false;
					// The screen is closed first, then the callback is posted with no arguments to
					// the global handler.
					DrawPatternActivity.this.finish();
					if (setCallback != -1 && page != null
							&& page.jsEngine != null) {
						FHApplicationInfoManager.globalHandler
								.post(new Runnable() {

									@Override
									public void run() {
										page.jsEngine.callFunction(null,
												setCallback,
												null);
									}

								});
					}
				} else {
					// A wrong draw that reaches the limit goes to forget instead of showing "0"
					// tries left: with a limit of 5, wrong draws 1 to 4 show 4, 3, 2, 1 and the
					// fifth calls forgetPattern.
					if (drawTime >= LocusPassWordView
							.getCheckNumber(DrawPatternActivity.this)) {
						forgetPattern();
						return;
					}
					lpwv.markError();
					tipText.setTextColor(tip_error_color);
					// English text gets spaces around the remaining count; other languages join
					// the strings directly.
					if (getResources().getConfiguration().locale.getLanguage()
							.toLowerCase().startsWith("en")) {
						tipText.setText(getResources().getString(
								R.string.exmobi_setpattern_tip_error)
								+ " "
								+ (LocusPassWordView
										.getCheckNumber(DrawPatternActivity.this) - drawTime)
								+ " "
								+ getResources().getString(
										R.string.exmobi_setpattern_tip_time));
					} else {
						tipText.setText(getResources().getString(
								R.string.exmobi_setpattern_tip_error)
								+ (LocusPassWordView
										.getCheckNumber(DrawPatternActivity.this) - drawTime)
								+ getResources().getString(
										R.string.exmobi_setpattern_tip_time));
					}
				}
			}
		});

		forgetText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				forgetPattern();
			}
		});
	}

	/**
	 * Closes the screen and then, on the global handler, opens the forget URL as a page in the
	 * same app; an empty URL, or one whose file is not found in the app, reloads the whole app
	 * instead.
	 */
	void forgetPattern() {
		
		isShow = false;
		this.finish();
		final String url = LocusPassWordView
				.getForgetUlr(DrawPatternActivity.this);
		FHApplicationInfoManager.globalHandler
				.post(new Runnable() {

					@Override
					public void run() {
						// Runs after finish, so it uses the static page as it stands when the
						// handler runs.
						FHPageManager manager = FHApplicationInfoManager
								.getInstance().getApplicationInfoByAppId(
										page.activity, page.getAppID())
								.getFHPageManager();
						FHOpenInfo info = new FHOpenInfo();
						if (TextUtils.isEmpty(url)
								||!FHFileUtil.fileExist(url, page.getAppID(),page.activity)) {
							// 重新加载应用
							FHAppComponent.reloadApp(page.jsEngine);
						} else {
							// 打开忘记密码重定向页面
							info.url = url;
							manager.openPage(info);
						}
					}
				});
	}

	/**
	 * Applies the JSON style from LocusPassWordView; each key is read in its own try block, so a
	 * missing key is only logged and that item keeps its fallback.
	 */
	void loadCDF() {
		String json = LocusPassWordView.getPatternStyle(this);
		JSONObject jsonObj = null;
		try {
			jsonObj = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		String path = null;
		try {
			path = jsonObj.getString("bgImage");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		    path = FHFileUtil.getFilePath(path, page.getAppID(), this);
		// The background is replaced only when a path resolves and its image loads; otherwise the
		// layout background stays.
		if (path!=null) {
			Drawable bg = FHImageUtil.getDrawable(path, this);
			if (bg != null) {
				RelativeLayout root = (RelativeLayout) this
						.findViewById(R.id.exmobi_pattern_layout);
				root.setBackgroundDrawable(bg);
			}
		}

		String tipColor = null;
		try {
			tipColor = jsonObj.getString("tipColor");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		int color = FHCssUtil.parseColor(tipColor,
				Color.parseColor("#000000"));
		// A parsed colour is applied only when it is not Color.TRANSPARENT; otherwise the field
		// keeps its initial value.
		if (color != Color.TRANSPARENT) {
			tipText.setTextColor(color);
			tip_color=color;
		}
		String tipErrorColor = null;
		try {
			tipErrorColor = jsonObj.getString("tipErrorColor");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		color = FHCssUtil.parseColor(tipErrorColor,
				Color.parseColor("#ff0000"));
		if (color != Color.TRANSPARENT) {
			// The error colour is only stored here; it is applied to the tip on the first wrong
			// draw.
			tip_error_color=color;
		}
		String forgetColor = null;
		try {
			forgetColor = jsonObj.getString("forgetColor");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		color = FHCssUtil.parseColor(forgetColor,
				Color.parseColor("#0a7fff"));
		if (color != Color.TRANSPARENT) {
			forgetText.setTextColor(color);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed on both key down and key up, so the lock screen cannot be dismissed
		// with Back.
		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK:
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		isShow = false;
		setCallback = -1;
		super.onDestroy();
		
		if (reloadApp) {
			
		}
	}
	
	/**
	 * isShow is set synchronously before the start is posted, so a second call made before the
	 * activity appears returns at once.
	 */
	public static void startPattern(final Context context) {
		
		if (isShow) {
			return;
		}
		isShow=true;
		
		
		FHApplicationInfoManager.globalHandler
		.post(new Runnable() {

			@Override
			public void run() {
				Intent intent = new Intent(context,
						DrawPatternActivity.class);
				context.startActivity(intent);
			}
		});
	}
}
