// Stand-in for an IM cloud SDK internal class, written from the in-tree RTS pieces' calls.
package com.netease.nimlib.rts.internal;

public interface RtsEngineCallback {
    void onConnected();

    void onConnectError(int code);

    void onAuthResult(int code, String record);

    void onUserJoin(long uid);

    void onUserLeave(long uid, int event);

    void onReceiveData(byte[] data, int length, long uid);

    void onDisconnectServer();
}
