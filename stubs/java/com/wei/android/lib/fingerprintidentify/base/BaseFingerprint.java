package com.wei.android.lib.fingerprintidentify.base;

/**
 * Stand-in for the fingerprint reader library's listener types (the library and a sensor are not
 * available here).
 */
public abstract class BaseFingerprint {

	public interface FingerprintIdentifyListener {

		void onSucceed();

		void onNotMatch(int availableTimes);

		void onFailed(boolean isDeviceLocked);

		void onStartFailedByDeviceLocked();
	}

	public interface FingerprintIdentifyExceptionListener {

		void onCatchException(Throwable exception);
	}
}
