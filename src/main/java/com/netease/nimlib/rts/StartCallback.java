/*
 * Handles the server's reply to starting an outgoing session. On success it completes and installs
 * the session info, begins listening for session events, tells the caller, and arms the tunnel
 * check and the outgoing timeout. On failure or exception it tears the session down before
 * notifying. pendingRequest is cleared first on every path, so hangUp2 stops trying to abort it.
 */
package com.netease.nimlib.rts;

import com.netease.nimlib.log.NimLog;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.rts.RTSCallback;

import java.util.List;

final class StartCallback implements RequestCallback {

    final RtsSession session;
    final List tunnelList;
    final String sessionId;
    final RTSCallback callback;

    StartCallback(RtsSession session, List tunnelList, String account, RTSCallback callback) {
        this.session = session;
        this.tunnelList = tunnelList;
        this.sessionId = account;
        this.callback = callback;
    }

    @Override
    public final void onException(Throwable e) {
        session.pendingRequest = null;
        session.closeAllChannel();
        if (callback != null)
            callback.onException(e);
    }

    @Override
    public final void onFailed(int i) {
        session.pendingRequest = null;
        session.closeAllChannel();
        RtsSession.notifyFailed(callback, i);
        NimLog.info("Session", "start failed " + i);
    }

    @Override
    public final void onSuccess(Object o) {
        RTSSessionInfo sessionInfo = (RTSSessionInfo) o;
        session.pendingRequest = null;
        // add session info
        sessionInfo.sessionId = session.sessionId;
        sessionInfo.tunTypes = this.tunnelList;
        sessionInfo.account = sessionId;
        session.setSessionInfo(sessionInfo);

        // The tunnel check is armed, 5 seconds out, only when the reply names at least one
        // account.
        if (session.sessionInfo.accountList != null && session.sessionInfo.accountList.size() > 0)
            session.mainHandler.postDelayed(session.tunnelCheckTask, 5000L);

        NIMClient.getService(RTSEventObservable.class).observeEvent(session.sessionEventObserver, true);

        if (callback != null)
            callback.onSuccess(sessionInfo);

        // The outgoing timeout starts after the caller is notified; a callee ack or
        // closeAllChannel cancels it.
        session.mainHandler.postDelayed(session.outgoingTimeoutTask, 40000L);
        NimLog.info("Session", "start success");
    }
}
