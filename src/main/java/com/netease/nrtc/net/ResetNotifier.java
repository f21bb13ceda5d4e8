package com.netease.nrtc.net;

/**
 * Fires the listener's onReset when run. Skipped if the listener is null at that time.
 */
final class ResetNotifier implements Runnable {
    private NetEngine engine;

    ResetNotifier(NetEngine engine) {
        this.engine = engine;
    }

    @Override
    public final void run() {
        if (engine.listener != null) {
            engine.listener.onReset();
        }
    }
}
