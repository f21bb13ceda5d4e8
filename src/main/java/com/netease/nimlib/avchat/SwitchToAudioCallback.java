/*
 * Reports the outcome of a switch-to-audio request and logs it. Only a success calls
 * AVChatManager2.access$3300 with false, and it then tells the caller. Failures and exceptions
 * reach the caller with no change to the manager.
 */
package com.netease.nimlib.avchat;

import com.netease.nimlib.log.NimLog;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.avchat.AVChatCallback;

final
class SwitchToAudioCallback implements RequestCallback {
    final AVChatManager2 manager;
    final AVChatCallback callback;

    SwitchToAudioCallback(final AVChatManager2 manager, final AVChatCallback requestCallback) {
        super();
        this.manager = manager;
        this.callback = requestCallback;
    }

    @Override
    public final void onException(final Throwable t) {
        AVChatManager2.access$3600(this.callback, t);
        NimLog.info("AVChatManager", "send switch to audio request throws exception, e=" + t.getMessage());
    }

    @Override
    public final void onFailed(final int n) {
        AVChatManager2.access$3400(this.callback, n);
        NimLog.info("AVChatManager", "send switch to audio request failed, code=" + n);
    }

    @Override
    public final void onSuccess(final Object o) {
        // The manager call comes first, so the caller's success callback runs after access$3300
        // has returned.
        AVChatManager2.access$3300(this.manager, false);
        AVChatManager2.access$3500(this.callback, null);
        NimLog.info("AVChatManager", "send switch to audio request success");
    }
}
