/*
 * Runs each request on its own background thread unless HttpUtil.isWifiProxy reports true, and
 * reports only whether HttpHandler threw. HttpMsgThread calls HttpHandler.sendMessage and invokes
 * the listener on that background thread. Error numbers recorded on the response still count as
 * success, while CusHttpException 800 or 900 also moves the user to the welcome or login screen.
 */
package com.welmerex.mobileark.net;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;

import com.welmerex.mobileark.exception.CusHttpException;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.net.event.BaseRequest;
import com.welmerex.mobileark.net.rsp.ResponseMsg;
import com.welmerex.mobileark.ui.activity.LoginActivity;
import com.welmerex.mobileark.ui.activity.WelcomeActivity;
import com.welmerex.mobileark.ui.widget.CustomDialog;
import com.welmerex.util.ActivityManager;
import com.welmerex.util.Utils;
import com.gzgas.mobileark.R;

public class LightHttpClient {

	public LightHttpClient() {
	}

	/**
	 * 提供可供上层调用的方法完成与服务端的交互
	 * @param request
	 * @param response
	 */
	public void sendHttpMsg(BaseRequest request, ResponseMsg response, HttpClientListener listener) {
		try {
			// When the check fails no thread starts and the listener is never called, so callers
			// get no result.
			boolean flag = netCheck();
			if (flag) {
				HttpMsgThread httpThread = new HttpMsgThread(request, response, listener);
				httpThread.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean netCheck() {
		boolean flag = false;
		if (HttpUtil.isWifiProxy()) {
			final Activity currentActivity = ActivityManager.getScreenManager().currentActivity();
			// With no current activity no dialog is shown and the request is dropped silently.
			if (currentActivity != null) {
				CustomDialog.Builder customBuilder = new CustomDialog.Builder(currentActivity);
				customBuilder
						.setIconVisible(false)
						.setTitleVisible(false)
						.setMessageTxtGravity(Gravity.CENTER)
						.setMessage(R.string.net_proxy_tip)
						.setNegativeButton(Utils.getString(R.string.alert_ok),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Confirming the dialog clears the saved password and
										// returns to the login screen.
										jumpToLoginActivity(currentActivity);
										dialog.dismiss();
									}
								}).create().show();
			}
		} else {
			flag = true;
		}

		return flag;
	}

	private void jumpToLoginActivity(Activity currentActivity) {
		// The saved password is cleared even when the activity is null or already the login
		// screen, where nothing else happens.
		Utils.savePasswordInfo("");
		if (currentActivity != null && !(currentActivity instanceof LoginActivity)) {
			Intent intent = new Intent(currentActivity, LoginActivity.class);
			intent.putExtra("needAutoLogin", false);
			currentActivity.startActivity(intent);
			ActivityManager.getScreenManager().popAllActivityExceptOne(LoginActivity.class);
		}
	}

	private class HttpMsgThread extends Thread {
		private BaseRequest request;
		private ResponseMsg response;
		private HttpClientListener listener;

		public HttpMsgThread(BaseRequest request, ResponseMsg response, HttpClientListener listener) {
			this.request = request;
			this.response = response;
			this.listener = listener;
		}

		@Override
		public void run() {
			try {
				HttpHandler httpHandler = new HttpHandler(Global.getInstance().getContext());
				httpHandler.sendMessage(request, response);
			}  catch (Exception e) {
				// The listener hears of the failure before any screen change, on this background
				// thread.
				listener.onReceiveRsp(false);
				
					if (e instanceof CusHttpException) {
						CusHttpException cEx = (CusHttpException) e;
						Activity currentActivity = ActivityManager.getScreenManager().currentActivity();
						int exNo = cEx.getExNo();
						if (800 == exNo) {
							if (currentActivity instanceof LoginActivity) {
								e.printStackTrace();
								
							} else {

								// Without a main activity to start from, code 800 gets no
								// navigation.
								if (ActivityManager.getScreenManager().getMainActivity() == null) {
									return;
								}
								Intent intent = new Intent(ActivityManager
										.getScreenManager().getMainActivity(), WelcomeActivity.class);
								intent.putExtra("needAutoLogin", true);// 重连标示
								ActivityManager.getScreenManager()
								.getMainActivity().startActivity(intent);
								ActivityManager.getScreenManager()
										.popAllActivityExceptOne(WelcomeActivity.class);
							}

						} 
						else if (900 == exNo) {
							// 900 comes from a session timeout in HttpHandler.doResponse and sends
							// the user to the login screen with the saved password cleared.
							jumpToLoginActivity(ActivityManager.getScreenManager()
									.getMainActivity());
						}
					} 
				// Returning here keeps onReceiveRsp(true) from also firing.
				return;
			}
			
			// true means only that no exception escaped; errors recorded on the response as error
			// numbers still arrive here, so listeners must check the response.
			listener.onReceiveRsp(true);
		}

	}
	
	public static interface HttpClientListener{
		public void onReceiveRsp(boolean isSuccess);
	}
}
