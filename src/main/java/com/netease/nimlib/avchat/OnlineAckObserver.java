/*
 * Handles an online-client ack for the current chat and ignores acks for other chat ids. Whether
 * the client agreed or rejected, it calls closeSession, passes the event to onlineAckNotifier and
 * logs the answer. Unlike CalleeAckObserver, it does not unsubscribe itself.
 */
package com.netease.nimlib.avchat;

import com.netease.nimlib.log.NimLog;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.avchat.constant.AVChatEventType;
import com.netease.nimlib.sdk.avchat.model.AVChatOnlineAckEvent;

final class OnlineAckObserver implements Observer {
    final AVChatManager2 manager;

    OnlineAckObserver(final AVChatManager2 manager) {
        super();
        this.manager = manager;
    }

    @Override
    public final void onEvent(final Object o) {
        final AVChatOnlineAckEvent avChatOnlineAckEvent = (AVChatOnlineAckEvent)o;
        // Reads manager.chatInfo without a null check, so chat info must be set while this
        // observer is registered.
        if (this.manager.chatInfo.getChatId() == avChatOnlineAckEvent.getChatId()) {
            this.manager.closeSession();
            AVChatManager2.access$3700(this.manager.onlineAckNotifier, avChatOnlineAckEvent);
            NimLog.info("AVChatManager", "received online client " + avChatOnlineAckEvent.getClientType() + " ack " + ((avChatOnlineAckEvent.getEvent() == AVChatEventType.CALLEE_ONLINE_CLIENT_ACK_AGREE) ? "agree" : "reject"));
        }
    }
}
