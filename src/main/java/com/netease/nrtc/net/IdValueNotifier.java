package com.netease.nrtc.net;

/**
 * Passes an id and an int value to the listener's onUserLeave when run. Does nothing if no listener
 * is set at that moment.
 */
final class IdValueNotifier implements Runnable {
    private NetEngine engine;
    private long id;
    private int value;

    IdValueNotifier(NetEngine engine, long id, int value) {
        this.engine = engine;
        this.id = id;
        this.value = value;
    }

    @Override
    public final void run() {
        if (engine.listener != null) {
            engine.listener.onUserLeave(id, value);
        }
    }
}
