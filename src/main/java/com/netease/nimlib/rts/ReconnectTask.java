/*
 * Runs on the manager's main-thread handler after a network reconnect and asks the rtsEngine of
 * each eligible session to reconnect.
 */
package com.netease.nimlib.rts;

import android.util.Log;

import com.netease.nimlib.log.Logger;

import java.util.Iterator;

final class ReconnectTask implements Runnable {
   final RTSManagerImpl manager;

   ReconnectTask(RTSManagerImpl manager) {
      this.manager = manager;
   }

   @Override
   public final void run() {
      Log.i("RTSManager", "开始重连...");
      Iterator iterator = this.manager.sessions.values().iterator();

      while(true) {
         RtsSession session;
         do {
            do {
               if(!iterator.hasNext()) {
                  return;
               }

               session = (RtsSession)iterator.next();
            } while(session.sessionInfo == null);

            // Logged before the tunnel and engine test, so it also appears for sessions that are
            // then skipped.
            Log.i("Session", "reconnect...");
         } while(!session.hasTcpTunnel() && !session.hasUdpTunnel() || session.rtsEngine == null);

         session.rtsEngine.reconnect();
         Logger.log("Session", "rtsEngine reconnect");
      }
   }
}
