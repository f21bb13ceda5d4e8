package com.netease.nrtc.util.network;

/**
 * 网络快照，包括连接状态、网络类型、网络子类型
 */
final class NetworkSnapshot {
    /**
     * 是否处于已连接状态
     */
    final boolean connected;
    /**
     * 网络类型
     */
    final int type;
    /**
     * 网络子类型
     */
    final int subtype;

    /**
     * 当前网络快照
     * @param connected 是否处于已连接状态
     * @param type 网络类型
     * @param subtype 网络子类型
     */
    public NetworkSnapshot(boolean connected, int type, int subtype) {
        // type and subtype are -1 when connected is false. They are read only when it is true.
        this.connected = connected;
        this.type = type;
        this.subtype = subtype;
    }
}
