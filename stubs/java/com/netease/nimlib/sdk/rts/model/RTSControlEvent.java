// Stand-in for the IM cloud SDK real-time session API, written from the in-tree RTS pieces' calls.
package com.netease.nimlib.sdk.rts.model;

import com.netease.nimlib.sdk.rts.constant.RTSEventType;

public class RTSControlEvent extends RTSCommonEvent {
    private final String commandInfo;

    public RTSControlEvent(String commandInfo) {
        super(RTSEventType.CONTROL_NOTIFICATION);
        this.commandInfo = commandInfo;
    }

    public String getCommandInfo() {
        return commandInfo;
    }
}
