/*
 * Lets the user pick Chinese or English, then applies the choice by saving the "language"
 * preference and restarting from WelcomeActivity. onCreate must call initId before setHeader,
 * because setHeader ticks a check box from the saved value.
 */
package com.welmerex.mobileark.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.welmerex.mos.contact.utils.ActivityUtil;
import com.welmerex.util.ActivityManager;
import com.welmerex.util.Utils;
import com.gzgas.mobileark.R;

public class LanguageSettingActivity extends BaseActivity {

	private LinearLayout cn_layout;
	private LinearLayout en_Layout;
	private CheckBox cn_check;
	private CheckBox en_check;

	@Override
	public void initHandler(Message msg) {

	}

	@Override
	public void initLayout() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobark_activity_language_setting);
		findAllButton();
		initId();
		setHeader();
		initEvent();
	}

	private void initId() {
		cn_layout = (LinearLayout) $(R.id.cn_layout);
		en_Layout = (LinearLayout) $(R.id.en_layout);

		cn_check = (CheckBox) $(R.id.cn_check);
		en_check = (CheckBox) $(R.id.en_check);
	}

	private void setHeader() {
		backImage.setVisibility(View.VISIBLE);
		mobark_img_third.setVisibility(View.VISIBLE);
		titleText.setText(Utils.getString(R.string.more_language_setting));
		// Only "en" and "cn" tick a box; an empty or any other value leaves both unchecked.
		String lge = ActivityUtil.getPreference(getApplicationContext(), "language", "", false);
		if ("en".equals(lge)) {
			en_check.setChecked(true);
		} else if ("cn".equals(lge)) {
			cn_check.setChecked(true);
		}
	}

	private void initEvent() {
		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// Each row ticks its own box and clears the other, so at most one is checked after a row
		// tap.
		cn_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				cn_check.setChecked(true);
				en_check.setChecked(false);
			}
		});
		en_Layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				en_check.setChecked(true);
				cn_check.setChecked(false);
			}
		});

		mobark_img_third.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// If neither box is checked the preference keeps its old value, yet the restart
				// still happens.
				if (en_check.isChecked()) {
					ActivityUtil.setPreference(getApplicationContext(), "language", "en", false);
				} else if (cn_check.isChecked()) {
					ActivityUtil.setPreference(getApplicationContext(), "language", "cn", false);
				}
				Intent intent = new Intent(LanguageSettingActivity.this, WelcomeActivity.class);
				intent.putExtra("languageSet", true);

				// When a main activity is registered, every tracked activity is popped through
				// ActivityManager; then WelcomeActivity starts with languageSet true and this
				// screen finishes.
				if (ActivityManager.getScreenManager().getMainActivity() != null) {
					ActivityManager.getScreenManager().popAllActivity();
				}
				startActivity(intent);
				finish();
			}
		});
	}

}
