/*
 * Lazily creates one shared holder for a WxLogger named "LocationLog" under the location log root
 * path. ConfigUtil's file and console flags are read once, at construction.
 */
package com.welmerex.Logger;

import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.util.ConfigUtil;
import com.welmerex.wx.log.WxLogger;

public class LocationLogUtil {
	private static LocationLogUtil mInstance = null;

	private WxLogger logger = new WxLogger("LocationLog",AppConstant.getLocationLogRootPath(),
			ConfigUtil.getInstance().LOG_ENABLE_FILE,
			ConfigUtil.getInstance().LOG_ENABLE_CONSOLE);

	private LocationLogUtil() {

	}

	public static LocationLogUtil getInstance() {

		// Double-Check Locking

		if (mInstance == null) {

			// Locks on HttpLogUtil.class, the monitor shared by all of these logger holders.
			synchronized (HttpLogUtil.class) {

				if (mInstance == null) {

					mInstance = new LocationLogUtil();
				}

			}

		}

		return mInstance;
	}
	
	public WxLogger getLogger(){
		return logger;
	}
}
