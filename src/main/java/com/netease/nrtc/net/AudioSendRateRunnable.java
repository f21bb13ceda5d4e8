/*
 * Delivers an audio send-rate value to the engine's listener on the main looper; the int that
 * onAudioSendRate returns is dropped here.
 */
package com.netease.nrtc.net;

final class AudioSendRateRunnable implements Runnable {

    private NetEngine engine;
    private int packet;

    AudioSendRateRunnable(NetEngine engine, int packet) {
        super();
        this.engine = engine;
        this.packet = packet;
    }

    @Override
    public final void run() {
        if (this.engine.listener != null) {
            this.engine.listener.onAudioSendRate(packet);
        }
    }
}
