// Stand-in for an IM cloud SDK internal class, written from the in-tree RTS pieces' calls.
package com.netease.nimlib.rts.internal;

public interface RtsEngine {
    boolean start(RtsEngineConfig config);

    void stop();

    void release();

    void reconnect();

    boolean sendData(byte[] data, int length, long uid);
}
