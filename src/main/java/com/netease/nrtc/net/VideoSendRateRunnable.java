/*
 * Relays a video send-rate value to onVideoSendRate on the main looper; the listener's int return
 * is discarded.
 */
package com.netease.nrtc.net;

final class VideoSendRateRunnable implements Runnable {
	private NetEngine engine;
	private int packet;

	VideoSendRateRunnable(NetEngine engine, int packet) {
		this.engine = engine;
		this.packet = packet;
	}

	@Override
	public final void run() {
		if (engine.listener != null) {
			engine.listener.onVideoSendRate(packet);
		}
	}
}
