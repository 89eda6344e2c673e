package com.welmerex.mplusspritebridge;

/*
 * Stand-in for the M+ host SDK's sprite bridge (a host program's SDK, not available): the
 * callback the Mplus component hands it.
 */
public interface MplusSpriteBridgeCallbackListener {
	void callback(String result);
}
