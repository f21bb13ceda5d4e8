// Stand-in for an IM cloud SDK internal class, written from the in-tree RTS/AVChat pieces' calls.
package com.netease.nimlib.log;

import android.util.Log;

public class NimLog {
    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
