/*
 * Static facade over one shared WxLogger: init must be called first, because until then d and e do
 * nothing on the null logger.
 */
package com.welmerex.mobiark.utils;

import com.welmerex.wx.log.WxLogger;

public class UAALogUtil {

    private static WxLogger logger;

    private UAALogUtil() {
    }

    /**
     * 初始化方法
     */
    public static void init(String tag, String path, boolean writeToFIle,
            boolean writeToConsole) {
        // Calling init again replaces the logger for every later call.
        logger = new WxLogger(tag, path, writeToFIle, writeToConsole);
    }


    /**
     * 调试log
     */
    public static void d(String msg) {
        if (logger != null) {
            logger.d(msg);
        }
    }

    /**
     * 错误log
     */
    public static void e(Exception e) {
        if (logger != null) {
            logger.e(e);
        }
    }
}
