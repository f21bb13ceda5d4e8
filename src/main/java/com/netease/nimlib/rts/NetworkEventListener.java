/*
 * Reacts to connectivity changes from NetworkMonitor for the RTS manager: a disconnect is only
 * logged, and a reconnect schedules the manager's reconnectTask.
 */
package com.netease.nimlib.rts;

import com.netease.nimlib.log.Logger;
import com.netease.nimlib.rts.net.NetworkMonitor;

final class NetworkEventListener implements NetworkMonitor.NetworkListener {
   final RTSManagerImpl manager;

   NetworkEventListener(RTSManagerImpl manager) {
      this.manager = manager;
   }

   @Override
   public final void onNetworkDisconnect() {
      Logger.log("RTSManager", "onNetworkDisconnect");
   }

   @Override
   public final void onNetworkReconnect() {
      Logger.log("RTSManager", "onNetworkReconnect");
      // Removing before reposting collapses bursts: two reconnect events 500 ms apart leave one
      // task, run 2000 ms after the second.
      this.manager.handler.removeCallbacks(this.manager.reconnectTask);
      this.manager.handler.postDelayed(this.manager.reconnectTask, 2000L);
   }
}
