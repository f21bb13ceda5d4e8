/*
 * Logs a caught throwable with a message, then uploads it through TestinAgent with the context
 * from NimUIKit.
 */
package com.zalnolix.im.util;

import com.apkfuns.logutils.LogUtils;
import com.testin.agent.TestinAgent;
import com.zalnolix.im.NimUIKit;

/**
 * 捕获到的异常: 记录日志并上报
 */
public class CrashUtils {

    public static void crash(Throwable e, String msg) {
        LogUtils.d("CrashUtils", msg + " -> " + e);
        TestinAgent.uploadException(NimUIKit.getContext(), msg, e);
    }
}
