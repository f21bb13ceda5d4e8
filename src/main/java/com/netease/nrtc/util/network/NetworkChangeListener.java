package com.netease.nrtc.util.network;

/**
 * Callbacks receive the new state first and the previous state second.
 */
public interface NetworkChangeListener {
    /**
     * 网络变更之前的状态和变更之后的状态对比。
     * @param newState 网络变更之后的状态
     * @param oldState 网络变更之前的状态
     */
    void onNetworkChanged(NetworkState newState, NetworkState oldState);
}
