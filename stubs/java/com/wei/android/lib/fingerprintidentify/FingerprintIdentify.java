package com.wei.android.lib.fingerprintidentify;

import android.content.Context;

import com.wei.android.lib.fingerprintidentify.base.BaseFingerprint;

/**
 * Stand-in for the fingerprint reader library (no sensor here): no hardware, no enrolled
 * fingerprint, and identification never starts, so no listener is ever called back.
 */
public class FingerprintIdentify {

	public FingerprintIdentify(Context context,
			BaseFingerprint.FingerprintIdentifyExceptionListener exceptionListener) {
	}

	/**
	 * Always false, where the library checks the device's fingerprint sensor.
	 */
	public boolean isHardwareEnable() {
		return false;
	}

	public boolean isRegisteredFingerprint() {
		return false;
	}

	public void startIdentify(int maxAvailableTimes,
			BaseFingerprint.FingerprintIdentifyListener listener) {
	}

	public void cancelIdentify() {
	}
}
