// Stand-in for the IM cloud SDK real-time session API, written from the in-tree RTS pieces' calls.
package com.netease.nimlib.sdk.rts.model;

import com.netease.nimlib.sdk.rts.constant.RTSEventType;

public class RTSCalleeAckEvent extends RTSCommonEvent {
    private boolean tunReady;

    public RTSCalleeAckEvent(RTSEventType event) {
        super(event);
    }

    public void setChannelIsReady(boolean ready) {
        tunReady = ready;
    }

    public boolean isTunReady() {
        return tunReady;
    }
}
