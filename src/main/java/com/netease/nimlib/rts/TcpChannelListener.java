/*
 * Turns callbacks from the TCP RTS engine into channel-state observer calls tagged as the TCP
 * tunnel. Received data goes to tun-data observers together with the sender's account. It reads
 * the session's observer lists and uid-to-account map but changes no session state.
 */
package com.netease.nimlib.rts;

import com.netease.nimlib.log.NimLog;
import com.netease.nimlib.rts.internal.RtsEngineCallback;
import com.netease.nimlib.sdk.rts.RTSChannelStateObserver;
import com.netease.nimlib.sdk.rts.constant.RTSTunType;
import com.netease.nimlib.sdk.rts.model.RTSTunData;

final class TcpChannelListener implements RtsEngineCallback {

    final RtsSession session;

    TcpChannelListener(RtsSession session) {
        this.session = session;
    }

    @Override
    public final void onConnected() {
        NimLog.info("Session", "rts onConnected success");
    }

    @Override
    public final void onConnectError(int code) {
        NimLog.error("Session", "rts onConnectError, code=" + code);
        // Connection errors are passed on as the TCP connect result with the engine's code
        // unchanged.
        for (RTSChannelStateObserver observer : session.channelStateObservers)
            observer.onConnectResult(RTSTunType.TCP, code);
    }

    @Override
    public final void onAuthResult(int code, String record) {
        NimLog.info("Session", "rts onAuthResult, code=" + code);
        // Only a 200 auth result is reported as the connect result with record info; any other
        // code is only logged.
        if (code == 200) {
            for (RTSChannelStateObserver observer : session.channelStateObservers) {
                observer.onConnectResult(RTSTunType.TCP, code);
                observer.onRecordInfo(RTSTunType.TCP, record);
            }
        }
    }

    @Override
    public final void onUserJoin(long id) {
        NimLog.info("Session", "rts onUserJoin, id=" + id);
        // A peer joining the TCP channel is what marks that tunnel established.
        for (RTSChannelStateObserver observer : session.channelStateObservers)
            observer.onChannelEstablished(RTSTunType.TCP);
    }

    @Override
    public final void onUserLeave(long id, int event) {
        NimLog.info("Session", "rts onUserLeave, account=" + session.idToAccount.get(id) + ", event=" + event);
        // A peer leaving is reported to observers the same way as a lost server.
        for (RTSChannelStateObserver observer : session.channelStateObservers)
            observer.onDisconnectServer(RTSTunType.TCP);
    }

    @Override
    public final void onReceiveData(byte[] data, int size, long id) {
        // Null when the sender id is not in the session's map; the data is still delivered, with a
        // null account.
        String account = session.idToAccount.get(id);
        // Skips building the wrapper when no observer is registered.
        if (session.tunDataObservers.size() > 0) {
            RTSTunData wrapper = new RTSTunData(account, RTSTunType.TCP, session.sessionId, data, size);
            RtsSession.dispatchEvent(session.tunDataObservers, wrapper);
        }
    }

    @Override
    public final void onDisconnectServer() {
        NimLog.error("Session", "rts onDisconnectServer");
        for (RTSChannelStateObserver observer : session.channelStateObservers)
            observer.onDisconnectServer(RTSTunType.TCP);
    }
}
