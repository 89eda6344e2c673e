package be.mirenia.swiftp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.gaea.client.common.ActivitySupport;
import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.util.CommonUtils;
import com.welmerex.mobiark.uaa.MobArkAgent;

/**
 * Screen for editing the FTP server's anonymous flag, account, password and port, which are stored
 * in the shared preferences that FTPServerService.getSettings() returns.
 */
public class SettingActivity extends Activity {

	SharedPreferences preferences;
	boolean anonymous;
	String username;
	String password;
	int port;
	CheckBox anonymousCheckBox;
	EditText accountInput;
	EditText passwordInput;
	EditText portInput;

	private void initViews() {
		ImageView leftBtn = (ImageView) findViewById(CommonUtils.getResourceId(this, "R.id.exmobi_header_left"));
		leftBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView sureBtn = (TextView) findViewById(CommonUtils.getResourceId(this, "R.id.exmobi_header_right"));

		sureBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				boolean isAnonymous = anonymousCheckBox.isChecked();
				String account = accountInput.getText().toString();
				String pass = passwordInput.getText().toString();
				// A blank or non-numeric port is rejected here, before anything is saved, and the
				// screen stays open with the port field focused.
				int portNumber;
				try {
					portNumber = Integer.valueOf(portInput.getText().toString());
				} catch (NumberFormatException e) {
					portInput.requestFocus();
					return;
				}

				SharedPreferences.Editor editor = preferences.edit();
				// Compared with the values loaded in onCreate. If nothing changed, no preference
				// is written and the server keeps running.
				boolean isModify = !(anonymous == isAnonymous && username.equals(account) && password.equals(pass) && port == portNumber);
				if (isModify) {
					editor.putBoolean("isAnonymous", isAnonymous);
					editor.putString("username", account);
					editor.putString("password", pass);
					editor.putInt("portNum", portNumber);
					// commit() writes synchronously, so the new values are stored before the
					// service is stopped.
					editor.commit();
					// The server is only stopped here, not restarted. The new settings take effect
					// on the next start.
					stopServer();
					Toast.makeText(getApplicationContext(), CommonUtils.getResourceId(SettingActivity.this, "R.string.exmobi_close_server"), Toast.LENGTH_SHORT).show();
				}
				finish();
			}
		});

		accountInput = (EditText) findViewById(CommonUtils.getResourceId(this, "R.id.exmobi_input_account"));
		// The fields are filled before the checkbox listener is attached, so the stored
		// credentials are shown first.
		accountInput.setText(username);
		passwordInput = (EditText) findViewById(CommonUtils.getResourceId(this, "R.id.exmobi_input_password"));
		passwordInput.setText(password);
		portInput = (EditText) findViewById(CommonUtils.getResourceId(this, "R.id.exmobi_input_port"));
		portInput.setText("" + port);

		anonymousCheckBox = (CheckBox) findViewById(CommonUtils.getResourceId(this, "R.id.exmobi_checkbox_anonymous"));
		anonymousCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checking anonymous blanks both fields. Unchecking restores the stored username
				// and password, not what was typed before.
				if (isChecked) {
					accountInput.setEnabled(false);
					passwordInput.setEnabled(false);
					accountInput.setText("");
					passwordInput.setText("");
				} else {
					accountInput.setEnabled(true);
					passwordInput.setEnabled(true);
					accountInput.setText(username);
					passwordInput.setText(password);
				}
			}
		});

		// Set after the listener is attached so the listener can clear and disable the fields when
		// anonymous is true. If the value equals the current checked state, the listener does not
		// fire.
		anonymousCheckBox.setChecked(anonymous);
	}

	final void stopServer() {
		Context context = getApplicationContext();
		Intent serverService = new Intent(context, FTPServerService.class);
		stopService(serverService);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobArkAgent.setHardwareAccelerated(this);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivitySupport.prepare(this);
		
        // Pads are locked to landscape and use their own layout. The same view ids must exist in
        // both layouts.
        if (AppConfig.isPad) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            setContentView(CommonUtils.getResourceId(this, "R.layout.exmobi_setting_pad"));

        } else {
            setContentView(CommonUtils.getResourceId(this, "R.layout.exmobi_setting"));
        }

		preferences = FTPServerService.getSettings();
		anonymous = preferences.getBoolean("isAnonymous", true);
		username = preferences.getString("username", "");
		password = preferences.getString("password", "");
		// Defaults apply when nothing has been saved: anonymous on, empty credentials, port 2121.
		port = preferences.getInt("portNum", 2121);

		initViews();
	}
}
