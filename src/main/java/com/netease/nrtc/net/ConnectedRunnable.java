/*
 * Passes the parsed connection parameters to the listener's onConnected on the main looper, and
 * does nothing if no listener is set.
 */
package com.netease.nrtc.net;

final class ConnectedRunnable implements Runnable {
	private NetEngine engine;
	private rtc_parameter para;

	ConnectedRunnable(NetEngine engine, rtc_parameter para) {
		this.engine = engine;
		this.para = para;
	}

	@Override
	public final void run() {
		if (this.engine.listener != null) {
			this.engine.listener.onConnected(para);
		}
	}
}
