// Stand-in for the IM cloud SDK (in-memory, same process), written from the app's calls.
package com.netease.nimlib.sdk;

public class ResponseCode {
    public static final int RES_SUCCESS = 200;
    public static final int RES_EUIDPASS = 302;
    public static final int RES_EPARAM = 400;
    public static final int RES_ENONEXIST = 404;
    public static final int RES_EEXIST = 405;
    public static final int RES_ENOPERMISSION = 403;
    public static final int RES_EXCEPTION = 1000;
}
