// Stand-in for an IM cloud SDK internal class, written from the in-tree RTS pieces' calls.
package com.netease.nimlib.rts.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** RTSManagerImpl registers the receiver and seeds the fields; a change of connectivity reaches the listener. */
public class NetworkMonitor {
    public final Context context;
    public boolean registered;
    public boolean connected;
    public int networkType = -1;
    public final BroadcastReceiver receiver;

    public NetworkMonitor(Context context, final NetworkListener listener) {
        this.context = context;
        this.receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                NetworkInfo info = ((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                boolean now = info != null && info.isConnected();
                int type = now ? info.getType() : -1;
                if (connected && !now) {
                    listener.onNetworkDisconnect();
                } else if (now && (!connected || type != networkType)) {
                    listener.onNetworkReconnect();
                }
                connected = now;
                networkType = type;
            }
        };
    }

    public interface NetworkListener {
        void onNetworkDisconnect();

        void onNetworkReconnect();
    }
}
