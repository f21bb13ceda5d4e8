/*
 * On run, calls closeSession and then sends INCOMING_TIMEOUT to timeoutNotifier. Unlike
 * OutgoingTimeoutTask, it closes the session directly instead of going through hangUp.
 */
package com.netease.nimlib.avchat;

import com.netease.nimlib.log.NimLog;
import com.netease.nimlib.sdk.avchat.constant.AVChatTimeOutEvent;

final
class IncomingTimeoutTask implements Runnable {
    final AVChatManager2 manager;

    IncomingTimeoutTask(final AVChatManager2 manager) {
        super();
        this.manager = manager;
    }

    @Override
    public final void run() {
        this.manager.closeSession();
        AVChatManager2.access$3700(this.manager.timeoutNotifier, AVChatTimeOutEvent.INCOMING_TIMEOUT);
        NimLog.info("AVChatManager", "incoming timeout");
    }
}
