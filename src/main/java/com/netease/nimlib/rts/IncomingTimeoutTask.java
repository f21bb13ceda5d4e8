/*
 * Runs when an incoming call stays unanswered too long. It tears the session down first and then
 * tells timeout observers, so they see an already closed session.
 */
package com.netease.nimlib.rts;

import com.netease.nimlib.log.NimLog;
import com.netease.nimlib.sdk.rts.constant.RTSTimeOutEvent;

final class IncomingTimeoutTask implements Runnable {

    final RtsSession session;

    IncomingTimeoutTask(RtsSession session) {
        this.session = session;
    }

    @Override
    public final void run() {
        session.closeAllChannel();
        RtsSession.dispatchEvent(session.timeoutObservers, RTSTimeOutEvent.INCOMING_TIMEOUT);
        NimLog.info("Session", "incoming timeout");
    }
}
