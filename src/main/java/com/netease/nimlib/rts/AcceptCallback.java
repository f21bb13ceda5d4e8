/*
 * Completes the callee side of accepting a session. On success it starts the session's channels
 * and reports whether they came up. On failure or exception it first tears the session down and
 * then tells the caller.
 */
package com.netease.nimlib.rts;

import com.netease.nimlib.log.NimLog;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.rts.RTSCallback;

final class AcceptCallback implements RequestCallback {

    final RtsSession session;
    final RTSCallback callback;

    AcceptCallback(RtsSession session, RTSCallback callback) {
        this.session = session;
        this.callback = callback;
    }

    @Override
    public final void onException(Throwable e) {
        session.closeAllChannel();
        if (callback != null)
            callback.onException(e);
    }

    @Override
    public final void onFailed(int i) {
        session.closeAllChannel();
        RtsSession.notifyFailed(callback, i);
        NimLog.info("Session", "accept failed " + i);
    }

    @Override
    public final void onSuccess(Object o) {
        // checkSession already reports -1 to the callback when the session info is gone, so
        // nothing else runs in that case. The value passed on is the channel-start result, not the
        // server reply.
        if (session.checkSession(callback, "current session info is null when accept request has response")) {
            boolean ok = session.startAllChannels();
            NimLog.info("Session", "startAllChannel " + ok);
            if (callback != null)
                callback.onSuccess(ok);
            NimLog.info("Session", "accept success");
        }
    }
}
