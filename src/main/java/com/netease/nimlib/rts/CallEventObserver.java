/*
 * Routes session events from the event observable to this session. Events for another call are
 * dropped. Each handled type first adjusts the session's channels and timers, then fans out to the
 * matching observer list on RtsSession. The observer is registered in StartCallback and
 * unregistered in closeAllChannel. Event types not listed below are ignored.
 */
package com.netease.nimlib.rts;

import com.netease.nimlib.log.NimLog;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.rts.RTSCallback;
import com.netease.nimlib.sdk.rts.constant.RTSEventType;
import com.netease.nimlib.sdk.rts.model.RTSCalleeAckEvent;
import com.netease.nimlib.sdk.rts.model.RTSCommonEvent;
import com.netease.nimlib.sdk.rts.model.RTSControlEvent;
import com.netease.nimlib.sdk.rts.model.RTSOnlineAckEvent;

final class CallEventObserver implements Observer<RTSEventWrapper> {

    final RtsSession session;

    CallEventObserver(RtsSession session) {
        this.session = session;
    }

    @Override
    public final void onEvent(RTSEventWrapper wrapper) {
        long uid = wrapper.timestamp;
        // The wrapper's timestamp is compared with the session uid; a mismatch means the event
        // belongs to another call.
        if (session.sessionInfo.uid != uid)
            return;

        RTSCommonEvent event = wrapper.event;
        // Stamping the local session id lets observers tell which session raised the event.
        event.setSessionId(session.sessionId);
        RTSEventType type = event.getEvent();
        if (type == RTSEventType.CALLEE_ACK_AGREE || type == RTSEventType.CALLEE_ACK_REJECT) {
            RTSCalleeAckEvent ackEvent = (RTSCalleeAckEvent) event;
            // A callee answer ends the outgoing wait, so the pending outgoing timeout is cancelled
            // before either branch runs.
            session.mainHandler.removeCallbacks(session.outgoingTimeoutTask);
            boolean agree = (ackEvent.getEvent() == RTSEventType.CALLEE_ACK_AGREE);
            if (agree) {
                boolean ok = session.startAllChannels();
                // On agree the ack carries whether the channels actually started, so an agree can
                // still report channels that are not ready.
                ackEvent.setChannelIsReady(ok);
                NimLog.info("Session", "startEngine " + ackEvent.isTunReady());
            } else {
                session.closeAllChannel();
            }
            RtsSession.dispatchEvent(session.calleeAckObservers, ackEvent);
            NimLog.info("Session", "received callee ack " + (agree ? "agree" : "reject"));
        } else if (type == RTSEventType.CALLEE_ONLINE_CLIENT_ACK_AGREE || type == RTSEventType.CALLEE_ONLINE_CLIENT_ACK_REJECT) {
            RTSOnlineAckEvent ackEvent = (RTSOnlineAckEvent) event;
            // An answer from another online client of the callee closes this session's channels,
            // whether that client agreed or rejected.
            session.closeAllChannel();
            RtsSession.dispatchEvent(session.onlineAckObservers, ackEvent);
            NimLog.info("Session", "received online client " + ackEvent.getClientType() + " ack " +
                    (ackEvent.getEvent() == RTSEventType.CALLEE_ONLINE_CLIENT_ACK_AGREE ? "agree" : "reject"));
        } else if (type == RTSEventType.PEER_HANG_UP) {
            // With a null callback, a hang-up notice that arrives after the session info is
            // cleared is only logged.
            if (session.checkSession((RTSCallback) null, "current session info is null when received a hang up notify")) {
                session.closeAllChannel();
                RtsSession.dispatchEvent(session.hangUpObservers, event);
                NimLog.info("Session", "received hang up notification");
            }
        } else if (type == RTSEventType.CONTROL_NOTIFICATION) {
            RTSControlEvent notifyEvent = (RTSControlEvent) event;
            NimLog.info("Session", "received control notification, commandInfo=" + notifyEvent.getCommandInfo());
            RtsSession.dispatchEvent(session.controlObservers, notifyEvent);
        }
    }
}
