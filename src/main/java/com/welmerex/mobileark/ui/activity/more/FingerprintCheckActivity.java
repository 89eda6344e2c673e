/*
 * Shows a fingerprint check screen with the user's face picture and lets the user make up to
 * MAX_AVAILABLE_TIMES identification attempts each time the screen is resumed. The launch extras
 * pick one of three modes: confirming that fingerprint lock should be opened, confirming that it
 * should be cancelled, or acting as an unlock screen (OPENGESTRUE true). In the open and cancel
 * modes every outcome finishes with a RESULT_OK Intent carrying the mode flag and
 * FINGERPRINTLOCKSET; the unlock mode instead finishes quietly on success or forces logout and
 * relogin on failure. Identification starts in onResume and is cancelled in onPause and onDestroy.
 * onCreate's body needs passWordText, pwdSet, topLay and person_img already bound by
 * findAllButton.
 */
package com.welmerex.mobileark.ui.activity.more;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.sprite.sdk.utils.Log;
import com.welmerex.im.imbase.ImCoreHelperManger;
import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.net.event.more.LogoutReqEvent;
import com.welmerex.mobileark.net.rsp.more.LogoutRsp;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mobileark.watchdog.service.LockService;
import com.welmerex.mobileark.watchdog.service.LockTask;
import com.welmerex.mobileark.watchdog.service.SharedPreferencesHelper;
import com.welmerex.mos.connect.util.StringUtils;
import com.welmerex.util.ActivityUtil;
import com.welmerex.util.Utils;
import com.gzgas.mobileark.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.widget.CircleDrawable;
import com.wei.android.lib.fingerprintidentify.FingerprintIdentify;
import com.wei.android.lib.fingerprintidentify.base.BaseFingerprint;

import java.util.Locale;

public class FingerprintCheckActivity extends BaseActivity {

	/**
	 * Attempt budget handed to startIdentify on every onResume, so a pause and resume starts a
	 * fresh count of 5.
	 */
	private static final int MAX_AVAILABLE_TIMES = 5;
	private FingerprintIdentify mFingerprintIdentify;
	private TextView passWordText, passWordWarnText, pwdSet;
	/**
	 * Static, so the last resolved face URL is shared by every instance and outlives the activity.
	 */
	public static String photoUrl = "";
	private ImageView person_img;
	SharedPreferencesHelper sph = null;
	protected com.nostra13.universalimageloader.core.ImageLoader imageLoader;
	private DisplayImageOptions options;
	private final int LOGOUT_MSGNO = 2;
	/**
	 * Static and rewritten in each onCreate; the identification callbacks read it to choose
	 * between the unlock behaviour and returning a result to the caller.
	 */
	public static boolean OPENGESTRUE = false;// opengesture置标志位 --
												// 判断是在手势解锁设置界面运行还是aark运行
	private Intent intent;
	private Intent intentfilter;
	private RelativeLayout topLay;
	private RelativeLayout person_img_indicator;// 人脸图像

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("WatchDogMySelfActivity", "restart");
		showLeftBtnLayout();
		setSwipeBackEnable(false);
		languageSet();

		String imageUrl = GlobalSet.FACE_IMG_URL;
		// The first URL ever stored under "photoUrlPre" wins: when the preference is empty the
		// freshly built URL is saved, otherwise the stored one replaces it, so later changes to
		// GlobalSet.FACE_IMG_URL are not shown while the preference holds a value.
		photoUrl = Global.getInstance().getImageUrl(imageUrl);
		if (StringUtils.isEmpty(ActivityUtil.getPreference(
				getApplicationContext(), "photoUrlPre", ""))) {
			ActivityUtil.savePreference(getApplicationContext(), "photoUrlPre",
					photoUrl);
		} else {
			photoUrl = ActivityUtil.getPreference(getApplicationContext(),
					"photoUrlPre", "");
		}

