// Stand-in for the IM cloud SDK (in-memory, same process), written from the app's calls.
package com.netease.nimlib.sdk;

public class ResponseCode {
    public static final int RES_SUCCESS = 200;
    public static final int RES_EXCEPTION = 1000;
}
