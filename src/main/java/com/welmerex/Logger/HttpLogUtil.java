/*
 * Lazily creates one shared holder for a WxLogger named "ArkNetLog". It writes under the same ark
 * system log root path that ArkSysLogUtil uses, with ConfigUtil's flags read once.
 */
package com.welmerex.Logger;

import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.util.ConfigUtil;
import com.welmerex.wx.log.WxLogger;

public class HttpLogUtil {

	private static HttpLogUtil mInstance = null;

	private WxLogger logger = new WxLogger("ArkNetLog",AppConstant.getArkSysLogRootPath(),
			ConfigUtil.getInstance().LOG_ENABLE_FILE,
			ConfigUtil.getInstance().LOG_ENABLE_CONSOLE);

	private HttpLogUtil() {

	}

	public static HttpLogUtil getInstance() {

		// Double-Check Locking

		if (mInstance == null) {

			// This class's own monitor is also the lock that the other logger holders synchronize
			// on.
			synchronized (HttpLogUtil.class) {

				if (mInstance == null) {

					mInstance = new HttpLogUtil();
				}

			}

		}

		return mInstance;
	}
	
	public WxLogger getLogger(){
		return logger;
	}
}
