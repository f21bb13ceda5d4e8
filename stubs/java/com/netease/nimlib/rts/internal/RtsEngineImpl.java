// Stand-in for the IM cloud SDK's TCP tunnel engine: it relays through the in-memory RtsStandIn to its peer.
package com.netease.nimlib.rts.internal;

import android.content.Context;

import com.netease.nimlib.rts.RtsStandIn;

public class RtsEngineImpl implements RtsEngine {
    private final RtsEngineCallback callback;
    private long channel;

    public RtsEngineImpl(Context context, RtsEngineCallback callback, String logDir) {
        this.callback = callback;
    }

    @Override
    public boolean start(RtsEngineConfig config) {
        // Only channelId is used here; server, proxy, token and encryptType are ignored, so no
        // connection to a tunnel server is made and the peer is found in memory.
        channel = config.channelId;
        return RtsStandIn.engineJoin(channel, callback);
    }

    @Override
    public void stop() {
        RtsStandIn.engineLeave(channel, callback);
    }

    @Override
    public void release() {
    }

    @Override
    public void reconnect() {
        RtsStandIn.engineJoin(channel, callback);
    }

    @Override
    public boolean sendData(byte[] data, int length, long uid) {
        return RtsStandIn.engineSend(channel, callback, data, length, uid);
    }
}
