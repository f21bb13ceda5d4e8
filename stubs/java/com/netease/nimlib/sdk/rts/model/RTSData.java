// Stand-in for the IM cloud SDK real-time session API, written from the in-tree RTS pieces' calls.
package com.netease.nimlib.sdk.rts.model;

import com.netease.nimlib.sdk.rts.constant.RTSTunType;

import java.util.List;

public interface RTSData {
    String getAccount();

    String getExtra();

    String getSessionId();

    long getTimeTag();

    List<RTSTunType> getTunTypes();
}
