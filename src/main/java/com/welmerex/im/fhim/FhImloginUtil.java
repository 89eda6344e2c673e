/*
 * Both steps belong to imLogin: listen runs before the login request, and loginOk runs only after
 * a 200 answer.
 */
package com.welmerex.im.fhim;

import com.welmerex.im.yuntx.YuntxConstant;
import com.welmerex.rtc.service.store.IMStoreService;

/**
 * After the IM login: joins the store's events to FhimMessageListener and starts receiving,
 * offline messages first.
 */
class FhImloginUtil {

	/** 0 not started, 1 offline messages being loaded (new ones wait), 2 loaded. */
	public static int GETOFFMESSAGESTATE = 0;

	static void listen() {
		IMStoreService.instance.setListener(FhimMessageListener.mStoreEventListener);
	}

	static void loginOk() {
		YuntxConstant.isLogSuc = true;
		YuntxConstant.isLoinedFailed = false;
		YuntxConstant.imFailedNumber = 0;
		// The loading state is set and the offline fetch begun before startReceiving, so live
		// messages arrive only once the loading state is in place.
		GETOFFMESSAGESTATE = 1;
		FhimMessageListener.getOffMessageStartOrEnd(true);
		IMStoreService.instance.startReceiving();
	}
}
