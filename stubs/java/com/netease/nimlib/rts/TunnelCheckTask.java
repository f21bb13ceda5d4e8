// Stand-in for an IM cloud SDK internal class, written from the in-tree RTS pieces' calls.
package com.netease.nimlib.rts;

import com.netease.nimlib.log.NimLog;

/** Posted 5 s after a start whose session names other accounts; the stand-in server names none, so this only logs. */
final class TunnelCheckTask implements Runnable {
    final RtsSession session;

    TunnelCheckTask(RtsSession session) {
        this.session = session;
    }

    @Override
    public void run() {
        NimLog.info("Session", "tunnel check " + session.sessionId);
    }
}
