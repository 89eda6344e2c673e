/*
 * Builds the security settings screen: switches for a hand (gesture) lock, a fingerprint lock and
 * offline login, plus rows for device unbinding, device policy reload, password change and the
 * bound phone number. Lock state lives in SharedPreferencesHelper under "isOpenHandLock" and
 * "isOpenFingerprintLock", and the offline login flag is kept through ActivityUtil preferences.
 * Turning a lock on opens another activity, and the preference is written only when that activity
 * reports success in onActivityResult. Unbinding runs as a chain of handler messages: send the
 * request, handle the server reply, clear local data on a worker thread, then log in again. Which
 * rows are visible depends on GlobalSet flags, the server Policy and the device's fingerprint
 * support.
 */
package com.welmerex.mobileark.ui.activity.more;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.welmerex.exmobi.ExmobiUtil;
import com.welmerex.mediaselector.SelfEmojiManager;
import com.welmerex.mobiark.mdm.CallBackListener;
import com.welmerex.mobiark.mdm.MDMAdminReceiver;
import com.welmerex.mobileark.export.MAEngineManager;
import com.welmerex.mobileark.export.MdmAgent;
import com.welmerex.mobileark.manager.AppManager;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.net.event.more.HandsetUnbindingEvent;
import com.welmerex.mobileark.net.obj.Policy;
import com.welmerex.mobileark.net.rsp.more.HandsetUnbindingRsp;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mobileark.ui.activity.PhoneValidateActivity;
import com.welmerex.mobileark.ui.widget.ActionSheet;
import com.welmerex.mobileark.ui.widget.CustomDialog;
import com.welmerex.mobileark.ui.widget.ProgressDialogWithBackEvent.OnBackPressedListener;
import com.welmerex.mobileark.watchdog.service.LockService;
import com.welmerex.mobileark.watchdog.service.SharedPreferencesHelper;
import com.welmerex.mobileark.watchdog.service.WatchDogMySelfActivity;
import com.welmerex.pushsdk.PushManager;
import com.welmerex.util.ActivityUtil;
import com.welmerex.util.Utils;
import com.gzgas.mobileark.R;
import com.wei.android.lib.fingerprintidentify.FingerprintIdentify;
import com.wei.android.lib.fingerprintidentify.base.BaseFingerprint.FingerprintIdentifyExceptionListener;

import org.apache.commons.lang.StringUtils;

public class SecuritySettingActivity extends BaseActivity {
	
	protected static final String TAG = null;
	private final static int UNBIND_MSGNO = 1;
	private final static int GOLOGIN_MSGNO = 2;
	private final static int CLEAR_MSGNO = 3;
	private static final int RESAULT_ENABLE = 4;
	public static final String ARK_OFFLINELOGIN = "ark_offlinelogin";
	/**
	 * One request code serves the hand lock flow and both fingerprint flows, so onActivityResult
	 * tells them apart by the extras in the returned intent.
	 */
	public static final int RESAULT_PWDSET = 5; //设置手势密码
	private View deviceunbind_layout;
	private View hand_pw_setting_layout;
	private ToggleButton open_hand_pw;
	private LinearLayout modify_hand_pw_setting_layout;
	private ToggleButton open_fingerprint_pw;
	
	private LinearLayout fingerprint_pw_setting_layout;
	private View reloadconfig_layout;
	private View pwdmodify_layout;
	private FingerprintIdentify mFingerprintIdentify;
	private LinearLayout ll_security_setting_offlinelogin;
	private Intent intentService;
	
	private SharedPreferencesHelper sph = null;
	
	/**
	 * Stays 0 until the first onResume, so the fingerprint detector built in findAllButton is not
	 * rebuilt on that first resume.
	 */
	private int first = 0;
	
