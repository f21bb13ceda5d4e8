package com.netease.nrtc.net;

/**
 * Fires the listener's onServerDisconnected with no payload when run. Skipped if the listener is
 * null.
 */
final class SignalNotifier implements Runnable {
    private NetEngine engine;

    SignalNotifier(NetEngine engine) {
        this.engine = engine;
    }

    @Override
    public final void run() {
        if (engine.listener != null) {
            engine.listener.onServerDisconnected();
        }
    }
}
