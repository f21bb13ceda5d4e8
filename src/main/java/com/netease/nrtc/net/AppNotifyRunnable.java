/*
 * Carries a notification payload and its time value so NetEngine can post it to its main-looper
 * Handler, where run hands both to the listener if one is set.
 */
package com.netease.nrtc.net;

final class AppNotifyRunnable implements Runnable {

    private NetEngine engine;
    private byte[] data;
    private long time;

    AppNotifyRunnable(NetEngine engine, byte[] data, long time) {
        super();
        this.engine = engine;
        this.data = data;
        this.time = time;
    }

    @Override
    public final void run() {
        if (this.engine.listener != null) {
            this.engine.listener.onAppNotify(data, time);
        }
    }
}
