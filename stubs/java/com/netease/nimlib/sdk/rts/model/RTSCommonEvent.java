// Stand-in for the IM cloud SDK real-time session API, written from the in-tree RTS pieces' calls.
package com.netease.nimlib.sdk.rts.model;

import com.netease.nimlib.sdk.rts.constant.RTSEventType;

import java.io.Serializable;

public class RTSCommonEvent implements Serializable {
    private String sessionId;
    private final RTSEventType event;

    public RTSCommonEvent(RTSEventType event) {
        this.event = event;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public RTSEventType getEvent() {
        return event;
    }
}
