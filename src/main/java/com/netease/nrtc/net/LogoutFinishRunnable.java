/*
 * Runs on the main looper once the native logout ends: it resets state to 4, notifies the
 * listener, then finishes any uninit that was deferred.
 */
package com.netease.nrtc.net;

import com.netease.nrtc.trace.OrcTrace;

final class LogoutFinishRunnable implements Runnable {
	private NetEngine engine;

	LogoutFinishRunnable(NetEngine engine) {
		this.engine = engine;
	}

	@Override
	public final void run() {
		OrcTrace.info("NetEngine_Java","logout finish");
		engine.state.set(4);
		if (this.engine.listener != null) {
			this.engine.listener.onLogoutFinish();
		}
		
		// uninit sets this flag when called while logged in; because state is already 4 here, its
		// compareAndSet(4, 5) now succeeds.
		if(engine.destroyPending.get()) {
			engine.uninit();
		}
	}
}
