/*
 * Receives the JSON result of a bridge call.
 */
package com.welmerex.mobiark.mebridge;

/** Gets the JSON result of a call the page engine made through the client bridge. */
public interface MplusExmobiBridgeCallBackListener {

	void callback(String json);
}
