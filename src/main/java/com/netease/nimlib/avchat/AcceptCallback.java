/*
 * Handles the server's answer to accepting an incoming call. Failures and exceptions call
 * closeSession before the caller's callback hears of them. A success first checks that chat info
 * still exists, then subscribes to control notifications and starts the engine, and reports
 * success only if the engine started.
 */
package com.netease.nimlib.avchat;

import com.netease.nimlib.log.NimLog;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.avchat.AVChatCallback;

final class AcceptCallback implements RequestCallback {
    final AVChatManager2 manager;
    final AVChatCallback callback;

    AcceptCallback(final AVChatManager2 manager, final AVChatCallback requestCallback) {
        this.manager = manager;
        this.callback = requestCallback;
    }

    @Override
    public final void onException(final Throwable t) {
        // closeSession runs before the callback is told, in both failure paths.
        this.manager.closeSession();
        AVChatManager2.access$3600(this.callback, t);
        NimLog.info("AVChatManager", "accept exception " + t.getMessage());
    }

    @Override
    public final void onFailed(final int n) {
        this.manager.closeSession();
        AVChatManager2.access$3400(this.callback, n);
        NimLog.info("AVChatManager", "accept failed " + n);
    }

    @Override
    public final void onSuccess(final Object o) {
        // When checkChatInfo returns false, this callback neither registers the control observer
        // nor starts the engine.
        if (this.manager.checkChatInfo(this.callback, "current chat info is null when accept request has response")) {
            NIMClient.getService(AVChatService.class).observeControlNotification(this.manager.controlObserver, true);
            final boolean startEngine = this.manager.startEngine();
            NimLog.info("AVChatManager", "startEngine " + startEngine);
            if (startEngine) {
                AVChatManager2.access$3500(this.callback, null);
                NimLog.info("AVChatManager", "accept success");
                return;
            }
            // An engine that fails to start is reported as code -1 even though the server
            // accepted; unlike onFailed, closeSession is not called on this path.
            AVChatManager2.access$3400(this.callback, -1);
            NimLog.info("AVChatManager", "accept failed");
        }
    }
}
