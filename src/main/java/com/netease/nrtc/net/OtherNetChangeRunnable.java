/*
 * Relays a network-change value from the native callback to onOtherNetChange on the main looper,
 * if a listener is set.
 */
package com.netease.nrtc.net;

final class OtherNetChangeRunnable implements Runnable {
	private NetEngine engine;
	private int packet;
	OtherNetChangeRunnable(NetEngine engine, int packet) {
		this.engine = engine;
		this.packet = packet;
	}

	@Override
	public final void run() {
		if(this.engine.listener != null) {
			this.engine.listener.onOtherNetChange(packet);
		}
	}
}
