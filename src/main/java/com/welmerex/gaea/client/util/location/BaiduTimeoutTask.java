/*
 * Runs on the thread of the java.util.Timer that schedules it and writes the locator's fields
 * directly before calling sendResult.
 */
package com.welmerex.gaea.client.util.location;

import android.location.Location;
import android.location.LocationManager;

/**
 * Ends an address lookup that took too long: the request is aborted and the handler gets status 2
 * (timeout) with an empty location.
 */
class BaiduTimeoutTask extends java.util.TimerTask {
	private final NetworkLocator locator;

	BaiduTimeoutTask(NetworkLocator locator) {
		this.locator = locator;
	}

	@Override
	public void run() {
		locator.status = 2;
		if (locator.getRequest != null)
			locator.getRequest.abort();
		// A new Location carries only the provider name, so its latitude and longitude are 0.
		locator.location = new Location(LocationManager.NETWORK_PROVIDER);
		locator.sendResult();
	}
}
