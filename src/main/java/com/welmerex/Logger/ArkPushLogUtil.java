/*
 * Lazily creates one shared holder for a WxLogger named "ArkPushLog" under the ark push log root
 * path. ConfigUtil's file and console flags are read once, when the instance is built.
 */
package com.welmerex.Logger;

import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.util.ConfigUtil;
import com.welmerex.wx.log.WxLogger;

public class ArkPushLogUtil {
	private static ArkPushLogUtil mInstance = null;

	private WxLogger logger = new WxLogger("ArkPushLog",AppConstant.getArkPushLogRootPath(),
			ConfigUtil.getInstance().LOG_ENABLE_FILE,
			ConfigUtil.getInstance().LOG_ENABLE_CONSOLE);

	private ArkPushLogUtil() {

	}

	public static ArkPushLogUtil getInstance() {

		// Double-Check Locking

		if (mInstance == null) {

			// The lock is HttpLogUtil.class, the same monitor every logger holder here uses.
			synchronized (HttpLogUtil.class) {

				if (mInstance == null) {

					mInstance = new ArkPushLogUtil();
				}

			}

		}

		return mInstance;
	}
	
	public WxLogger getLogger(){
		return logger;
	}
}
