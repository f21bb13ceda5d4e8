// Stand-in for Tencent MTA statistics (com.tencent.stat): page and event tracking, logged only.
package com.tencent.stat;

import android.content.Context;

import com.apkfuns.logutils.LogUtils;

public class StatService {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void trackBeginPage(Context context, String page) {
    }

    public static void trackEndPage(Context context, String page) {
    }

    public static void trackCustomEvent(Context context, String event, String... args) {
        LogUtils.d("StatService", "event " + event);
    }
}
