package com.netease.nrtc.sdk;

/**
 * session statistics data
 */
public class SessionStats {
    /**
     * Session traffic counters: TX for sent data, RX for received data.
     */
    public long trafficStatTX;
    public long trafficStatRX;
}
