/*
 * Settings screen for the gesture password, built around a toggle whose checked state is mirrored
 * into the "isOpenHandLock" preference. Turning the toggle on or off launches
 * WatchDogMySelfActivity for a result (request 5 to open, RESAULT_PWDCANCEL to cancel), and
 * onActivityResult sets the toggle and the visible rows from the reply. When GlobalSet.ISPWDFORCED
 * is set the toggle cannot be turned off. The forget dialog clears the lock, stops LockService on
 * unmanaged devices, sends a logout request and forces relogin. Leaving the screen with the toggle
 * off reports RESULT_OK to the caller.
 */
package com.welmerex.mobileark.ui.activity.more;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.welmerex.mobileark.export.MAEngineManager;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.net.event.more.LogoutReqEvent;
import com.welmerex.mobileark.net.rsp.more.LogoutRsp;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mobileark.ui.widget.CustomDialog;
import com.welmerex.mobileark.watchdog.service.LockService;
import com.welmerex.mobileark.watchdog.service.SharedPreferencesHelper;
import com.welmerex.mobileark.watchdog.service.WatchDogMySelfActivity;
import com.welmerex.util.Utils;
import com.gzgas.mobileark.R;

/**
 * 手势密码设置界面
 * 
 */
public class GesturePwdSetActivity extends BaseActivity {

	
	private ToggleButton open_hand_pw;
	private View modify_hand_pw_setting_layout;
	private View forget_gesture_pwd;
	/**
	 * Request code for the cancel flow; the open flow uses the literal 5.
	 */
	public static final int RESAULT_PWDCANCEL = 6;
	private final static int LOGOUT_MSGNO = 2;
	/**
	 * Holds the "isOpenHandLock" and "isloginshow" preferences this screen writes.
	 */
	private SharedPreferencesHelper sph = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        showLeftBtnLayout();		
        setSwipeBackEnable(false);
		setTitle(R.string.more_gesture);
		sph = SharedPreferencesHelper.getInstance(this);
	}

	@Override
	public void initHandler(Message msg) {
		switch (msg.what) {
			case LOGOUT_MSGNO: // 发送退出请求
				LogoutReqEvent event = new LogoutReqEvent();
				LogoutRsp logoutrsp = new LogoutRsp();
				sendHttpMsg(event, logoutrsp);
				break;
			case 1013:
				if (msg.obj instanceof LogoutRsp) {
				}
				break;
		}
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_gesture_password);
	}

	@Override
	public void findAllButton() {
		super.findAllButton();
		showLeftBtnLayout();		
		open_hand_pw = (ToggleButton) findViewById(R.id.open_hand_pw);
		modify_hand_pw_setting_layout = findViewById(R.id.modify_hand_pw_setting_layout);
		forget_gesture_pwd = findViewById(R.id.forget_gesture_pwd);
		// The toggle starts checked on every creation; only the replies in onActivityResult move
		// it afterwards.
		open_hand_pw.setChecked(true);
		

	}

	@Override
	public void initButtonCallBack() {
		super.initButtonCallBack();
		// 修改手势密码
		modify_hand_pw_setting_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent it = new Intent(GesturePwdSetActivity.this,
						WatchDogMySelfActivity.class);
				it.putExtra("modifyHandPw", true);// 传入参数
				startActivity(it);
			}
		});
		
		// Unforced: a click starts the matching flow. Forced: a checked-change listener turns any
		// uncheck straight back on, so the lock stays enabled.
		if(!GlobalSet.ISPWDFORCED){
			open_hand_pw.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
	
					// By the time onClick runs the toggle already shows the new state, so
					// unchecked means the user asked to cancel; it stays unchecked until the reply
					// confirms or restores it.
					if (!open_hand_pw.isChecked()) {
						Intent it = new Intent(GesturePwdSetActivity.this,
								WatchDogMySelfActivity.class);
						it.putExtra("cancelHandLock", true);
						startActivityForResult(it, RESAULT_PWDCANCEL);
						open_hand_pw.setChecked(false);
					} else {
						// The flag is saved as on before the gesture is actually drawn. A
						// cancelled setup turns it off again in onActivityResult.
						sph.putBoolean("isOpenHandLock", true);
						Intent it = new Intent(GesturePwdSetActivity.this,
								WatchDogMySelfActivity.class);
						it.putExtra("openHandLock", true);
						startActivityForResult(it, 5);
						open_hand_pw.setChecked(true);
					}
	
				}
			});
		}else{
			open_hand_pw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
					if(!arg1){
						open_hand_pw.setChecked(true);
					}
				}
			});
		}

		forget_gesture_pwd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				new CustomDialog.Builder(GesturePwdSetActivity.this)
						.setIconVisible(false).setMessageTxtGravity(Gravity.CENTER)
						.setMessage(Utils.getString(R.string.more_gesture_message))
						.setNegativeButton(Utils.getString(R.string.more_gesture_cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// Both branches clear "isOpenHandLock"; only an unmanaged
										// device also has LockService stopped, so a managed device
										// keeps the service running.
										if (!MAEngineManager.getInstance().getMdmAgent().isDeviceManaged()) {
											sph.putBoolean("isOpenHandLock", false);
											Intent intentfilter = new Intent(GesturePwdSetActivity.this,LockService.class);
											intentfilter.setAction("com.welmerex.mobileark.watchdog.service.FIRST_SERVICE");
											stopService(intentfilter);
										}else{
											sph.putBoolean("isOpenHandLock", false);
										}
											sph.putBoolean("isloginshow", true);
											// The posted LOGOUT_MSGNO is handled by initHandler,
											// which sends the logout request before relogin takes
											// over.
											getmHandler().sendEmptyMessage(LOGOUT_MSGNO);

											Utils.doRelogin(GesturePwdSetActivity.this);
										
									}

								})
						.setPositiveButton(Utils.getString(R.string.more_gesture_ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create().show();
			}

		});

		backImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// RESULT_OK is returned only when the toggle is off, telling the caller that
				// gesture lock is disabled.
				if (open_hand_pw.isChecked() == false) {
					setResult(RESULT_OK);
				}
				hideProgressBar();
				finish();

			}
		});
		
	}

	/**
	 * 返回键或menu键事件回调接口
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				// Hardware Back follows the same rule as the back arrow, and super still handles
				// the key so the screen closes normally.
				if (open_hand_pw.isChecked() == false) {
					setResult(RESULT_OK);
				}
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
			// Open flow: an OK reply sets the toggle from HASPWDSET and shows the modify and
			// forget rows when true; any other reply unchecks it. The preference is then written
			// from the toggle, undoing the early true when setup did not complete.
			case 5:
				if (resultCode == RESULT_OK) {
					boolean haspwd = data
							.getBooleanExtra("HASPWDSET", false);
					open_hand_pw.setChecked(haspwd);
					if (open_hand_pw.isChecked()) {
						modify_hand_pw_setting_layout.setVisibility(View.VISIBLE);
						forget_gesture_pwd.setVisibility(View.VISIBLE);
					}

				} else {
					open_hand_pw.setChecked(false);
				}
				sph.putBoolean("isOpenHandLock", open_hand_pw.isChecked());

				break;

			case RESAULT_PWDCANCEL:
				// Cancel flow: an OK reply with HASPWDCANCEL true turns the toggle off and hides
				// both rows; any other reply leaves the lock on. "isOpenHandLock" is not written
				// here.
				if(resultCode == RESULT_OK){
					boolean haspwdcancel = data.getBooleanExtra("HASPWDCANCEL",
							false);
					open_hand_pw.setChecked(!haspwdcancel);
					if(!open_hand_pw.isChecked()){
						modify_hand_pw_setting_layout.setVisibility(View.GONE);
						forget_gesture_pwd.setVisibility(View.GONE);
					}
				} else {
					open_hand_pw.setChecked(true);
				}

				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
