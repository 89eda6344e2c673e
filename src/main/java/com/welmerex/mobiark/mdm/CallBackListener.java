/*
 * Callback for an MDM policy update: its start, and its result code.
 */
package com.welmerex.mobiark.mdm;

/** Told when the MDM agent starts a policy update and how it ended ("0" done, "1" failed). */
public interface CallBackListener {

	void doAction();

	void resultCode(String resultCode);
}
