/*
 * Base screen for the app's activities. It locks orientation by device type, creates a message
 * handler and hands subclasses the header views they may use. It redirects to a single watchdog or
 * fingerprint screen when one of those is on top, and records each instance with ActivityManager
 * from creation to destruction. It runs three kinds of progress dialog and posts toasts to the UI
 * thread. HTTP responses come back through the handler into the subclass's initHandler(Message),
 * and each resume or pause is reported to the usage agent.
 */
package com.welmerex.mobileark.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.mobileark.export.MAEngineManager;
import com.welmerex.mobileark.export.MdmAgent;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.net.LightHttpClient;
import com.welmerex.mobileark.net.event.BaseRequest;
import com.welmerex.mobileark.net.rsp.ResponseMsg;
import com.welmerex.mobileark.uaa.MobileArkUAAAgent;
import com.welmerex.mobileark.ui.activity.more.FingerprintCheckActivity;
import com.welmerex.mobileark.ui.activity.more.GesturePwdSetActivity;
import com.welmerex.mobileark.ui.widget.FhProgressDialog;
import com.welmerex.mobileark.ui.widget.ProgressDialogWithBackEvent;
import com.welmerex.mobileark.ui.widget.SwipeBackLayout;
import com.welmerex.mobileark.ui.widget.WaitDialog;
import com.welmerex.mobileark.watchdog.service.WatchDogMySelfActivity;
import com.welmerex.pushsdk.PushManager;
import com.welmerex.rtc.service.store.IMStoreService;
import com.welmerex.util.ActivityManager;
import com.welmerex.util.ActivityUtil;
import com.welmerex.util.CircleUtils;
import com.welmerex.util.ConfigUtil;
import com.welmerex.util.UAANickNames;
import com.welmerex.util.Utils;
import com.gzgas.mobileark.R;

import java.lang.ref.WeakReference;

import org.apache.commons.lang.StringUtils;

public abstract class BaseActivity extends SwipeBackActivity {
	public static long time = 0;

	public FhProgressDialog mProgressBar = null;

	public Dialog mLoginProgressBar = null;

	/**
	 * Holds the activity only through a WeakReference, so messages still queued do not keep a
	 * destroyed activity in memory.
	 */
	static class MyHandler extends Handler {
		WeakReference<Activity> mActivityReference;

		MyHandler(Activity activity) {
			mActivityReference = new WeakReference<Activity>(activity);
		}
	}

	private Handler mHandler;

	public Handler getmHandler() {
		return mHandler;
	}

	/**
	 * handleMessage passes a message to the subclass only while the weak reference still resolves.
	 * Once the activity has been collected, late messages are dropped.
	 */
	private void initHandler() {
		mHandler = new MyHandler(this) {
			@Override
			public void handleMessage(Message msg) {
				final Activity activity = mActivityReference.get();
				if (activity != null) {
					initHandler(msg);
				}
			}
		};
	}

	public abstract void initLayout();

	/**
	 * Receives every reply from sendHttpMsg. msg.what is the response's message number and msg.obj
	 * is the ResponseMsg, so implementations switch on what to tell the requests apart.
	 */
	public abstract void initHandler(Message msg);

	public TextView mobark_cancle;

	public TextView titleText;
	public ImageView titleImage;
	public TextView imUserState;
	public ImageView backImage;

	public boolean iswaittingactivityresult = false;

	/**
	 * 第一个按钮
	 */
	protected ImageView mobark_img_first;

	/**
	 * 第二个按钮
	 */
	protected ImageView mobark_img_second;

	/**
	 * 第三个按钮
	 */
	protected ImageView mobark_img_third;

	// 右侧第二个按钮
	protected ImageView mobark_right_second;
	/**
	 * 数量显示
	 */
	protected TextView mobark_img_num;

	protected TextView contact_num;

	/**
	 * 免打扰按钮
	 */
	protected ImageView mobark_img_disturb;

	/**
	 * 文字按钮
	 */
	protected TextView mobark_righttitle;

	/**
	 * Created on first use and then reused. The back listener given on that first call stays in
	 * place for the life of the activity.
	 */
	private ProgressDialogWithBackEvent mProgressBarWithBackCallBack;

	protected void setTitle(String title) {
		if (titleText != null) {
			titleText.setText(title);
		}
	}

	protected void setImUserState(String titlestate) {
		if (imUserState != null) {
			imUserState.setVisibility(View.VISIBLE);
			imUserState.setText(titlestate);
		}
	}

