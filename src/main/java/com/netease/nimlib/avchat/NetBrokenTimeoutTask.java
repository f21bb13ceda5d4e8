package com.netease.nimlib.avchat;

import com.netease.nimlib.log.NimLog;
import com.netease.nimlib.sdk.avchat.constant.AVChatTimeOutEvent;

final
class NetBrokenTimeoutTask implements Runnable {
    final AVChatManager2 manager;

    NetBrokenTimeoutTask(final AVChatManager2 manager) {
        super();
        this.manager = manager;
    }

    @Override
    public final void run() {
        // Acts only while netBroken is true. When it is false, the task returns without closing
        // the session or notifying anyone.
        if (this.manager.netBroken) {
            this.manager.closeSession();
            AVChatManager2.access$3700(this.manager.timeoutNotifier, AVChatTimeOutEvent.NET_BROKEN_TIMEOUT);
            NimLog.info("AVChatManager", "net broken timeout");
        }
    }
}
