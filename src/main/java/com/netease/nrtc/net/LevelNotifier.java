package com.netease.nrtc.net;

/**
 * Passes one int level to the listener's onProtocolIncompatible when run. Skipped if the listener
 * is null then.
 */
final class LevelNotifier implements Runnable {
    private NetEngine engine;
    private int value;

    LevelNotifier(NetEngine engine, int value) {
        this.engine = engine;
        this.value = value;
    }

    @Override
    public final void run() {
        if (engine.listener != null) {
            engine.listener.onProtocolIncompatible(value);
        }
    }
}