	private LinearLayout mLlPhone;
	private TextView mTvNum;
	private TextView mTvModify;
	private ToggleButton open_offlinelogin;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sph = SharedPreferencesHelper.getInstance(getApplicationContext());
		intentService = new Intent(this, LockService.class);
		intentService.setAction("com.welmerex.mobileark.watchdog.service.FIRST_SERVICE");
		this.setTitle(Utils.getString(R.string.more_security_setting));
		// mFingerprintIdentify and the toggles are fields filled in findAllButton. The detector
		// stays null below Android M and on tablets, so every use of it here is guarded by a null
		// check.
		if(mFingerprintIdentify != null){
			if(!mFingerprintIdentify.isRegisteredFingerprint()){
				open_fingerprint_pw.setChecked(false);
				sph.putBoolean("isOpenFingerprintLock",false);
				sph = SharedPreferencesHelper.getInstance(getApplicationContext());
			}
		}
		// When the gesture password is optional, a click handler lets the user switch it on or
		// off. When it is forced, the other branch snaps the toggle back on each time it is
		// unchecked, so the lock cannot be turned off.
		if(!GlobalSet.ISPWDFORCED){
			open_hand_pw.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The toggle only starts the setup flow if the stored flag is still false. The
					// lock is saved as on only after WatchDogMySelfActivity returns HASPWDSET.
					if(open_hand_pw.isChecked() && !sph.getBoolean("isOpenHandLock", false)){
						Intent it = new Intent(SecuritySettingActivity.this, WatchDogMySelfActivity.class);
						it.putExtra("openHandLock", true);
						startActivityForResult(it, RESAULT_PWDSET);
					}
					// Unchecking turns the lock off at once. The lock service is stopped only if
					// the device is not MDM-managed, because a managed device still needs it
					// running.
					if(open_hand_pw.isChecked()?false:true){
						sph.putBoolean("isOpenHandLock",false);
						if(!MAEngineManager.getInstance().getMdmAgent().isDeviceManaged()){
							stopService(intentService);
						}
						modify_hand_pw_setting_layout.setVisibility(View.GONE);
						showOfflineLogin(false);
					}
				}
			});
		}else{
			open_hand_pw.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
					if(!arg1){
						open_hand_pw.setChecked(true);
						showOfflineLogin(true);
					}
				}
			});
		}
		// Brings the toggles and the dependent rows in line with the stored flags. When the forced
		// listener above is set, setChecked(false) triggers it and the toggle flips straight back
		// on.
		if(sph.getBoolean("isOpenHandLock", false)){
			open_hand_pw.setChecked(true);
			modify_hand_pw_setting_layout.setVisibility(View.VISIBLE);
			showOfflineLogin(true);
		}else{
			open_hand_pw.setChecked(false);
			modify_hand_pw_setting_layout.setVisibility(View.GONE);
			showOfflineLogin(false);
		}
		if(sph.getBoolean("isOpenFingerprintLock", false)){
			open_fingerprint_pw.setChecked(true);
		}else{
			open_fingerprint_pw.setChecked(false);
		}
		//指纹锁监听
		open_fingerprint_pw.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Enrolling goes ahead only when the toggle is now on and the stored flag is off.
				// Every other click, including one on an already enabled lock, falls through to
				// the confirm-off dialog below.
				if(open_fingerprint_pw.isChecked() && !sph.getBoolean("isOpenFingerprintLock", false)){
					if(mFingerprintIdentify.isRegisteredFingerprint()){
						Intent it = new Intent(SecuritySettingActivity.this, FingerprintCheckActivity.class);
						it.putExtra("OpenFingerprintLock", true);
						startActivityForResult(it, RESAULT_PWDSET);
						// The toggle is reset until FingerprintCheckActivity returns
						// FINGERPRINTLOCKSET, so a cancelled check leaves the lock off.
						open_fingerprint_pw.setChecked(false);
					}else{
						// A fresh detector is built so fingerprints enrolled since the screen
						// opened are picked up. If there are still none, a toast tells the user.
						mFingerprintIdentify.cancelIdentify();
						mFingerprintIdentify = new FingerprintIdentify(getApplicationContext(), new FingerprintIdentifyExceptionListener() {
							@Override
							public void onCatchException(Throwable exception) {
							}
						});
						if(!mFingerprintIdentify.isRegisteredFingerprint()){
							Toast.makeText(SecuritySettingActivity.this, getString(R.string.mobark_draw_fingerprint_nofingerprints), Toast.LENGTH_LONG).show();
						}
						open_fingerprint_pw.setChecked(false);
					}
				}else{
					// The negative button (an "ok" string) switches the lock off and stores false.
					// The positive button (a "cancel" string) puts the toggle back on and leaves
					// the preference unchanged.
					new CustomDialog.Builder(SecuritySettingActivity.this)
					.setIconVisible(false)
					.setTitle(R.string.app_update_tip)
					.setMessageTxtGravity(Gravity.CENTER)
					.setMessage(R.string.mobark_draw_fingerprint_closesfingerprints)
					.setNegativeButton(R.string.work_circle_dialog_delete_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							open_fingerprint_pw.setChecked(false);
							sph.putBoolean("isOpenFingerprintLock", false);
						}
					})
					.setPositiveButton(R.string.work_circle_dialog_delete_cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							open_fingerprint_pw.setChecked(true);
						}
					}).create().show();
				}
			}
		});
		// The flag is stored as the string "true" or "false". onResume reads it with a default of
		// "true", so offline login is on until the user turns it off.
		open_offlinelogin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					ActivityUtil.savePreference(SecuritySettingActivity.this.getBaseContext(), ARK_OFFLINELOGIN, "true");
				} else {
					ActivityUtil.savePreference(SecuritySettingActivity.this.getBaseContext(), ARK_OFFLINELOGIN, "false");
				}
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (StringUtils.isNotEmpty(GlobalSet.BINDPHONE)) {
			mLlPhone.setVisibility(View.VISIBLE);
			// Shows the bound number masked, keeping the first three digits and everything from
			// index 7. For example, "12345678901" becomes "123****8901". Numbers shorter than 7
			// characters make substring throw.
			mTvNum.setText(GlobalSet.BINDPHONE.substring(0, 3) + "****" + GlobalSet.BINDPHONE.substring(7));
			if ("1".equals(GlobalSet.isAllowModifyBindPhone)) {
				mTvModify.setVisibility(View.VISIBLE);
			} else {
				mTvModify.setVisibility(View.GONE);
			}
		} else {
			mLlPhone.setVisibility(View.GONE);
		}
		// 判断是否在离线登录时自动登录
		String ark_offlinelogin = ActivityUtil.getPreference(SecuritySettingActivity.this.getBaseContext(), ARK_OFFLINELOGIN, "true");
		if ("true".equals(ark_offlinelogin)) {
			open_offlinelogin.setChecked(true);
		} else {
			open_offlinelogin.setChecked(false);
		}
		// On later resumes, for example after the user comes back from system settings, the
		// detector is rebuilt so enrolment changes are seen. If no fingerprint remains, the
		// fingerprint lock is switched off and the stored flag is cleared.
		if(first > 0){
			if(mFingerprintIdentify != null){
				mFingerprintIdentify.cancelIdentify();;
			}
			mFingerprintIdentify = new FingerprintIdentify(getApplicationContext(), new FingerprintIdentifyExceptionListener() {
				@Override
				public void onCatchException(Throwable exception) {
				}
			});
			if(!mFingerprintIdentify.isRegisteredFingerprint()){
				open_fingerprint_pw.setChecked(false);
				sph.putBoolean("isOpenFingerprintLock", false);
			}
		}else{
			first = 1;
		}
	}
	
	@Override
	public void initLayout() {
		// Called by BaseActivity to set the layout. findAllButton then looks up the views in it.
		setContentView(R.layout.mobark_activity_securitysetting);
	}
	
	@Override
	public void findAllButton() {
		super.findAllButton();
		this.showLeftBtnLayout();
		deviceunbind_layout=findViewById(R.id.deviceunbind_layout);
		reloadconfig_layout=findViewById(R.id.reloadconfig_layout);
		pwdmodify_layout=findViewById(R.id.pwdmodify_layout);
		hand_pw_setting_layout = findViewById(R.id.hand_pw_setting_layout);
		open_hand_pw= (ToggleButton)findViewById(R.id.open_hand_pw);
		modify_hand_pw_setting_layout = (LinearLayout)findViewById(R.id.modify_hand_pw_setting_lay);
		fingerprint_pw_setting_layout = (LinearLayout)findViewById(R.id.fingerprint_pw_setting_layout);
		open_fingerprint_pw=(ToggleButton)findViewById(R.id.open_fingerprint_pw);
		mLlPhone = (LinearLayout)findViewById(R.id.ll_security_setting_phone);
		mTvNum = (TextView)findViewById(R.id.tv_security_setting_phone_num);
		mTvModify = (TextView)findViewById(R.id.tv_security_setting_phone_modify);
		ll_security_setting_offlinelogin=(LinearLayout)findViewById(R.id.ll_security_setting_offlinelogin);
		open_offlinelogin=(ToggleButton)findViewById(R.id.open_offlinelogin);
		// Row visibility comes from global permission and policy flags. A null policy leaves the
		// reload and unbind rows as the layout defines them.
		if (GlobalSet.HAVE_MODIFYPWD_PERMISSION) {
			pwdmodify_layout.setVisibility(View.VISIBLE);
		} else {
			pwdmodify_layout.setVisibility(View.GONE);
		}
		Policy policy = GlobalSet.policy;
		if (policy != null && policy.isNoNeedMdmManager()) {
			//gone
			reloadconfig_layout.setVisibility(View.GONE);
		}
		// A policy with unbindflag "1" hides the unbind row, so the device cannot be unbound from
		// this screen.
		if (policy != null && "1".equals(policy.unbindflag)) {
			//解绑
			deviceunbind_layout.setVisibility(View.GONE);
		}
		// The fingerprint row is hidden below Android M, on tablets, and when the detector reports
		// no hardware. In the first two cases mFingerprintIdentify stays null.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !ActivityUtil.isPad(this)){
			mFingerprintIdentify = new FingerprintIdentify(getApplicationContext(), new FingerprintIdentifyExceptionListener() {
				@Override
				public void onCatchException(Throwable exception) {
				}
			});
			if(!mFingerprintIdentify.isHardwareEnable()){
				fingerprint_pw_setting_layout.setVisibility(View.GONE);
			}
		}else{
			fingerprint_pw_setting_layout.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void initButtonCallBack() {
		super.initButtonCallBack();
		deviceunbind_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showUnbindActionSheet();
				
			}
		});
		reloadconfig_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A managed device can reload its policy directly. Otherwise the system
				// device-admin prompt is shown for MDMAdminReceiver, and the answer comes back to
				// onActivityResult under RESAULT_ENABLE.
				final MdmAgent agent = MAEngineManager.getInstance().getMdmAgent();
				boolean isDeviceManaged = agent.isDeviceManaged();
				if (isDeviceManaged) {
					//正常下发
					showReloadConfigActionSheet();
				} else {
					Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
					intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, new ComponentName(SecuritySettingActivity.this, MDMAdminReceiver.class));
					startActivityForResult(intent, RESAULT_ENABLE);
				}
			}
		});
		pwdmodify_layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent it = new Intent(SecuritySettingActivity.this, PwdModifyActivity.class);
				startActivity(it);				
			}
		});
		modify_hand_pw_setting_layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent it = new Intent(SecuritySettingActivity.this, WatchDogMySelfActivity.class);
				it.putExtra("modifyHandPw", true);
				startActivity(it);
			}
		});
		mTvModify.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				PhoneValidateActivity.actionStart(SecuritySettingActivity.this, Utils.getString(R.string.more_phone_bind_title3), "phone_modify");
			}
		});
	}
	private void showUnbindActionSheet() {
		final ActionSheet menuView = new ActionSheet(this);
		menuView.setTitle(Utils.getString(R.string.more_unbind_tip));
		menuView.setCancelButtonTitle(Utils.getString(R.string.more_unbind_cancel));
		
		String[] option = new String[]{Utils.getString(R.string.more_unbind_ok)};
		menuView.addItems(option);
		menuView.setItemClickListener(new ActionSheet.MenuItemClickListener() {
			@Override
			public void onItemClick(int itemPosition) {
				// The sheet has one option at index 0. Choosing it posts UNBIND_MSGNO, so the
				// request starts in initHandler, not inside the menu callback.
				if(itemPosition == 0){
					getmHandler().sendEmptyMessage(UNBIND_MSGNO);
					menuView.dismissMenu();
				}
			}
		});
		menuView.setCancelableOnTouchMenuOutside(true);
		menuView.showMenu();
	}	
	private void showReloadConfigActionSheet() {
		final ActionSheet menuView = new ActionSheet(this);
		menuView.setTitle(Utils.getString(R.string.more_reload_tip));
		menuView.setCancelButtonTitle(Utils.getString(R.string.more_reload_cancel));
		String[] option = new String[]{Utils.getString(R.string.more_reload_ok)};
		menuView.addItems(option);
		menuView.setItemClickListener(new ActionSheet.MenuItemClickListener() {
			@Override
			public void onItemClick(int itemPosition) {
				if(itemPosition == 0){
					final MdmAgent agent = MAEngineManager.getInstance().getMdmAgent();
					agent.updateDevicePolicy(new CallBackListener() {
						
						@Override
						public void doAction() {
							
						}

						@Override
						public void resultCode(String resultCode) {
							// "0" shows a success toast and "1" a failure toast. Any other code,
							// or an empty one, shows nothing.
							if (StringUtils.isNotEmpty(resultCode)) {
								if ("0".equals(resultCode)) {
									showToast(Utils.getString(R.string.more_reload_success));
								} else if ("1".equals(resultCode)) {
									showToast(Utils.getString(R.string.more_reload_fail));
								}
							}
						}
					});
					menuView.dismissMenu();
				}
			}
		});
		menuView.setCancelableOnTouchMenuOutside(true);
		menuView.showMenu();
	}	
	
	@Override
	public void initHandler(Message msg) {
		// Unbinding moves through these cases in order: UNBIND_MSGNO sends the request, 1021
		// handles the reply, CLEAR_MSGNO wipes local state, and GOLOGIN_MSGNO ends the progress
		// bar and restarts login.
		switch (msg.what) {
		case UNBIND_MSGNO:
			// The back listener is empty, so pressing back does not cancel the unbind request
			// while the progress bar is showing.
			showProgressBarWithCallBack(new OnBackPressedListener() {
				@Override
				public void onBackPressed() {
				}
			});
			HandsetUnbindingEvent req = new HandsetUnbindingEvent();
			HandsetUnbindingRsp unbindrsp = new HandsetUnbindingRsp();
			sendHttpMsg(req, unbindrsp);
			break;
		case 1021: // 解绑请求的响应
			// A successful reply moves on to clearing data. A failure hides the progress bar and
			// shows the server's message, leaving the device bound.
			if (msg.obj instanceof HandsetUnbindingRsp) {
				HandsetUnbindingRsp rsp = (HandsetUnbindingRsp)msg.obj;
				if(rsp.isOK()){
					getmHandler().sendEmptyMessage(CLEAR_MSGNO);
				}else{
					hideProgressBar();
					showToast(rsp.getResultmessage());
				}
			}
			break;
		case CLEAR_MSGNO:
			// Personal data, the gesture password, the device binding, app sort state, Exmobi apps
			// and recent emoji are cleared on a worker thread. Only then is GOLOGIN_MSGNO posted
			// back through the handler, so relogin waits for the cleanup to finish.
			new Thread(new Runnable() {
				@Override
				public void run() {
					Utils.clearPersonData(SecuritySettingActivity.this);
					Utils.deleteGestruePwd(SecuritySettingActivity.this);
					Utils.initData(SecuritySettingActivity.this);
					//删除绑定信息
					MdmAgent instance = MAEngineManager.getInstance().getMdmAgent();
					instance.unbindDevice(SecuritySettingActivity.this);
					//记录是否要登录
					SharedPreferencesHelper sph = SharedPreferencesHelper.getInstance(SecuritySettingActivity.this);
					// Records that the login screen should be shown after the device is unbound.
					sph.putBoolean("isloginshow",true);
					//清除常用应用配置
					AppManager.clearAppsSortState(Global.getInstance().getContext());
					ExmobiUtil.clearExmobiApps(Global.getInstance().getContext());
					// 清除最近使用emoji配置
					SelfEmojiManager.clearEmoji();
					getmHandler().sendEmptyMessage(GOLOGIN_MSGNO);
				}
			}).start();
			//停止推送
			PushManager.getPushInstance().stopPushService(SecuritySettingActivity.this);
			break;
		case GOLOGIN_MSGNO:
			hideProgressBar();
			Utils.doRelogin(this);
			break;
			
		default:
			break;
		}
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == RESAULT_ENABLE) {
			if (resultCode == RESULT_OK) {
				final MdmAgent agent = MAEngineManager.getInstance().getMdmAgent();
				boolean isDeviceManaged = agent.isDeviceManaged();
				// After the user grants device admin, the new managed state is reported through
				// the MDM agent.
				agent.ReportmdmControl(isDeviceManaged);
			}
		} else if(requestCode == RESAULT_PWDSET) {
			if (resultCode == RESULT_OK){
				// A successful RESAULT_PWDSET result is matched in this order: a hand password was
				// set, a fingerprint lock was enabled, or a fingerprint lock was cancelled and
				// confirmed. Any other successful result turns the hand lock off and hides its
				// rows.
				if(data.getBooleanExtra("HASPWDSET", false)){
					modify_hand_pw_setting_layout.setVisibility(View.VISIBLE);
					showOfflineLogin(true);
					open_hand_pw.setChecked(true);
					sph.putBoolean("isOpenHandLock", true);
					// The delayed runnable only calls getInstance and does not use the value it
					// returns.
					getmHandler().postDelayed(new Runnable() {
						@Override
						public void run() {
							SharedPreferencesHelper.getInstance(getApplicationContext());
						}
					}, 4000);	
				} else if(data.getBooleanExtra("OpenFingerprintLock", false)) {
					if(data.getBooleanExtra("FINGERPRINTLOCKSET", false)){
						open_fingerprint_pw.setChecked(true);
						sph.putBoolean("isOpenFingerprintLock", true);
					}
				} else if(data.getBooleanExtra("CancelFingerprintLock", false)
						&& data.getBooleanExtra("FINGERPRINTLOCKSET", false)) {
					open_fingerprint_pw.setChecked(false);
					sph.putBoolean("isOpenFingerprintLock", false);
				} else {
					modify_hand_pw_setting_layout.setVisibility(View.GONE);
					showOfflineLogin(false);
					sph.putBoolean("isOpenHandLock",false);
					open_hand_pw.setChecked(false);
				}
			}
		}
	}
	/**
	 * The offline login row is shown only when bl is true and the policy's offlinelogin is "1". In
	 * every other case it becomes INVISIBLE, which keeps its space in the layout rather than
	 * collapsing it.
	 */
	public void showOfflineLogin(boolean bl) {
		//判断管控是否显示离线登录使用开关
		if(bl){
			Policy policy = GlobalSet.policy;
			if (policy != null && "1".equals(policy.offlinelogin)) {
				ll_security_setting_offlinelogin.setVisibility(View.VISIBLE);
				return;
			}
		}
		ll_security_setting_offlinelogin.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops any fingerprint listening still running when the screen is destroyed. The detector
		// is null when fingerprint support was never set up.
		if(mFingerprintIdentify != null){
			mFingerprintIdentify.cancelIdentify();
		}
	}
}
