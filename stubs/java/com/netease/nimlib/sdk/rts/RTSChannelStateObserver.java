// Stand-in for the IM cloud SDK real-time session API, written from the in-tree RTS pieces' calls.
package com.netease.nimlib.sdk.rts;

import com.netease.nimlib.sdk.rts.constant.RTSTunType;

public interface RTSChannelStateObserver {
    void onConnectResult(RTSTunType tunType, int code);

    void onRecordInfo(RTSTunType tunType, String file);

    void onChannelEstablished(RTSTunType tunType);

    void onDisconnectServer(RTSTunType tunType);

    void onError(RTSTunType tunType, int code);

    void onNetworkStatusChange(RTSTunType tunType, int value);
}
