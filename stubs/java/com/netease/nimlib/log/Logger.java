// Stand-in for an IM cloud SDK internal class, written from the in-tree RTS/AVChat pieces' calls.
package com.netease.nimlib.log;

import android.util.Log;

public class Logger {
    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }
}
