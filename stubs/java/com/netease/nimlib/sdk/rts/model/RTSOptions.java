// Stand-in for the IM cloud SDK real-time session API, written from the in-tree RTS pieces' calls.
package com.netease.nimlib.sdk.rts.model;

public class RTSOptions {
    private boolean recordTCPTun;

    public RTSOptions setRecordTCPTun(boolean record) {
        recordTCPTun = record;
        return this;
    }

    public boolean isRecordTCPTun() {
        return recordTCPTun;
    }
}
