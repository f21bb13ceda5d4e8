/*
 * Passes the outcome of a connect request straight to the caller's callback through
 * AVChatManager2's access$3600, access$3400 and access$3500, without touching manager state.
 */
package com.netease.nimlib.avchat;

import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.avchat.AVChatCallback;

final class ConnectCallback implements RequestCallback {
    final AVChatManager2 manager;
    final AVChatCallback callback;

    ConnectCallback(AVChatManager2 manager, AVChatCallback requestCallback) {
        this.manager = manager;
        this.callback = requestCallback;
    }

    @Override
    public final void onException(Throwable t) {
        AVChatManager2.access$3600(this.callback, t);
    }

    @Override
    public final void onFailed(int n) {
        AVChatManager2.access$3400(this.callback, n);
    }

    @Override
    public final void onSuccess(Object o) {
        // The success result is cast to AVChatData2, so a result of any other type throws
        // ClassCastException.
        AVChatManager2.access$3500(this.callback, (AVChatData2)o);
    }
}
