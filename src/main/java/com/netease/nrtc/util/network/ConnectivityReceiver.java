/*
 * Registers itself for connectivity broadcasts as soon as it is constructed, after first recording
 * the current network type code and Wi-Fi SSID as a baseline. On each broadcast it queries
 * ConnectivityManager again, maps the result to a type code through getType (7 when disconnected)
 * and looks up the SSID only for type 2. It calls the listener with the new and old NetworkState
 * only when the type or the SSID differs from the recorded pair, and then updates that pair. The
 * package-visible `registered` flag and `appContext` let NetworkMonitor unregister it.
 */
package com.netease.nrtc.util.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.netease.nrtc.engine.EngineUtils;

/**
 * 监听网络状态
 */
final class ConnectivityReceiver extends BroadcastReceiver {
    /**
     * Android Context 的application
     */
    final Context appContext;
    /**
     * Android网络管理者
     */
    private final ConnectivityManager connectivityManager;
    /**
     * 广播监听器注册是否完成
     */
    boolean registered;
    /**
     * 当前的网络状态
     */
    private int lastType;
    /**
     * 当前的wifi状态，"" 表示非wifi网络状态
     */
    private String lastSsid;
    /**
     * 网络变化广播的过滤器
     */
    private final IntentFilter filter;
    /**
     * 网络监听器
     */
    private NetworkChangeListener listener;

    /**
     * 网络状态监听器类，监听当前网络状态并在变更后通知
     * @param context Android 的context
     * @param listener 网络监听器，通知时回调用
     */
    public ConnectivityReceiver(Context context, NetworkChangeListener listener) {
        this.listener = listener;
        // Registration goes through the application context, so unregistering must use this same
        // appContext.
        this.appContext = context.getApplicationContext();
        this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The baseline is taken before registering, so the first broadcast is compared against the
        // state at construction time.
        NetworkSnapshot snap = this.queryNetwork();
        this.lastType = getType(snap);
        this.lastSsid = querySsid(snap);
        this.filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // On a new object the flag is always false, so this registers exactly once and marks the
        // receiver as registered for NetworkMonitor's stop path.
        if (!this.registered) {
            this.registered = true;
            this.appContext.registerReceiver((BroadcastReceiver) this, this.filter);
        }
    }

    /**
     * 查询当前的网络状态，每次收到网络变化广播时均会调用
     * @return 网络快照，包括连接状态、网络类型、网络子类型
     */
    private NetworkSnapshot queryNetwork() {
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network, or one that is not connected, the snapshot gets -1 for type and
        // subtype, which getType then maps to 7.
        if (networkInfo == null || !networkInfo.isConnected())
            return new NetworkSnapshot(false, -1, -1);
        else
            return new NetworkSnapshot(true, networkInfo.getType(), networkInfo.getSubtype());
    }

    /**
     * 查询ssid，非wifi网络时，ssid为""，wifi时，ssid为当前连接的wifi的name
     * @param snapshot 网络快照，包括连接状态、网络类型、网络子类型
     * @return 当前ssid的名称
     */
    private String querySsid(NetworkSnapshot snapshot) {
        // Any type other than 2, including disconnected (7), gets the empty SSID without querying
        // Wi-Fi.
        if (getType(snapshot) != 2) { // WIFI
            return "";
        }

        String ssid = "";
        // Calling registerReceiver with a null receiver registers nothing and returns the last
        // sticky Wi-Fi state intent, or null if none was broadcast.
        Intent intent = appContext.registerReceiver(null, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        if (intent != null) {
            WifiInfo wifiInfo = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
            // A missing intent, WifiInfo or SSID all fall back to "", so lastSsid is never null
            // and the equals comparison in onReceive cannot hit null.
            if (wifiInfo != null && (ssid = wifiInfo.getSSID()) != null) {
                return ssid;
            }
        }

        return "";
    }

    /**
     * 网络快照转网络类型，未连接时为7（NONE）
     * @param snapshot 网络快照，包括连接状态、网络类型、网络子类型
     * @return 网络类型
     */
    private static int getType(NetworkSnapshot snapshot) {
        // For example, a disconnected snapshot (false, -1, -1) yields 7 without consulting
        // EngineUtils.
        return !snapshot.connected ? 7 : EngineUtils.getNetworkType(snapshot.type, snapshot.subtype);
    }

    /**
     * 收到网络变更通知时，生成新老状态，状态有变化时通知网络监听器
     * @param context Android 的context
     * @param intent 意图
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        // The network is queried before the action check, so even unrelated intents cost one
        // ConnectivityManager query.
        NetworkSnapshot snap = this.queryNetwork();
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            int type = getType(snap);
            String ssid = this.querySsid(snap);
            // A change of SSID alone still notifies: switching from one Wi-Fi network to another
            // keeps type 2 but changes the SSID.
            if(type == this.lastType && ssid.equals(this.lastSsid)){
               return;
            }
            // The old state is built before the fields are overwritten; swapping these steps would
            // report identical old and new states.
            NetworkState oldState = new NetworkState(this.lastType, this.lastSsid);
            NetworkState newState = new NetworkState(type, ssid);
            this.lastType = type;
            this.lastSsid = ssid;
            listener.onNetworkChanged(newState, oldState);
        }

    }
}
