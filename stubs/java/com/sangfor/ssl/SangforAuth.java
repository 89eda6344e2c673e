package com.sangfor.ssl;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Sangfor SSL VPN client library (a native VPN tunnel, not available here). It
 * never connects: the status stays "not connected", vpnInit and vpnLogin answer false and report
 * the failure to the delegate (result -1 for init, -2 for login), vpnGeterr says why. No VPN SDK
 * version is reported.
 */
public class SangforAuth {

	/** Status value the app reads as "VPN connected"; this stand-in never reaches it. */
	public static final int STATUS_CONNECTED = 5;
	/** Status while nothing was started. */
	public static final int STATUS_NONE = 0;

	private static final String NO_VPN = "no VPN client in this build";

	private static SangforAuth instance;

	private IVpnDelegate delegate;
	private int mode;
	private String error = "";
	private final Map<String, String> loginParams = new HashMap<String, String>();

	private SangforAuth() {
	}

	public static synchronized SangforAuth getInstance() {
		if (instance == null) {
			instance = new SangforAuth();
		}
		return instance;
	}

	/** Keeps the delegate and mode (1 proxy, 2 L3VPN) for later calls. */
	public void init(Application app, Context context, IVpnDelegate delegate, int mode)
			throws SFException {
		if (delegate == null) {
			throw new SFException("no delegate");
		}
		this.delegate = delegate;
		this.mode = mode;
	}

	public void setLoginParam(String key, String value) {
		loginParams.put(key, value);
	}

	/**
	 * Always STATUS_NONE, whereas the real library reports the tunnel's current status.
	 */
	public int vpnQueryStatus() {
		return STATUS_NONE;
	}

	/**
	 * Never connects and reports -1 to the delegate, where the real library starts the tunnel to
	 * the given host and port.
	 */
	public boolean vpnInit(long host, int port) {
		error = NO_VPN;
		report(-1, 0);
		return false;
	}

	public boolean vpnLogin(int authType) {
		error = NO_VPN;
		report(-2, authType);
		return false;
	}

	public void vpnLogout() {
		loginParams.clear();
	}

	public String vpnGeterr() {
		return error;
	}

	/** The tunnel mode given to init; 0 before init. */
	public int getModuleUsed() {
		return mode;
	}

	/**
	 * Gives null, where the real library gives its version string.
	 */
	public String vpnGetSdkVersion() {
		return null;
	}

	/** The L3VPN permission request result; with no tunnel there is nothing to do. */
	public void onActivityResult(int requestCode, int resultCode) {
	}

	/** Delivers the result on the main thread, later, as a library working in the background would. */
	private void report(final int result, final int authType) {
		final IVpnDelegate d = delegate;
		if (d == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				d.vpnCallback(result, authType);
			}
		});
	}
}