	@Override
	public void setTitle(int titleId) {
		setTitle(getResources().getString(titleId));
	}

	/**
	 * These header helpers do not null-check, so the current layout must contain the views that
	 * findAllButton looks up.
	 */
	protected void showRightBtnLayout() {
		mobark_img_first.setVisibility(View.VISIBLE);
		mobark_img_second.setVisibility(View.VISIBLE);
	}

	protected void showLeftBtnLayout() {
		backImage.setVisibility(View.VISIBLE);
	}

	protected void hideRightBtnLayout() {
		mobark_img_first.setVisibility(View.GONE);
		mobark_img_second.setVisibility(View.GONE);
	}

	/**
	 * 显示第一个按钮
	 */
	protected void showFirstBtnLayout() {
		mobark_img_first.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示第三个按钮
	 */
	protected void showThirdBtnLayout() {
		mobark_img_third.setVisibility(View.VISIBLE);
	}

	/**
	 * 设置第三个按钮图片,并显示
	 * 
	 * @param drawable
	 */
	protected void showThirdBtnLayout(int drawable) {
		mobark_img_third.setImageResource(drawable);
		mobark_img_third.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏第三个按钮
	 */
	protected void hideThirdTtnLayout() {
		mobark_img_third.setVisibility(View.GONE);
	}

	/**
	 * 显示免打扰按钮
	 */
	protected void showDisturbBtnLayout() {
		mobark_img_disturb.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏免打扰按钮
	 */
	protected void hideDisturbBtnLayout() {
		mobark_img_disturb.setVisibility(View.GONE);
	}

	/**
	 * 显示文字按钮
	 */
	protected void showRightTxt(String txt) {
		mobark_righttitle.setVisibility(View.VISIBLE);
		mobark_righttitle.setText(txt);
	}

	/**
	 * 隐藏文字按钮
	 */
	protected void hideRightTxt() {
		mobark_righttitle.setVisibility(View.GONE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	private NotificationManager mNotificationManager;

	private SwipeBackLayout mSwipeBackLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CircleUtils.StatusBarLightModeWhiteBg(this);
		// The swipe-back layout is set up before any subclass layout, so every screen gets the
		// transparent scrim and edge tracking.
		mSwipeBackLayout = getSwipeBackLayout();
		mSwipeBackLayout.setScrimColor(Color.TRANSPARENT);
		mSwipeBackLayout.setEdgeTrackingEnabled(1);
		// Tablets always get landscape and other non-HD phones get portrait. HD phones follow the
		// config: "portrait" or "landscape" locks that way, while "all" or any other value leaves
		// rotation free.
		if (ActivityUtil.isPad(this)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else if (ActivityUtil.isPhoneHD(this)) {
			if (ConfigUtil.getInstance().PHONEHD_SCREEN_TYPE.equals("all")) {
				// 允许任意方向，不锁定
			} else if (ConfigUtil.getInstance().PHONEHD_SCREEN_TYPE
					.equals("portrait")) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else if (ConfigUtil.getInstance().PHONEHD_SCREEN_TYPE
					.equals("landscape")) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// The handler must exist before initLayout, so subclasses can call getmHandler there.
		// Header lookup and the back-button wiring come after the layout hook.
		initHandler();
		initLayout();
		findAllButton();
		initButtonCallBack();
		// If the tracked top activity is the watchdog screen and this is not the gesture-password
		// setup, the old watchdog is finished and a fresh one is started on top. A new watchdog
		// instance instead finishes itself and returns, so only one stays alive.
		if (ActivityManager.getScreenManager().currentActivity() != null
				&& ActivityManager.getScreenManager().currentActivity() instanceof WatchDogMySelfActivity
				&& !(this instanceof GesturePwdSetActivity)) {
			if (this instanceof WatchDogMySelfActivity) {
				this.finish();
				return;
			}
			ActivityManager.getScreenManager().currentActivity().finish();
			Intent it = new Intent(this, WatchDogMySelfActivity.class);
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(it);
		}

		// Same single-instance redirect for the fingerprint check, with no screen exempted.
		if (ActivityManager.getScreenManager().currentActivity() != null
				&& ActivityManager.getScreenManager().currentActivity() instanceof FingerprintCheckActivity) {
			if (this instanceof FingerprintCheckActivity) {
				this.finish();
				return;
			}
			ActivityManager.getScreenManager().currentActivity().finish();
			Intent it = new Intent(this, FingerprintCheckActivity.class);
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(it);
		}

		// The early returns above skip this, so an instance that finished itself at once is never
		// added to the stack. onDestroy removes the entry again.
		ActivityManager.getScreenManager().pushActivity(this);
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

	}

	@Override
	protected void onStart() {
		// The application context is refreshed on every start, not only at creation.
		Global.getInstance().setContext(this.getApplicationContext());
		super.onStart();
	}

	public void findAllButton() {
		backImage = (ImageView) $(R.id.mobark_img_backmenu);
		titleText = (TextView) $(R.id.mobark_maintitle);
		titleImage = (ImageView) $(R.id.mobark_maintitle_image);
		imUserState = (TextView) $(R.id.mobark_titlestate);
		mobark_img_first = (ImageView) $(R.id.mobark_img_first);
		mobark_img_second = (ImageView) $(R.id.mobark_img_second);
		mobark_img_third = (ImageView) $(R.id.mobark_img_third);
		mobark_right_second = (ImageView) $(R.id.mobark_right_second);
		mobark_img_num = (TextView) $(R.id.mobark_img_num);
		contact_num = (TextView) $(R.id.contact_num);
		mobark_img_disturb = (ImageView) $(R.id.mobark_disturb);
		mobark_righttitle = (TextView) $(R.id.mobark_righttitle);
		mobark_cancle = (TextView) $(R.id.mobark_cancle);
	}

	public void initButtonCallBack() {
		if (backImage != null) {
			// Dismisses any open progress dialog before finishing, so no dialog is left attached
			// to a closing window.
			backImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hideProgressBar();
					finish();
				}
			});
		}
	}

	/**
	 * True if any one of the three dialog kinds is currently visible.
	 */
	public boolean isProgressBarShown() {
		return (mProgressBar != null && mProgressBar.isShowing())
				|| (mLoginProgressBar != null && mLoginProgressBar
						.isShowing())
				|| (mProgressBarWithBackCallBack != null && mProgressBarWithBackCallBack
						.isShowing());
	}

	/**
	 * Unchecked cast to whatever type the caller assigns. A wrong type fails with
	 * ClassCastException at that assignment, not here.
	 */
	public <T extends View> T $(int id) {
		return (T) findViewById(id);
	}

	public void hideProgressBar() {
		// Posted to the UI thread, so it can be called from any thread. Each dialog is dismissed
		// in its own try, so a failure on one still lets the others close.
		runOnUiThread(new Runnable() {
			public void run() {
				if (!isFinishing()) {
					try {
						if (mProgressBar != null && mProgressBar.isShowing()) {
							mProgressBar.dismiss();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						if (mLoginProgressBar != null
								&& mLoginProgressBar.isShowing()) {
							mLoginProgressBar.dismiss();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					try {

						if (mProgressBarWithBackCallBack != null
								&& mProgressBarWithBackCallBack.isShowing()) {
							mProgressBarWithBackCallBack.dismiss();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		});

	}

	// 带返回事件的进度条
	public void showProgressBarWithCallBack(
			ProgressDialogWithBackEvent.OnBackPressedListener onBackPressedListener) {
		// The dialog's progress text is hidden. A later call with a different listener reuses the
		// existing dialog and keeps the first listener. Any exception is swallowed.
		if (!isFinishing()) {
			try {
				if (mProgressBarWithBackCallBack == null) {
					mProgressBarWithBackCallBack = new ProgressDialogWithBackEvent(
							this);
					mProgressBarWithBackCallBack.hideProgressInfo();
					if (onBackPressedListener != null) {
						mProgressBarWithBackCallBack
								.setOnBackPressedListener(onBackPressedListener);
					}
				}

				if (!mProgressBarWithBackCallBack.isShowing()) {
					mProgressBarWithBackCallBack.show();
				}
			} catch (Exception e) {
			}
		}
	}

	public void showProgressBar() {
		// Unlike hideProgressBar, this runs on the caller's thread rather than being posted. It
		// creates the dialog once and shows it only when it is not already showing.
		if (!isFinishing()) {
			try {
				if (mProgressBar == null) {
					mProgressBar = new FhProgressDialog(this);
				}
				if (!mProgressBar.isShowing()) {
					mProgressBar.show();
				}
			} catch (Exception e) {
			}
		}
	}

	public void sendHttpMsg(final BaseRequest request,
			final ResponseMsg response) {
		try {
			LightHttpClient httpClient = new LightHttpClient();
			// The callback ignores the state flag and always forwards the response. The handler
			// was created on the UI thread in onCreate, so initHandler(Message) runs there.
			httpClient.sendHttpMsg(request, response,
					new LightHttpClient.HttpClientListener() {

						public void onReceiveRsp(boolean state) {
							Message msg = new Message();
							msg.what = response.getMsgno();
							msg.obj = response;
							mHandler.sendMessage(msg);

						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showProgressBar(final String tip) {
		if (!isFinishing()) {
			try {
				// The dialog is created once with a default text. A non-empty tip replaces the
				// text on each call, and a null or empty tip keeps the last text shown.
				if (mLoginProgressBar == null) {
					mLoginProgressBar = WaitDialog.createLoadingDialog(this,
							"\u6b63\u5728\u52a0\u8f7d");
					mLoginProgressBar.setCanceledOnTouchOutside(false);
				}

				if (StringUtils.isNotEmpty(tip)) {
					WaitDialog.SetLoadingDialogTip(mLoginProgressBar, tip);
				}
				if (!mLoginProgressBar.isShowing() && !isFinishing()) {
					mLoginProgressBar.show();
				}

			} catch (Exception e) {
			}
		}
	}

	public void showToast(final String tip) {
		runOnUiThread(new Runnable() {
			public void run() {
				// A null or empty tip shows nothing, and no toast appears once the activity is
				// finishing.
				if (!isFinishing() && StringUtils.isNotEmpty(tip)) {
					Toast.makeText(BaseActivity.this, tip, Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
	}

	public void showToast(final int resId) {
		runOnUiThread(new Runnable() {
			public void run() {
				// The resource is resolved inside the runnable, and an empty string is skipped
				// like in the String overload.
				String tip = Utils.getString(resId);
				if (!isFinishing() && StringUtils.isNotEmpty(tip)) {
					Toast.makeText(BaseActivity.this, tip, Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
	}

	/** 显示数量 **/
	protected void showNumTxt(int num) {
		// For example, 3 shows "3". Zero or a negative count hides the badge.
		if (num > 0) {
			mobark_img_num.setText(num + "");
			mobark_img_num.setVisibility(View.VISIBLE);
		} else {
			mobark_img_num.setVisibility(View.GONE);
		}

	}

	@Override
	protected void onDestroy() {
		// Dialogs are dismissed and the stack entry removed before the platform teardown.
		hideProgressBar();
		ActivityManager.getScreenManager().popActivityOut(this);
		super.onDestroy();
	}

	public void QuitAppDialog() {
		// Only sends the user to the home screen. The activity is not finished and the app stays
		// in the background.
		ExitApp();
	}

	@Override
	public void finish() {
		// Hides the keyboard using the focused view's window token, so it does not stay open over
		// the screen that appears next.
		if (getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		super.finish();
	}

	private void ExitApp() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addCategory(Intent.CATEGORY_HOME);
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Exceptions from the IM store are ignored so that resume still continues.
		try {
			IMStoreService.instance.onAppBecomeForeground();
		} catch (Exception e) {
		}
		// Every resume clears all of the app's status-bar notifications, including the push SDK's
		// own, then reports the screen to the usage agent by simple class name.
		mNotificationManager.cancelAll();
		PushManager.getPushInstance().cleanallNotification(getApplicationContext());
		MobileArkUAAAgent.getInstance(getApplicationContext()).onResume(
				this.getClass().getSimpleName());
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A pause is reported only when a non-empty label exists for this class name, while resume
		// is always reported.
		String activityLabel = UAANickNames.getInstance().getViewName(
				this.getClass().getSimpleName());
		if (activityLabel != null && activityLabel.length() > 0) {
			MobileArkUAAAgent.getInstance(getApplicationContext()).onPause(
					this.getClass().getSimpleName(), activityLabel);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 4:

			// For request code 4 with RESULT_OK, the MDM agent reports whether the device is
			// currently managed. All other codes are ignored here.
			if (RESULT_OK == resultCode) {
				MdmAgent instance = MAEngineManager.getInstance().getMdmAgent();
				instance.ReportmdmControl(instance.isDeviceManaged());
				
			}

			break;

		default:
			break;
		}
	}

}
