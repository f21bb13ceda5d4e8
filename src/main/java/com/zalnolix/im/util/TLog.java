/*
 * Writes a debug log line under the TLog tag through LogUtils.
 */
package com.zalnolix.im.util;

import com.apkfuns.logutils.LogUtils;

/**
 * 调试日志
 */
public class TLog {

    public static void log(String msg) {
        LogUtils.d("TLog", msg);
    }
}
