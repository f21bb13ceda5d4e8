// Stand-in for the IM cloud SDK (in-memory, same process), written from the app's calls.
package com.netease.nimlib.sdk.auth;

public interface OnlineClient {
    int getClientType();

    String getOs();

    String getClientIp();

    long getLoginTime();
}
