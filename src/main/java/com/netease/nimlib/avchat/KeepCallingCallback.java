/*
 * Drives the keep-calling loop from the server's reply. A non-empty account list is stored on
 * chatInfo, and keepCallingRunnable is posted again after 5000 ms. An empty or null list removes
 * any pending post. Failures and exceptions do nothing, so no repost is scheduled from them.
 */
package com.netease.nimlib.avchat;

import com.netease.nimlib.sdk.RequestCallback;

final
class KeepCallingCallback implements RequestCallback {
    final AVChatManager2 manager;

    KeepCallingCallback(final AVChatManager2 manager) {
        super();
        this.manager = manager;
    }

    @Override
    public final void onException(final Throwable t) {
    }

    @Override
    public final void onFailed(final int n) {
    }

    @Override
    public final void onSuccess(final Object o) {
        final KeepCallingResponse response = (KeepCallingResponse)o;
        if (this.manager.checkChatInfo(null, "current chat info is null when send keep calling notify has response")) {
            boolean b = false;
            // For example, a reply with two accounts reposts the runnable in 5 s, while a reply
            // with none stops the loop.
            if (response.accounts != null && response.accounts.size() > 0) {
                b = true;
            }
            if (b) {
                this.manager.chatInfo.keepCallingAccounts = response.accounts;
                this.manager.handler.postDelayed(this.manager.keepCallingRunnable, 5000L);
                return;
            }
            this.manager.handler.removeCallbacks(this.manager.keepCallingRunnable);
        }
    }
}
