/*
 * Receives change events from ConnectivityReceiver, logs the old-to-new transition through
 * OrcTrace, and passes the event on to every listener registered with the NetworkMonitor it was
 * created for.
 */
package com.netease.nrtc.util.network;

import com.netease.nrtc.trace.OrcTrace;

import java.util.Iterator;

/**
 * 通知网络状态变更
 */
final class MonitorRelay implements NetworkChangeListener {
    /**
     * 强引用NetworkMonitor
     */
    private NetworkMonitor monitor;

    /**
     * 网络变更通知构造
     * @param monitor NetworkMonitor
     */
    MonitorRelay(NetworkMonitor monitor) {
        this.monitor = monitor;
    }

    /**
     * 通知到所有的网络状态监听者网络变更
     * @param newState 变更后的状态
     * @param oldState 变更前的状态
     */
    @Override
    public final void onNetworkChanged(NetworkState newState, NetworkState oldState) {
        String message = "Network connectivity changed, " + "(" + oldState.toString() + ") -> (" + newState.toString() + ")";
        OrcTrace.info("NetworkMonitor", message);

        Object[] snapshot;
        // The list is copied while holding the monitor's lock, the same lock NetworkMonitor's
        // synchronized methods use. The callbacks then run outside that lock, so a listener can
        // add or remove listeners while being notified without a ConcurrentModificationException.
        synchronized (this.monitor) {
            snapshot = this.monitor.listeners.toArray();
        }
        Iterator iterator = java.util.Arrays.asList(snapshot).iterator();
        while (iterator.hasNext()) {
            ((NetworkChangeListener) iterator.next()).onNetworkChanged(newState, oldState);
        }
    }
}
