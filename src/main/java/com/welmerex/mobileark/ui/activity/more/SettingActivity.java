/*
 * Edits the server and VPN settings and stores them. initLayout fills the fields from Global's
 * OaSetInfo, applies the build switches in ConfigUtil and wires the Save button. Save checks the
 * input and, on success, calls leave. save validates the fields, writes every field into the
 * settings object, stores it through Global and then calls clearSettingInfo. leave either goes on
 * to login or just closes. The back key is overridden in the start-flow case so the user cannot
 * return to a screen that does not exist.
 */
package com.welmerex.mobileark.ui.activity.more;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.OaSetInfo;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mobileark.ui.activity.LoginActivity;
import com.welmerex.util.ConfigUtil;
import com.gzgas.mobileark.R;

/**
 * Server settings: address, port and organisation code of the server, and the Sangfor VPN
 * (address, port, user, password) unless the build hides VPN. Opened by the start flow when the
 * settings are missing (extra isFromWelcomAct: saving goes on to the login screen) and from the
 * login screen (extra fromLogin: saving returns to it).
 */
public class SettingActivity extends BaseActivity {
	/**
	 * Extra key; when it is true, saving goes on to LoginActivity and back quits the app.
	 */
	public static final String EXTRA_FROM_WELCOME = "isFromWelcomAct";
	/**
	 * Extra key for opening from login. This class never reads it; that case simply finishes back
	 * to the caller.
	 */
	public static final String EXTRA_FROM_LOGIN = "fromLogin";

	private EditText mIp, mPort, mEcid, mVpnIp, mVpnPort, mVpnUser, mVpnKey;
	private CheckBox mVpnOpen;
	/**
	 * Read in initLayout, then used by onCreate, leave and onKeyDown.
	 */
	private boolean mFromWelcome;

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_setting);
		mFromWelcome = getIntent().getBooleanExtra(EXTRA_FROM_WELCOME, false);
		mIp = (EditText) findViewById(R.id.set_ip);
		mPort = (EditText) findViewById(R.id.set_port);
		mEcid = (EditText) findViewById(R.id.set_ecid);
		mVpnOpen = (CheckBox) findViewById(R.id.set_vpn_open);
		mVpnIp = (EditText) findViewById(R.id.set_vpn_ip);
		mVpnPort = (EditText) findViewById(R.id.set_vpn_port);
		mVpnUser = (EditText) findViewById(R.id.set_vpn_username);
		mVpnKey = (EditText) findViewById(R.id.set_vpn_key);

		OaSetInfo info = Global.getInstance().getSettinfo();
		mIp.setText(info.getIp());
		// A port of 0 or less is shown as an empty field rather than "0", so the user has to enter
		// one.
		mPort.setText(info.getPort() > 0 ? String.valueOf(info.getPort()) : "");
		mEcid.setText(info.getEcid());
		// VPN is on only when the stored flag is exactly "true".
		mVpnOpen.setChecked("true".equals(info.getVpnsangforis()));
		mVpnIp.setText(info.getVpnsangforIp());
		mVpnPort.setText(info.getVpnsangforPort());
		mVpnUser.setText(info.getVpnsangforUsername());
		mVpnKey.setText(info.getVpnsangforKey());

		ConfigUtil config = ConfigUtil.getInstance();
		// When this switch is set, the server address fields are shown but cannot be edited.
		if (config.DISABLE_IP_PORT) {
			mIp.setEnabled(false);
			mPort.setEnabled(false);
		}
		if (config.VPN_HIDDEN) {
			findViewById(R.id.set_vpn_layout).setVisibility(View.GONE);
			// Unchecked before the listener is attached and before showVpnFields runs. The VPN
			// fields stay hidden, and save then stores "false".
			mVpnOpen.setChecked(false);
		}
		// the VPN account fields are not asked for when VPN uses the app account
		final boolean ownAccount = !config.ARK_VPN_SAME_ACCOUNT;
		mVpnOpen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				showVpnFields(isChecked, ownAccount);
			}
		});
		// This sets the initial visibility from the stored state. After that, the listener keeps
		// it in step with the checkbox.
		showVpnFields(mVpnOpen.isChecked(), ownAccount);

		findViewById(R.id.set_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (save()) {
					leave();
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.setting_title);
		// from the start flow there is no screen to go back to
		if (mFromWelcome && backImage != null) {
			backImage.setVisibility(View.GONE);
		}
	}

	private void showVpnFields(boolean on, boolean ownAccount) {
		int v = on ? View.VISIBLE : View.GONE;
		mVpnIp.setVisibility(v);
		mVpnPort.setVisibility(v);
		// The user and password fields appear only when VPN is on and the VPN uses its own
		// account.
		mVpnUser.setVisibility(on && ownAccount ? View.VISIBLE : View.GONE);
		mVpnKey.setVisibility(on && ownAccount ? View.VISIBLE : View.GONE);
	}

	/** Checks the fields and stores them; false (with a toast) when a field is wrong. */
	boolean save() {
		String ip = mIp.getText().toString().trim();
		String portText = mPort.getText().toString().trim();
		if (TextUtils.isEmpty(ip)) {
			showToast(R.string.setting_ip_empty);
			return false;
		}
		int port;
		try {
			port = Integer.parseInt(portText);
		} catch (NumberFormatException e) {
			// Text that is not a number is mapped to -1 so the range check below rejects it.
			port = -1;
		}
		// The valid range is 1..65535. For example, "0" or "abc" fails and "8080" passes.
		if (port < 1 || port > 65535) {
			showToast(R.string.setting_port_wrong);
			return false;
		}
		boolean vpn = mVpnOpen.isChecked();
		String vpnIp = mVpnIp.getText().toString().trim();
		String vpnPort = mVpnPort.getText().toString().trim();
		// With VPN on, both its address and its port are required. The port text is not checked
		// for being a number.
		if (vpn && (TextUtils.isEmpty(vpnIp) || TextUtils.isEmpty(vpnPort))) {
			showToast(R.string.setting_vpn_empty);
			return false;
		}
		OaSetInfo info = Global.getInstance().getSettinfo();
		info.setIp(ip);
		info.setPort(port);
		info.setEcid(mEcid.getText().toString().trim());
		info.setVpnsangforis(vpn ? "true" : "false");
		info.setVpnsangforIp(vpnIp);
		info.setVpnsangforPort(vpnPort);
		info.setVpnsangforUsername(mVpnUser.getText().toString().trim());
		// The VPN password is stored exactly as typed, with surrounding spaces kept. The other
		// text fields are trimmed.
		info.setVpnsangforKey(mVpnKey.getText().toString());
		Global.getInstance().saveSettinfo(info);
		Global.getInstance().clearSettingInfo();
		showToast(R.string.setting_saved);
		return true;
	}

	private void leave() {
		// The login screen is opened only from the start flow. In the other case, finish returns
		// to the screen that opened this one.
		if (mFromWelcome) {
			startActivity(new Intent(this, LoginActivity.class));
			overridePendingTransition(R.anim.mobark_slide_left_in, R.anim.mobark_slide_left_out);
		}
		finish();
	}

	/**
	 * No network responses are expected on this screen.
	 */
	@Override
	public void initHandler(Message msg) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// from the start flow, back leaves the app as the start screen would
		if (keyCode == KeyEvent.KEYCODE_BACK && mFromWelcome) {
			// The back key is consumed here, so the default finish does not run.
			QuitAppDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
