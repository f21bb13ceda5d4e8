/*
 * Hands the parsed login result to onLogin on the main looper; that result may be null, since
 * auth_result.unflatten returns null for empty input.
 */
package com.netease.nrtc.net;

final class LoginResultRunnable implements Runnable {

	private NetEngine engine;
	private auth_result result;
	LoginResultRunnable(NetEngine engine, auth_result packet) {
		this.engine = engine;
		this.result = packet;
	}

	@Override
	public final void run() {
		if(this.engine.listener != null) {
			this.engine.listener.onLogin(result);
		}
	}
}
