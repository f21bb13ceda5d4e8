package com.netease.nrtc.net;

/**
 * Passes one int to the listener's onP2pState when run. Skipped if no listener is set then.
 */
final class IntNotifier implements Runnable {
    private NetEngine engine;
    private int value;

    IntNotifier(NetEngine engine, int value) {
        this.engine = engine;
        this.value = value;
    }

    @Override
    public final void run() {
        if (engine.listener != null) {
            engine.listener.onP2pState(value);
        }
    }
}
