/*
 * A process-wide singleton that owns at most one ConnectivityReceiver and a list of
 * NetworkChangeListeners. start creates the receiver, which registers itself right away, wired to
 * a MonitorRelay that passes each change on to the list; stop unregisters the receiver and drops
 * it. Every public instance method is synchronized on the monitor, the lock MonitorRelay also
 * takes to copy the list, so listeners can change while events are being delivered.
 */
package com.netease.nrtc.util.network;

import android.content.Context;

import com.netease.nrtc.trace.OrcTrace;

import java.util.ArrayList;
import java.util.List;

/**
 * 检测网络状态，在网络状态切换时通知监听者
 */
public class NetworkMonitor {
    /**
     * Android的context
     */
    private Context context;
    /**
     * 网络切换监听者集合
     */
    List listeners;
    /**
     * 监听强引用
     */
    private ConnectivityReceiver receiver;
    /**
     * NetworkMonitor单例
     */
    private static volatile NetworkMonitor instance = null;

    /**
     * NetworkMonitor构造函数
     * @param context Android的context
     */
    private NetworkMonitor(Context context) {
        this.context = context.getApplicationContext();
        // An ArrayList accepts duplicates: adding a listener twice gets it two callbacks per
        // change, and removeListener removes only the first occurrence.
        this.listeners = new ArrayList();
    }


    /**
     * 开始或停止监听网络状态
     * @param monitoring true开始监听，false停止监听
     */
    private void setMonitoring(boolean monitoring) {
        if (!monitoring) {
            if (this.receiver != null) {
                ConnectivityReceiver current = this.receiver;
                // The flag is checked first because unregistering a receiver that is not
                // registered makes Android throw IllegalArgumentException.
                if (current.registered) {
                    current.registered = false;
                    current.appContext.unregisterReceiver(current);
                }
                this.receiver = null;
            }
        } else if (this.receiver == null) {
            this.receiver = new ConnectivityReceiver(this.context, new MonitorRelay(this));
        }
    }

    /**
     * 获取NetworkMonitor单例
     * @param context Android的context
     * @return NetworkMonitor单例
     */
    public static NetworkMonitor getInstance(Context context) {
        // Double-checked locking on the volatile field creates one instance; the context is used
        // only on the very first call, and later arguments are ignored.
        if (instance == null) {
            synchronized (NetworkMonitor.class) {
                if (instance == null) {
                    instance = new NetworkMonitor(context);
                }
            }
        }
        return instance;
    }

    /**
     * 开始监听网络状态并在网络变更时通知到所有的监听者
     */
    public final synchronized void start() {
        OrcTrace.info("NetworkMonitor", "start monitoring");
        this.setMonitoring(true);
    }

    /**
     * 添加网络状态变化的监听者
     * @param listener 添加的监听
     */
    public final synchronized void addListener(NetworkChangeListener listener) {
        this.listeners.add(listener);
    }

    /**
     * 停止监听网络状态并不再在网络变更时通知到所有的监听者
     */
    public final synchronized void stop() {
        OrcTrace.info("NetworkMonitor", "stop monitoring");
        this.setMonitoring(false);
    }

    /**
     * 移除监听者
     * @param listener 移除的监听者
     */
    public final synchronized void removeListener(NetworkChangeListener listener) {
        this.listeners.remove(listener);
    }
}
