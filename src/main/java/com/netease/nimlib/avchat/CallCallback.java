/*
 * Handles the server's answer to placing an outgoing call. Every outcome first calls
 * AVChatManager2.access$2900 on the manager. A success then completes the returned AVChatInfo with
 * the requested type and callee account, stores it, subscribes to uid-mapping notifications and
 * starts the engine.
 */
package com.netease.nimlib.avchat;

import com.netease.nimlib.log.NimLog;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.avchat.AVChatCallback;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;

final class CallCallback implements RequestCallback {
    final AVChatManager2 manager;
    final AVChatType type;
    final String account;
    final AVChatCallback callback;

    CallCallback(final AVChatManager2 manager, final AVChatType type, final String account, final AVChatCallback requestCallback) {
        this.manager = manager;
        this.type = type;
        this.account = account;
        this.callback = requestCallback;
    }

    @Override
    public final void onException(final Throwable t) {
        // Unlike onFailed, this path writes no log line.
        AVChatManager2.access$2900(this.manager);
        AVChatManager2.access$3600(this.callback, t);
    }

    @Override
    public final void onFailed(final int n) {
        AVChatManager2.access$2900(this.manager);
        AVChatManager2.access$3400(this.callback, n);
        NimLog.info("AVChatManager", "call failed " + n);
    }

    @Override
    public final void onSuccess(final Object o) {
        final AVChatInfo info = (AVChatInfo)o;
        AVChatManager2.access$2900(this.manager);
        // Type and account come from the values given to the constructor and are set before
        // setChatInfo, so the stored info carries them.
        info.type = this.type;
        info.account = this.account;
        this.manager.setChatInfo(info);
        NIMClient.getService(AVChatService.class).observeUserAccountUidMappingNotification(this.manager.uidMappingObserver, true);
        final boolean startEngine = this.manager.startEngine();
        // On success the completed info goes to the caller. If the engine fails, -1 is reported
        // instead, while the chat info stays set.
        if (startEngine) {
            AVChatManager2.access$3500(this.callback, info);
            NimLog.info("AVChatManager", "call success");
            return;
        }
        AVChatManager2.access$3400(this.callback, -1);
        NimLog.info("AVChatManager", "call failed");
    }
}
