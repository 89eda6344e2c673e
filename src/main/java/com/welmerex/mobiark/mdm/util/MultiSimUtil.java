/*
 * Reads a device identity for slot 0 and, on multi-SIM phones, slot 1.
 */
package com.welmerex.mobiark.mdm.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/** Reads the device identity of each SIM slot. */
public class MultiSimUtil {

	/**
	 * Slot 0 and slot 1 identities. Without the phone-state permission (or on a device without a
	 * modem) the system refuses; that slot stays "".
	 */
	public DoubleCardInfo checkDoubleSIM(Context context) {
		DoubleCardInfo info = new DoubleCardInfo();
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm == null) {
			return info;
		}
		info.setImei1(deviceId(tm, 0));
		// Slot 1 is read only on phones with more than one slot.
		if (tm.getPhoneCount() > 1) {
			info.setImei2(deviceId(tm, 1));
		}
		return info;
	}

	private static String deviceId(TelephonyManager tm, int slot) {
		try {
			String id = tm.getImei(slot);
			if (id == null || id.length() == 0) {
				// IMEI is tried first, then MEID; if both are empty the setter stores "".
				id = tm.getMeid(slot);
			}
			return id;
		} catch (SecurityException e) {
			return "";
		} catch (RuntimeException e) {
			return "";
		}
	}
}
