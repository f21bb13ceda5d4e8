package com.zalnolix.im.common.util.log;

import android.util.Log;

import com.apkfuns.logutils.LogUtils;

/**
 * 带标签的日志
 */
public class LogUtil {

    public static void d(String tag, String msg) {
        LogUtils.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
