/*
 * While pendingUids is non-empty, asks AccountUidService to map those uids for chatInfo.account
 * and reposts itself every 1000 ms; an empty set ends the loop.
 */
package com.netease.nimlib.avchat;

import com.netease.nimlib.sdk.NIMClient;

final
class UidMappingQueryTask implements Runnable {
    final AVChatManager2 manager;

    UidMappingQueryTask(final AVChatManager2 manager) {
        super();
        this.manager = manager;
    }

    @Override
    public final void run() {
        if (this.manager.pendingUids.size() != 0) {
            // Needs chatInfo to be non-null whenever uids are pending.
            NIMClient.getService(AccountUidService.class).queryUserAccountUidMapping(this.manager.chatInfo.account, this.manager.pendingUids);
            this.manager.handler.postDelayed(this, 1000L);
        }
    }
}
