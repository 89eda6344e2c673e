/*
 * The form is built in code into the simple layout: a phone field, a code field, a new-password
 * field only for forget_pwd, then the get-code and OK buttons in that order. Get-code sends the
 * typed phone with the type, and OK runs confirm(), which sends either a code check or a password
 * reset. Each request carries a number that comes back as msg.what, and initHandler branches on
 * that number and on mType. Depending on the branch it shows a toast, logs in, stores the bound
 * phone or moves on to the main screen. mType is read in initLayout and used by every later step,
 * including the back key.
 */
package com.welmerex.mobileark.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gzgas.mobileark.R;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.net.event.more.CheckSmsCodeEvent;
import com.welmerex.mobileark.net.event.more.ResetPasswdEvent;
import com.welmerex.mobileark.net.event.more.SendSmsCodeEvent;
import com.welmerex.mobileark.net.rsp.more.SmsCodeRsp;
import com.welmerex.mobileark.service.LoginManager;
import com.welmerex.util.InitUtil;

/**
 * Phone screen of the login flow. type "phone_bind": the server asks the user to bind a phone
 * before the main screen (InitUtil); "msg_login" and "forget_pwd": sign-in by SMS and password
 * reset from the login screen. The server sends a code to the phone (36872) and checks it (36873;
 * 36881 with the new password for forget_pwd). Leaving it returns to the login screen, since the
 * login is not complete without it.
 */
public class PhoneBindActivity extends SimpleActivity {
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_TYPE = "type";
	public static final String EXTRA_PHONE = "phone";

	/**
	 * Protected so PhoneValidateActivity works with the same type. When the caller gave no type it
	 * is null, and a successful code check then takes the last branch of initHandler and opens the
	 * main screen.
	 */
	protected String mType;
	private EditText mPhone;
	private EditText mCode;
	/**
	 * Null unless the type is forget_pwd. confirm() uses that null to choose a code check over a
	 * password reset.
	 */
	private EditText mNewPassword;

	public static void actionStart(Activity activity, String title, String type, String phone) {
		activity.startActivity(intent(activity, PhoneBindActivity.class, title, type, phone));
	}

