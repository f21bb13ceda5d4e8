/*
 * Reports the outcome of a switch-control request to the caller. On success with enableVideo true,
 * AVChatManager2.access$3300(manager, true) runs before the caller hears of it. A success with
 * enableVideo false only reports success. Failures and exceptions are passed on unchanged.
 */
package com.netease.nimlib.avchat;

import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.avchat.AVChatCallback;

final class SwitchControlCallback implements RequestCallback {
    final AVChatManager2 manager;
    final boolean enableVideo;
    final AVChatCallback callback;

    SwitchControlCallback(final AVChatManager2 manager, final boolean video, final AVChatCallback requestCallback) {
        this.manager = manager;
        this.enableVideo = video;
        this.callback = requestCallback;
    }

    @Override
    public final void onException(final Throwable t) {
        AVChatManager2.access$3600(this.callback, t);
    }

    @Override
    public final void onFailed(final int n) {
        AVChatManager2.access$3400(this.callback, n);
    }

    @Override
    public final void onSuccess(final Object o) {
        if (this.enableVideo) {
            AVChatManager2.access$3300(this.manager, true);
        }
        AVChatManager2.access$3500(this.callback, null);
    }
}
