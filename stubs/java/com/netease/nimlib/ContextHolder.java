// Stand-in for an IM cloud SDK internal class, written from the in-tree RTS/AVChat pieces' calls.
package com.netease.nimlib;

import android.content.Context;

import com.netease.nimlib.sdk.NimStandIn;

public class ContextHolder {
    public static Context getContext() {
        return NimStandIn.context();
    }
}