		intentfilter = new Intent(this, LockService.class);
		intentfilter.setAction("com.welmerex.mobileark.watchdog.service.FIRST_SERVICE");
		sph = SharedPreferencesHelper.getInstance(getApplicationContext());

		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.mobark_icon_default)
				.cacheInMemory(true).cacheOnDisk(true)
				.displayer(new CircleBitmapDisplayer()).build();

		imageLoader = ImageLoader.getInstance();

		// The exception listener only logs; failures inside the library reach the screen through
		// the identify callbacks.
		mFingerprintIdentify = new FingerprintIdentify(
				getApplicationContext(),
				new BaseFingerprint.FingerprintIdentifyExceptionListener() {
					@Override
					public void onCatchException(Throwable exception) {
						Log.d(FingerprintCheckActivity.this.getClass()
								.getSimpleName(),
								"\nException："
										+ exception.getLocalizedMessage());
					}
				});
		// Kept as a field because the identify callbacks, onBackPressed and the back button all
		// read the mode extras from it.
		intent = getIntent();
		// 解绑的时候从intent中获得是否解绑的状态
		if (intent.getBooleanExtra("OpenFingerprintLock", false)) {
			setTitle("");// 指纹解锁
			FingerprintCheckActivity.OPENGESTRUE = false;
			findViewById(R.id.bootomlayout).setVisibility(View.GONE);
		} else if (intent.getBooleanExtra("CancelFingerprintLock", false)) {
			setTitle("");// 取消指纹解锁
			FingerprintCheckActivity.OPENGESTRUE = false;
			findViewById(R.id.bootomlayout).setVisibility(View.GONE);
		} else {
			// Neither flag set means the unlock mode: the top bar is hidden and the reset link is
			// offered.
			setTitle("");
			passWordText
					.setText(R.string.mobark_draw_fingerprint_lock);
			topLay.setVisibility(View.INVISIBLE);
			pwdSet.setVisibility(View.VISIBLE);
			FingerprintCheckActivity.OPENGESTRUE = true;// 是在解锁设置界面
			pwdSet.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The reset link drops the IM session and sends the user through login again
					// instead of checking a fingerprint.
					ImCoreHelperManger.getInstance().imLogout();
					Utils.doRelogin(FingerprintCheckActivity.this);
					FingerprintCheckActivity.this.finish();
				}
			});

			// 如果没绑定指纹的
			if (!mFingerprintIdentify.isRegisteredFingerprint()) {
				if (sph.getBoolean("isOpenHandLock", false)) {
					Intent itforndroid4 = new Intent();
					itforndroid4
							.setClassName(this,
									"com.welmerex.mobileark.watchdog.service.WatchDogMySelfActivity");
					itforndroid4.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(itforndroid4);
				}// 绑定指纹时防止手势解锁的冲突，前一个手势解锁
				finish();
			}
		}

		// When a face update is pending, a locally stored bitmap is preferred and drawn as a
		// circle; without one, or when no update is pending, the URL is loaded, and an empty URL
		// leaves the image untouched.
		if (AppConstant.isNeedUpdateFace) {
			Bitmap localFace = AppConstant.getLocalFace(
					FingerprintCheckActivity.this, true);
			if (localFace == null) {
				if (!StringUtils.isEmpty(photoUrl)) {
					imageLoader.displayImage(photoUrl, person_img, options);
				}
			} else {
				person_img.setImageDrawable(new CircleDrawable(localFace, 0));
			}
		} else {
			if (!StringUtils.isEmpty(photoUrl)) {
				imageLoader.displayImage(photoUrl, person_img, options);
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		languageSet();
		if (Utils.isScreenOriatationPortrait(this)) {

		}

		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			
			setLayoutParams(90, 5, 500);
			
		} else {
			
			setLayoutParams(180, 30, 500);
			
		}
	}
	
	/**
	 * Converts the indicator margin from dp to pixels with Utils.dip2px and sets it as the top
	 * margin of person_img_indicator; pwdTopMargin and pwdViewWidth do not affect layout here.
	 */
	private void setLayoutParams(int indicatorTopMargin, int pwdTopMargin, int pwdViewWidth){
		RelativeLayout.LayoutParams indicatorLayoutParams = (RelativeLayout.LayoutParams) person_img_indicator
				.getLayoutParams();
		indicatorLayoutParams.topMargin = Utils.dip2px(this, indicatorTopMargin);
		person_img_indicator.setLayoutParams(indicatorLayoutParams);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each callback below ends the screen except onNotMatch and, in the unlock mode,
		// onStartFailedByDeviceLocked, which only update the warning text.
		mFingerprintIdentify
				.startIdentify(
						MAX_AVAILABLE_TIMES,
						new BaseFingerprint.FingerprintIdentifyListener() {
							@Override
							public void onSucceed() {
								// Success in the unlock mode simply closes the screen; otherwise
								// the caller gets its own mode flag back as true plus
								// FINGERPRINTLOCKSET true.
								if (OPENGESTRUE) {// 手势解锁界面指纹比较
									finish();
								} else {
									// 手机注册上的
									Intent intent2 = new Intent();
									if (intent.getBooleanExtra(
											"OpenFingerprintLock", false)) {
										intent2.putExtra("OpenFingerprintLock",
												true);
									} else if (intent.getBooleanExtra(
											"CancelFingerprintLock", false)) {
										intent2.putExtra(
												"CancelFingerprintLock", true);
									}
									intent2.putExtra("FINGERPRINTLOCKSET", true);
									setResult(RESULT_OK, intent2);
									Toast.makeText(
											FingerprintCheckActivity.this,
											getString(R.string.more_message_success),
											Toast.LENGTH_LONG).show();
									finish();
								}
							}

							@Override
							public void onNotMatch(int availableTimes) {
								passWordWarnText.setText("\n"
										+ getString(R.string.mobark_draw_fingerprint_not_match));

							}

							@Override
							public void onFailed(boolean isDeviceLocked) {
								passWordWarnText.setText("\n"
										+ getString(R.string.mobark_draw_fingerprint_failed));

								// Running out of attempts in the unlock mode logs the IM session
								// out and forces relogin; in the other modes the mode flag and
								// FINGERPRINTLOCKSET come back false.
								if (OPENGESTRUE) {
									ImCoreHelperManger.getInstance().imLogout();
									Utils.doRelogin(FingerprintCheckActivity.this);
									
									Toast.makeText(
											FingerprintCheckActivity.this,
											getString(R.string.mobark_draw_fingerprint_failed1),
											Toast.LENGTH_LONG).show();
									finish();
								} else {
									Intent intent3 = new Intent();
									if (intent.getBooleanExtra(
											"OpenFingerprintLock", false)) {
										intent3.putExtra("OpenFingerprintLock",
												false);
										intent3.putExtra("FINGERPRINTLOCKSET",
												false);
									} else if (intent.getBooleanExtra(
											"CancelFingerprintLock", false)) {
										intent3.putExtra(
												"CancelFingerprintLock", false);
										intent3.putExtra("FINGERPRINTLOCKSET",
												false);
									}
									setResult(RESULT_OK, intent3);
									Toast.makeText(
											FingerprintCheckActivity.this,
											getString(R.string.mobark_draw_fingerprint_failed),
											Toast.LENGTH_LONG).show();
									finish();
								}
							}

							@Override
							public void onStartFailedByDeviceLocked() {
								// 第一次调用startIdentify失败，因为设备被暂时锁定
								if (OPENGESTRUE) {
									passWordWarnText
											.setText("\n"
													+ getString(R.string.mobark_draw_fingerprint_start_failed));
								} else {
									Intent intent4 = new Intent();
									if (intent.getBooleanExtra(
											"OpenFingerprintLock", false)) {
										intent4.putExtra("OpenFingerprintLock",
												false);
										intent4.putExtra("FINGERPRINTLOCKSET",
												false);
									} else if (intent.getBooleanExtra(
											"CancelFingerprintLock", false)) {
										intent4.putExtra(
												"CancelFingerprintLock", false);
										intent4.putExtra("FINGERPRINTLOCKSET",
												false);
									}

									setResult(RESULT_OK, intent4);
									finish();
								}
							}
						});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops listening while the screen is not in front; onResume starts a new identification.
		mFingerprintIdentify.cancelIdentify();
	}

	@Override
	public <T extends View> T $(int id) {
		return (T) findViewById(id);
	}

	@Override
	public void onBackPressed() {
		if (intent.getBooleanExtra("OpenFingerprintLock", false)) {
			Intent intent2 = new Intent();
			intent2.putExtra("OpenFingerprintLock", true);
			intent2.putExtra("FINGERPRINTLOCKSET", false);
			setResult(RESULT_OK, intent2);
			super.onBackPressed();
			finish();
		} else if (intent.getBooleanExtra("CancelFingerprintLock", false)) {
			Intent intent2 = new Intent();
			intent2.putExtra("CancelFingerprintLock", true);
			intent2.putExtra("FINGERPRINTLOCKSET", false);
			setResult(RESULT_OK, intent2);
			super.onBackPressed();
			finish();
		} else {
			LockTask.verifyFlag = true;// 注册进来过的直接按的back键
		}

	}

	@Override
	public void initHandler(Message msg) {
		// Message LOGOUT_MSGNO sends the logout request; 1013 and any other code do nothing here.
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
		default:
			break;
		}
	}

	@Override
	public void initButtonCallBack() {
		super.initButtonCallBack();
		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The on-screen back arrow sets a result only when the launch extra "openHandLock"
				// is true; in every case it then finishes.
				if (intent.getBooleanExtra("openHandLock", false)) {
					Intent intentr = new Intent();
					intentr.putExtra("FINGERPRINTLOCKSET", false);
					setResult(RESULT_OK, intentr);
				}
				finish();
			}
		});
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public void findAllButton() {
		super.findAllButton();
		passWordText = (TextView) findViewById(R.id.multi_tv_token_time_hint);// 指纹旁边的字
		passWordWarnText = (TextView) findViewById(R.id.multi_tv_false_hint);// 指纹正下方的文字提示
		pwdSet = (TextView) findViewById(R.id.reset);
		person_img = (ImageView) findViewById(R.id.person_img);
		topLay = (RelativeLayout) findViewById(R.id.mobark_topbar_layout);
		person_img_indicator = (RelativeLayout) findViewById(R.id.person_img_indicator);
		// On an HD device that is already in landscape when the views are bound, the landscape
		// margin is applied here, since onConfigurationChanged only covers later rotations.
		if(ActivityUtil.isPhoneHD(FingerprintCheckActivity.this)){
			if(!Utils.isScreenOriatationPortrait(this)){
				setLayoutParams(90, 5, 500);
			}
		}
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_fingerprintcheck);
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mFingerprintIdentify.cancelIdentify();
	}

	
	private void languageSet() {
		// Only "en" and "cn" change anything; any other stored value, including none, leaves the
		// current locale.
		String languageCode = com.welmerex.mos.contact.utils.ActivityUtil.getPreference(
				this.getApplicationContext(), "language", "", false);
		if ("en".equals(languageCode)) {
			Resources resources = this.getResources();// 获得res资源对象
			Configuration confiObj = resources.getConfiguration();
			DisplayMetrics dm = resources.getDisplayMetrics();
			confiObj.locale = Locale.ENGLISH;// 英文
			// Updates the shared Resources configuration in place, so strings loaded afterwards
			// use the chosen locale.
			resources.updateConfiguration(confiObj, dm);
			Log.e("EN", confiObj.locale + "");
		} else if ("cn".equals(languageCode)) {
			Resources resources = this.getResources();// 获得res资源对象
			Configuration confiObj = resources.getConfiguration();
			DisplayMetrics dm = resources.getDisplayMetrics();
			confiObj.locale = Locale.SIMPLIFIED_CHINESE;
			resources.updateConfiguration(confiObj, dm);
			Log.e("EN", confiObj.locale + "");
		}
	}
}
