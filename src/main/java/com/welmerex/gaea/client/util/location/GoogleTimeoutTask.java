/*
 * A timer task that writes the timeout status and fallback location into the locator's shared
 * fields, then has the locator deliver them.
 */
package com.welmerex.gaea.client.util.location;

import android.location.Location;

/**
 * Ends a cell location request that took too long: the request is aborted and the handler gets
 * status 2 (timeout) with the cell's own location, if it has one.
 */
class GoogleTimeoutTask extends java.util.TimerTask {
	private final NetworkLocator locator;
	private final Location cellLocation;

	GoogleTimeoutTask(NetworkLocator locator, Location cellLocation) {
		this.locator = locator;
		this.cellLocation = cellLocation;
	}

	@Override
	public void run() {
		locator.status = 2;
		// Guarded because no request object may exist yet when the timer fires.
		if (locator.postRequest != null)
			locator.postRequest.abort();
		locator.location = cellLocation;
		locator.sendResult();
	}
}
