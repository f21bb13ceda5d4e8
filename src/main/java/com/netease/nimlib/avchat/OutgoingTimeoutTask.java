/*
 * On run, calls hangUp with no callback, then sends OUTGOING_TIMEOUT to timeoutNotifier. Unlike
 * the incoming timeout, it goes through hangUp instead of closeSession.
 */
package com.netease.nimlib.avchat;

import com.netease.nimlib.log.NimLog;
import com.netease.nimlib.sdk.avchat.constant.AVChatTimeOutEvent;

final
class OutgoingTimeoutTask implements Runnable {
    final AVChatManager2 manager;

    OutgoingTimeoutTask(final AVChatManager2 manager) {
        super();
        this.manager = manager;
    }

    @Override
    public final void run() {
        this.manager.hangUp(null);
        AVChatManager2.access$3700(this.manager.timeoutNotifier, AVChatTimeOutEvent.OUTGOING_TIMEOUT);
        NimLog.info("AVChatManager", "outgoing timeout");
    }
}
