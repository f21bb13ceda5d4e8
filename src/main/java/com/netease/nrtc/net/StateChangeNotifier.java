package com.netease.nrtc.net;

/**
 * Passes an id and a new state value to the listener's onNetStateChange when run. Skipped without a
 * listener.
 */
final class StateChangeNotifier implements Runnable {
    private NetEngine engine;
    private long id;
    private int value;

    StateChangeNotifier(NetEngine engine, long id, int value) {
        this.engine = engine;
        this.id = id;
        this.value = value;
    }

    @Override
    public final void run() {
        if (engine.listener != null) {
            engine.listener.onNetStateChange(id, value);
        }
    }
}
