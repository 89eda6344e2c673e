/*
 * Lazily creates one shared holder for a WxLogger named "MainServiceLog". It writes under the ark
 * system log root path, the same one ArkSysLogUtil and HttpLogUtil use, with ConfigUtil's flags
 * read once.
 */
package com.welmerex.Logger;

import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.util.ConfigUtil;
import com.welmerex.wx.log.WxLogger;

public class MainServiceLogUtil {
	private static MainServiceLogUtil mInstance = null;

	private WxLogger logger = new WxLogger("MainServiceLog",AppConstant.getArkSysLogRootPath(),
			ConfigUtil.getInstance().LOG_ENABLE_FILE,
			ConfigUtil.getInstance().LOG_ENABLE_CONSOLE);

	private MainServiceLogUtil() {

	}

	public static MainServiceLogUtil getInstance() {

		// Double-Check Locking

		if (mInstance == null) {

			// Locks on HttpLogUtil.class, shared with every other logger holder.
			synchronized (HttpLogUtil.class) {

				if (mInstance == null) {

					mInstance = new MainServiceLogUtil();
				}

			}

		}

		return mInstance;
	}
	
	public WxLogger getLogger(){
		return logger;
	}
}
