/*
 * Runs when an outgoing call gets no answer within the delay StartCallback posts it with. It hangs
 * up with no callback and then reports an outgoing timeout to observers.
 */
package com.netease.nimlib.rts;

import com.netease.nimlib.log.NimLog;
import com.netease.nimlib.sdk.rts.constant.RTSTimeOutEvent;

final class OutgoingTimeoutTask implements Runnable {

    final RtsSession session;

    OutgoingTimeoutTask(RtsSession session) {
        this.session = session;
    }

    @Override
    public final void run() {
        // hangUp2 ends in closeAllChannel when session info is present, which also removes this
        // task from the handler.
        session.hangUp2(null);
        RtsSession.dispatchEvent(session.timeoutObservers, RTSTimeOutEvent.OUTGOING_TIMEOUT);
        NimLog.info("Session", "outgoing timeout");
    }
}
