// Stand-in for com.apkfuns.logutils (LogUtils): writes to android.util.Log.
package com.apkfuns.logutils;

import android.util.Log;

public class LogUtils {

    private static final String TAG = "LogUtils";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    /**
     * Unlike the library, this prints only String.valueOf, with no pretty formatting.
     */
    public static void d(Object object) {
        Log.d(TAG, String.valueOf(object));
    }
}
