// Stand-in for an IM cloud SDK internal class, written from the in-tree RTS/AVChat pieces' calls.
package com.netease.nimlib;

import com.netease.nimlib.sdk.NimStandIn;

public class SessionCache {
    public static String getAccount() {
        return NimStandIn.currentAccount();
    }
}
