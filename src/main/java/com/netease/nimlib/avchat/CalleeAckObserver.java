/*
 * Reacts to the callee's answer to an outgoing call, and ignores acks for any other chat id. For
 * the current chat it unsubscribes itself and cancels calleeAckTimeoutTask, so the pending timeout
 * does not run after the ack. On agree it starts the engine and records whether the device is
 * ready, calling closeSession if it is not. On reject it calls closeSession. In each matching case
 * the event is then passed to calleeAckNotifier.
 */
package com.netease.nimlib.avchat;

import com.netease.nimlib.log.NimLog;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.avchat.constant.AVChatEventType;
import com.netease.nimlib.sdk.avchat.model.AVChatCalleeAckEvent;

final
class CalleeAckObserver implements Observer {
    final AVChatManager2 manager;

    CalleeAckObserver(final AVChatManager2 manager) {
        super();
        this.manager = manager;
    }

    @Override
    public final void onEvent(final Object o) {
        final AVChatCalleeAckEvent avChatCalleeAckEvent = (AVChatCalleeAckEvent)o;
        // Reads manager.chatInfo without a null check, so chat info must be set while this
        // observer is registered.
        if (this.manager.chatInfo.getChatId() == avChatCalleeAckEvent.getChatId()) {
            NIMClient.getService(AVChatService.class).observeCalleeAckNotification(this.manager.calleeAckObserver, false);
            this.manager.handler.removeCallbacks(this.manager.calleeAckTimeoutTask);
            final boolean b = avChatCalleeAckEvent.getEvent() == AVChatEventType.CALLEE_ACK_AGREE;
            if (b) {
                // The engine result travels to listeners through setDeviceIsReady; false means the
                // engine did not start, and closeSession follows.
                avChatCalleeAckEvent.setDeviceIsReady(this.manager.startEngine());
                NimLog.info("AVChatManager", "startEngine " + avChatCalleeAckEvent.isDeviceReady() + ", closeSession...");
                if (!avChatCalleeAckEvent.isDeviceReady()) {
                    this.manager.closeSession();
                    NimLog.info("AVChatManager", "device not ready");
                }
            }
            else {
                this.manager.closeSession();
                NimLog.info("AVChatManager", "callee not agree");
            }
            AVChatManager2.access$3700(this.manager.calleeAckNotifier, avChatCalleeAckEvent);
            NimLog.info("AVChatManager", "received callee ack " + (b ? "agree" : "reject"));
        }
    }
}
