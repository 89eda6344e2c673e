package com.welmerex.mobileark.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gzgas.mobileark.R;

/**
 * Phone screen of the login flow. type "phone_bind": the server asks the user to bind a phone
 * before the main screen (InitUtil); "msg_login" and "forget_pwd": sign-in by SMS and password
 * reset from the login screen. Leaving it returns to the login screen, since the login is not
 * complete without it.
 */
public class PhoneBindActivity extends SimpleActivity {
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_TYPE = "type";
	public static final String EXTRA_PHONE = "phone";

	protected String mType;

	public static void actionStart(Activity activity, String title, String type, String phone) {
		activity.startActivity(intent(activity, PhoneBindActivity.class, title, type, phone));
	}

	protected static Intent intent(Activity activity, Class<?> cls, String title, String type, String phone) {
		Intent it = new Intent(activity, cls);
		it.putExtra(EXTRA_TITLE, title);
		it.putExtra(EXTRA_TYPE, type);
		it.putExtra(EXTRA_PHONE, phone);
		return it;
	}

	@Override
	public void initLayout() {
		super.initLayout();
		mType = getIntent().getStringExtra(EXTRA_TYPE);
		TextView text = (TextView) findViewById(R.id.simple_text);
		text.setText(R.string.phone_bind_message);
		text.setVisibility(View.VISIBLE);
		EditText phone = new EditText(this);
		phone.setId(R.id.phone_bind_number);
		phone.setHint(R.string.phone_bind_number);
		phone.setInputType(InputType.TYPE_CLASS_PHONE);
		phone.setText(getIntent().getStringExtra(EXTRA_PHONE));
		((FrameLayout) findViewById(R.id.simple_content)).addView(phone);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String title = getIntent().getStringExtra(EXTRA_TITLE);
		setTitle(title == null ? "" : title);
		if (backImage != null) {
			backImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					backToLogin();
				}
			});
		}
	}

	/** The login flow finished the login screen before opening this one: open it again. */
	protected void backToLogin() {
		if ("phone_bind".equals(mType) || "double_validate".equals(mType)) {
			startActivity(new Intent(this, LoginActivity.class));
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backToLogin();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
