// Stand-in for the IM cloud SDK real-time session API, written from the in-tree RTS pieces' calls.
package com.netease.nimlib.sdk.rts.model;

public class RTSNotifyOption {
    public String extendMessage;
}
