/*
 * Receives account-to-uid maps and, while chat info is set, hands each non-null map to
 * AVChatManager2.access$3200 and drops every mapped uid from pendingUids.
 */
package com.netease.nimlib.avchat;

import com.netease.nimlib.sdk.Observer;

import java.util.Map;

final class UidMappingObserver implements Observer {
    final AVChatManager2 manager;

    UidMappingObserver(final AVChatManager2 manager) {
        super();
        this.manager = manager;
    }

    @Override
    public final void onEvent(final Object o) {
        final Map<String, Long> map = (Map<String, Long>)o;
        if (this.manager.chatInfo != null) {
            if (map != null) {
                AVChatManager2.access$3200(this.manager, map);
                // Removing the map's values stops UidMappingQueryTask once nothing is pending. For
                // example, pending {7, 9} and map {a=7} leave {9}, so querying continues.
                this.manager.pendingUids.removeAll(map.values());
            }
        }
    }
}
