// Stand-in for the IM cloud SDK real-time session API, written from the in-tree RTS pieces' calls.
package com.netease.nimlib.sdk.rts.model;

import com.netease.nimlib.sdk.rts.constant.RTSTunType;

public class RTSTunData {
    private final String account;
    private final RTSTunType tunType;
    private final String sessionId;
    private final byte[] data;
    private final int length;

    public RTSTunData(String account, RTSTunType tunType, String sessionId, byte[] data, int length) {
        this.account = account;
        this.tunType = tunType;
        this.sessionId = sessionId;
        this.data = data;
        this.length = length;
    }

    public String getAccount() {
        return account;
    }

    public RTSTunType getTunType() {
        return tunType;
    }

    public String getSessionId() {
        return sessionId;
    }

    public byte[] getData() {
        return data;
    }

    public int getLength() {
        return length;
    }
}
