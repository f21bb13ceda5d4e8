// Stand-in for the IM cloud SDK real-time session API, written from the in-tree RTS pieces' calls.
package com.netease.nimlib.sdk.rts.model;

import com.netease.nimlib.sdk.rts.constant.RTSEventType;

public class RTSOnlineAckEvent extends RTSCommonEvent {
    private final int clientType;

    public RTSOnlineAckEvent(RTSEventType event, int clientType) {
        super(event);
        this.clientType = clientType;
    }

    public int getClientType() {
        return clientType;
    }
}
