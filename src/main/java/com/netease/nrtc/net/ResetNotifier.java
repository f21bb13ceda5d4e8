package com.netease.nrtc.net;

/**
 * Fires the listener's onPeerDisconnected when run. Skipped if the listener is null at that time.
 */
final class ResetNotifier implements Runnable {
    private NetEngine engine;

    ResetNotifier(NetEngine engine) {
        this.engine = engine;
    }

    @Override
    public final void run() {
        if (engine.listener != null) {
            engine.listener.onPeerDisconnected();
        }
    }
}
