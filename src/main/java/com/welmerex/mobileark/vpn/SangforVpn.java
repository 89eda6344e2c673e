/*
 * Sets up the VPN SDK and turns its callbacks into Handler messages, so screens never implement
 * the SDK's delegate themselves. A screen calls getInstance with its handler and then initVpn; the
 * SDK then calls the shared delegate, which sends one of the four codes or shows a failure toast.
 * The smsStep flag links two callbacks: it records whether a finished login came after an SMS
 * step.
 */
package com.welmerex.mobileark.vpn;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.welmerex.Logger.ArkSysLogUtil;
import com.gzgas.mobileark.R;
import com.sangfor.ssl.IVpnDelegate;
import com.sangfor.ssl.SFException;
import com.sangfor.ssl.SangforAuth;

/**
 * Sets up the Sangfor SSL VPN for a screen and turns the VPN's callbacks into messages for that
 * screen's handler: INIT_OK (log in with name and password), LOGIN_OK (go on to the app login),
 * SMS_SENT (a code was sent: start the countdown), SMS_LOGIN_OK (the code was accepted). Failures
 * are shown as a toast with the VPN's error text.
 */
public class SangforVpn {

	public static final int INIT_OK = 129;
	public static final int LOGIN_OK = 130;
	public static final int SMS_SENT = 131;
	public static final int SMS_LOGIN_OK = 132;

	/** Auth type the VPN reports when it asks for an SMS code next. */
	private static final int AUTH_SMS = 2;

	/**
	 * There is one shared instance, and each getInstance call points it at the newest handler, so
	 * only the last screen to ask receives the callbacks.
	 */
	private static SangforVpn instance;

	private Context context;
	private Handler handler;
	private boolean smsStep;

	private SangforVpn() {
	}

	/** The one instance, now reporting to handler (the caller's screen). */
	public static synchronized SangforVpn getInstance(Context context, Handler handler) {
		if (instance == null) {
			instance = new SangforVpn();
		}
		// Keeps the application context, so the singleton does not hold on to the screen itself.
		instance.context = context.getApplicationContext();
		instance.handler = handler;
		return instance;
	}

	/** L3VPN mode (R.string.vpn_mode "l3vpn") works through the activity; proxy mode does not. */
	public void initVpn(Activity activity) {
		// A new setup starts a fresh login, so an SMS step left unfinished earlier is forgotten.
		smsStep = false;
		try {
			boolean l3vpn = "l3vpn".equalsIgnoreCase(activity.getString(R.string.vpn_mode));
			SangforAuth auth = SangforAuth.getInstance();
			// L3VPN passes the activity and mode 2; any other vpn_mode value passes the
			// application context and mode 1.
			auth.init(activity.getApplication(), l3vpn ? activity : context, delegate, l3vpn ? 2 : 1);
			auth.setLoginParam("Auth.Connect.timeout", String.valueOf(25));
		} catch (SFException e) {
			ArkSysLogUtil.getInstance().getLogger().e("VPN init: " + e.getMessage());
		}
	}

	private void send(int what) {
		// Reads the field once, so the null check and the send use the same handler.
		Handler h = handler;
		if (h != null) {
			h.sendEmptyMessage(what);
		}
	}

	private final IVpnDelegate delegate = new IVpnDelegate() {
		@Override
		public void vpnCallback(int vpnResult, int authType) {
			if (vpnResult < 0) {
				String err = SangforAuth.getInstance().vpnGeterr();
				ArkSysLogUtil.getInstance().getLogger().d("VPN failed " + vpnResult + ": " + err);
				Toast.makeText(context, context.getString(R.string.vpn_connect_failed) + err,
						Toast.LENGTH_SHORT).show();
			} else if (vpnResult == 1) {
				send(INIT_OK);
			} else if (vpnResult == 2) {
				// Result 2 with AUTH_SMS means a code is expected next. A later result 2 with
				// another type ends that stage and sends SMS_LOGIN_OK; a login that had no SMS
				// stage sends LOGIN_OK.
				if (authType == AUTH_SMS) {
					smsStep = true;
					send(SMS_SENT);
				} else {
					send(smsStep ? SMS_LOGIN_OK : LOGIN_OK);
					smsStep = false;
				}
			}
		}

		@Override
		public void reloginCallback(int vpnResult, int authType) {
			ArkSysLogUtil.getInstance().getLogger().d("VPN relogin " + vpnResult);
		}

		@Override
		public void vpnRndCodeCallback(byte[] code) {
			ArkSysLogUtil.getInstance().getLogger().d("VPN random code");
		}
	};
}