	/**
	 * Lets a subclass open its own class with the same three extras. The phone may be an empty
	 * string, as PhoneValidateActivity passes.
	 */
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
		if ("phone_bind".equals(mType) || "double_validate".equals(mType)) {
			// the server asked for the phone at login (InitUtil); the other types are the user's own
			TextView text = (TextView) findViewById(R.id.simple_text);
			text.setText(R.string.phone_bind_message);
			text.setVisibility(View.VISIBLE);
		}
		LinearLayout form = (LinearLayout) findViewById(R.id.simple_buttons);
		mPhone = field(form, R.id.phone_bind_number, R.string.phone_bind_number, InputType.TYPE_CLASS_PHONE);
		if ("double_validate".equals(mType)) {
			// the code goes to the phone the account is bound to
			mPhone.setText(GlobalSet.BINDPHONE);
			// For double_validate the field cannot be edited, so the bound number set just above
			// is what gets sent.
			mPhone.setEnabled(false);
		} else {
			mPhone.setText(getIntent().getStringExtra(EXTRA_PHONE));
		}
		mCode = field(form, R.id.phone_bind_code, R.string.more_phone_bind_code, InputType.TYPE_CLASS_NUMBER);
		if ("forget_pwd".equals(mType)) {
			mNewPassword = field(form, R.id.phone_bind_new_password, R.string.more_pwd_new_hint,
					InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		button(form, R.id.phone_bind_get_code, R.string.more_phone_bind_time).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing is sent when phone() returned null, since it has already shown a toast.
				// The answer arrives in initHandler tagged 36872.
				if (phone() != null) {
					sendHttpMsg(new SendSmsCodeEvent(phone(), mType), new SmsCodeRsp(36872));
				}
			}
		});
		button(form, R.id.phone_bind_ok, R.string.alert_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirm();
			}
		});
	}

	/**
	 * Each new input is appended to the form, so the order of the calls in initLayout is the order
	 * on screen.
	 */
	private EditText field(LinearLayout form, int id, int hint, int inputType) {
		EditText field = new EditText(this);
		field.setId(id);
		field.setHint(hint);
		field.setInputType(inputType);
		form.addView(field);
		return field;
	}

	/**
	 * Like field(): the button is appended below whatever the form already holds.
	 */
	private Button button(LinearLayout form, int id, int text) {
		Button button = new Button(this);
		button.setId(id);
		button.setText(text);
		form.addView(button);
		return button;
	}

	/** The phone typed (for double_validate the bound one, which the server knows), or null after a toast */
	private String phone() {
		String phone = mPhone.getText().toString().trim();
		// For double_validate even an empty trimmed number is returned and sent, because the field
		// was filled from the bound phone.
		if (phone.length() == 0 && !"double_validate".equals(mType)) {
			showToast(R.string.phone_bind_number_empty);
			return null;
		}
		return phone;
	}

	/** Checks the code with the server: the new password with it for forget_pwd */
	private void confirm() {
		String phone = phone();
		String code = mCode.getText().toString().trim();
		// phone() runs before the code is looked at, so with both fields empty only the phone
		// toast appears.
		if (phone == null) {
			return;
		}
		// Checks run in this order: empty code, then no password field (a code check answered as
		// 36873), then empty password, then the reset (answered as 36881). The new password is
		// sent untrimmed, unlike the phone and the code.
		if (code.length() == 0) {
			showToast(R.string.more_phone_bind_code);
		} else if (mNewPassword == null) {
			sendHttpMsg(new CheckSmsCodeEvent(phone, code, mType), new SmsCodeRsp(36873));
		} else if (mNewPassword.getText().toString().length() == 0) {
			showToast(R.string.more_pwd_new_null);
		} else {
			sendHttpMsg(new ResetPasswdEvent(phone, code, mNewPassword.getText().toString()), new SmsCodeRsp(36881));
		}
	}

	@Override
	public void initHandler(Message msg) {
		// Every reply here is an SmsCodeRsp, whatever request it answers. A failed one shows the
		// server's message and nothing else happens.
		SmsCodeRsp rsp = (SmsCodeRsp) msg.obj;
		if (!rsp.isOK()) {
			showToast(rsp.getResultmessage());
		} else if (msg.what == 36872) {
			showToast(R.string.phone_bind_code_sent);
		} else if (msg.what == 36881) {
			// back to the login screen, which started this one
			showToast(R.string.phone_bind_password_reset);
			finish();
		} else if ("msg_login".equals(mType)) {
			// the server answered the code with a one-time password: sign in with it as login does
			LoginManager.getInstance(this).doLogin(rsp.getLoginName(), rsp.getLoginPassword(),
					new LoginManager.LoginListener() {
						// Progress text from the login is ignored, and this screen stays open
						// here.
						public void onProgress(String info) {
						}
					});
		} else if ("phone_modify".equals(mType)) {
			// The changed number is stored trimmed in the global setting before the screen closes.
			GlobalSet.BINDPHONE = mPhone.getText().toString().trim();
			finish();
		} else {
			// phone_bind, double_validate: the login goes on to the main screen
			if ("phone_bind".equals(mType)) {
				// Only phone_bind stores the number; double_validate used the one that was already
				// bound.
				GlobalSet.BINDPHONE = mPhone.getText().toString().trim();
			}
			InitUtil.goMainActivity(this);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String title = getIntent().getStringExtra(EXTRA_TITLE);
		// A missing title extra gives an empty title rather than null.
		setTitle(title == null ? "" : title);
		// When the layout has no back image, only the back key leads to backToLogin.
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
		// Only the two login-time types reopen the login screen. forget_pwd, msg_login and
		// phone_modify simply close.
		if ("phone_bind".equals(mType) || "double_validate".equals(mType)) {
			startActivity(new Intent(this, LoginActivity.class));
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed so it takes the same route as the title bar's back image.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backToLogin();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
