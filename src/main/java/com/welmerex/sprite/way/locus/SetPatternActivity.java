/*
 * Lets the user set a new unlock pattern by drawing it twice. The first completed pattern is kept
 * in password and switches on verify. A second pattern that matches is saved through
 * LocusPassWordView.resetPassWord, sets setResult to 0 and closes the screen; a mismatch only
 * shows an error. loadCDF styles the background, title bar, back icon with its pressed image, and
 * the tip colours from JSON. onDestroy posts the JS callback with {"code": setResult}, so closing
 * without saving reports -1; the static page and setCallback must be set before launch.
 */
package com.welmerex.sprite.way.locus;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.sprite.sdk.R;
import com.welmerex.sprite.sdk.engine.FHApplicationInfoManager;
import com.welmerex.sprite.sdk.engine.FHPageInstance;
import com.welmerex.sprite.sdk.utils.FHCssUtil;
import com.welmerex.sprite.sdk.utils.FHFileUtil;
import com.welmerex.sprite.sdk.utils.FHImageUtil;
import com.welmerex.sprite.v8.ParamObject;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPatternActivity extends Activity {
	private LocusPassWordView lpwv;
	public static FHPageInstance page;
	private String password;
	private TextView tipText;
	/**
	 * False until the first pattern is captured and never set back, so after a mismatch the next
	 * draw is again compared with the first pattern.
	 */
	private boolean verify = false;
	Drawable titleDrawable;
	int tip_color = Color.parseColor("#484848");
	int tip_error_color = Color.parseColor("#e21e25");
	public static int setCallback;
	/**
	 * 0 once a pattern is saved, otherwise -1; it is sent as "code" to the callback and reset
	 * after the call.
	 */
	public static int setResult = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		boolean isPAD = false;
		if (isPAD) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			setContentView(R.layout.exmobi_setpattern_layout_pad);
		} else {
			setContentView(R.layout.exmobi_setpattern_layout);
		}
		ImageView deskTopTaskBarGoBack = (ImageView) this
				.findViewById(R.id.exmobi_desktop_taskbar_goback);
		deskTopTaskBarGoBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeThis();

			}
		});
		tipText = (TextView) this.findViewById(R.id.exmobi_tip);

		loadCDF();
		initListener();
		
		//不出现动画
		overridePendingTransition(0, 0);

	}

	@Override
	protected void onStart() {
		// False puts the shared view flag in set-pattern state; DrawPatternActivity sets it true
		// again.
		LocusPassWordView.isDrawPattern = false;
		super.onStart();
	}
	void initListener() {
		lpwv = (LocusPassWordView) this
				.findViewById(R.id.exmobi_mLocusPassWordView);
		lpwv.page = page;
		lpwv.setOnCompleteListener(new LocusPassWordView.OnCompleteListener() {

			@Override
			public void onComplete(String mPassword) {

				if (verify) {
					// The comparison ignores case.
					if (password.equalsIgnoreCase(mPassword)) {
						LocusPassWordView.resetPassWord(
								SetPatternActivity.this, password);
						Toast.makeText(
								SetPatternActivity.this,
								getResources().getText(
										R.string.exmobi_setpattern_tip_success),
								Toast.LENGTH_SHORT).show();
						setResult=0;
						closeThis();
					} else {
						lpwv.markError();
						tipText.setTextColor(tip_error_color);
						tipText.setText(getResources().getString(
								R.string.exmobi_setpattern_tip_different));
					}
				} else {
					verify = true;
					password = mPassword;
					// The view is cleared so the same pattern can be drawn again for confirmation.
					lpwv.clearPassword();
					tipText.setTextColor(tip_color);
					tipText.setText(getResources().getString(
							R.string.exmobi_setpattern_tip_again));
				}
			}
		});

		// Fired by the view for a too-short pattern; it only changes the tip, leaving verify and
		// password as they were.
		lpwv.setOnPatternShortListener(new LocusPassWordView.OnPatternShortListener() {

			@Override
			public void OnPatternShort() {
				tipText.setTextColor(tip_error_color);
				tipText.setText(getResources().getString(
						R.string.exmobi_setpattern_tip_short));
			}
		});
	}

	void closeThis() {

		SetPatternActivity.this.finish();
	}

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
			path = jsonObj.getString("settingBgImage");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		  path = FHFileUtil.getFilePath(path, page.getAppID(),
					this);
		if (path != null && path.length() > 0) {

			Drawable bg = FHImageUtil.getDrawable(path, this);
			if (bg != null) {
				RelativeLayout root = (RelativeLayout) this
						.findViewById(R.id.exmobi_pattern_layout);
				root.setBackgroundDrawable(bg);
			}
		}

		String settingTitleBgColor = null;
		try {
			settingTitleBgColor = jsonObj.getString("settingTitleBgColor");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RelativeLayout title = (RelativeLayout) this
				.findViewById(R.id.exmobi_desktop_taskbar);
		int color = FHCssUtil.parseColor(settingTitleBgColor,
				Color.parseColor("#f9f9f9"));
		// Here the skip value is -1, which is Color.WHITE, not TRANSPARENT, so a white result is
		// not applied but a transparent one is.
		if (color != -1) {
			title.setBackgroundColor(color);
		}
		final ImageView backImage = (ImageView) this
				.findViewById(R.id.exmobi_desktop_taskbar_goback);
		// Cleared so that a missing settingTitleIcon key skips the icon block.
		path = null;
		try {
			path = jsonObj.getString("settingTitleIcon");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (path != null && path.length() > 0) {
			path = FHFileUtil.getFilePath(path, page.getAppID(),
						this);
			final Drawable bg = FHImageUtil.getDrawable(path, this);
			if (bg != null) {
				titleDrawable = bg;
				backImage.setBackgroundDrawable(bg);
			}
		}
		try {
			path = jsonObj.getString("settingTitleClickIcon");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (path != null && path.length() > 0) {
			path = FHFileUtil.getFilePath(path, page.getAppID(),
						this);
			final Drawable bg = FHImageUtil.getDrawable(path, this);
			if (bg != null) {
				// Shows the pressed image on down and restores titleDrawable on up or cancel;
				// returning false lets the click listener still call closeThis.
				backImage.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							backImage.setBackgroundDrawable(bg);
							break;
						case MotionEvent.ACTION_UP:
							backImage.setBackgroundDrawable(titleDrawable);
							break;
						case MotionEvent.ACTION_CANCEL:
							backImage.setBackgroundDrawable(titleDrawable);
							break;
						}
						return false;
					}
				});
			}
		}
		TextView titleView = (TextView) this
				.findViewById(R.id.exmobi_desktop_taskbar_text);
		String settingTitleColor = null;
		try {
			settingTitleColor = jsonObj.getString("settingTitleColor");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		color = FHCssUtil.parseColor(settingTitleColor,
				Color.parseColor("#565656"));
		if (color != Color.TRANSPARENT) {
			titleView.setTextColor(color);
		}

		String tipColor = null;
		try {
			tipColor = jsonObj.getString("tipColor");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		color = FHCssUtil.parseColor(tipColor, Color.parseColor("#000000"));
		if (color != Color.TRANSPARENT) {
			tipText.setTextColor(color);
			tip_color = color;

		}
		String tipErrorColor = null;
		try {
			tipErrorColor = jsonObj.getString("tipErrorColor");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		color = FHCssUtil.parseColor(tipErrorColor, Color.parseColor("#ff0000"));
		if (color != Color.TRANSPARENT) {
			tip_error_color = color;

		}
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The key-down handler swallows Back, and key up closes the screen, so Back here leaves
	 * without saving.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			closeThis();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The callback runs on the global handler only when setCallback is not -1 and a page with
		// an engine exists. After the call, the statics are reset so a later destroy does not call
		// again.
		FHApplicationInfoManager.globalHandler
				.post(new Runnable() {

					@Override
					public void run() {
						if (setCallback != -1 && page != null
								&& page.jsEngine != null) {
							JSONObject json = new JSONObject();
							try {
								json.put("code", setResult);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							ArrayList<ParamObject> param = new ArrayList<ParamObject>();
							param.add(new ParamObject(json));

							page.jsEngine.callFunction(null, setCallback,
									param);
							setCallback = -1;
							page = null;
							setResult = -1;
							setCallback = -1;
						}
					}
				});

	}
}
