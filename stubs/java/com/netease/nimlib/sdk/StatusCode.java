// Stand-in for the IM cloud SDK (in-memory, same process), written from the app's calls.
package com.netease.nimlib.sdk;

public enum StatusCode {
    UNLOGIN, LOGINING, LOGINED, KICKOUT, KICK_BY_OTHER_CLIENT, PWD_ERROR, FORBIDDEN;

    public boolean wontAutoLogin() {
        return this == KICKOUT || this == KICK_BY_OTHER_CLIENT || this == PWD_ERROR || this == FORBIDDEN;
    }
}
