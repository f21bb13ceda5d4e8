/*
 * Holds one session's signaling data (peer account, numeric uid, tunnel types, time tag, notify
 * option) and exposes it to apps as RTSData. It also keeps a per-tunnel-type map of TunSession
 * entries, filled by addTunSessions and read by getTunSession.
 */
package com.netease.nimlib.rts;

import com.netease.nimlib.rts.engine.net.tun.model.TunSession;
import com.netease.nimlib.sdk.rts.constant.RTSTunType;
import com.netease.nimlib.sdk.rts.model.RTSData;
import com.netease.nimlib.sdk.rts.model.RTSNotifyOption;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class RTSSessionInfo implements RTSData {
   public long uid;
   public String account;
   public List<String> accountList;
   public List<RTSTunType> tunTypes;
   public long timeTag;
   public String sessionId;
   public String channelName;
   public RTSNotifyOption notifyOption;
   private Map<RTSTunType, TunSession> tunSessions;
   public boolean caller;
   public long startTime;
   public Map<String, Long> accountUids;

   public RTSSessionInfo() {
   }

   /**
    * Stamps timeTag with the current wall-clock time in milliseconds by passing through the
    * private overload to the three-argument constructor; tunTypes starts null.
    */
   public RTSSessionInfo(long uid, String account) {
      this(uid, account, (byte)0);
   }

   private RTSSessionInfo(long uid, String account, byte unused) {
      this(uid, account, System.currentTimeMillis());
   }

   public RTSSessionInfo(long uid, String account, long timeTag) {
      this.uid = uid;
      this.account = account;
      this.tunTypes = null;
      this.timeTag = timeTag;
   }

   /**
    * Returns null both before any tunnel has been added and when the requested type is absent.
    */
   public final TunSession getTunSession(RTSTunType tunType) {
      return this.tunSessions != null && this.tunSessions.containsKey(tunType) ? (TunSession)this.tunSessions.get(tunType) : null;
   }

   /**
    * The map is created lazily on the first non-empty list, so a null or empty list leaves it
    * untouched and possibly still null.
    */
   public final void addTunSessions(List<TunSession> sessions) {
      if(sessions != null && !sessions.isEmpty()) {
         if(this.tunSessions == null) {
            this.tunSessions = new HashMap(3);
         }

         Iterator iterator = sessions.iterator();

         TunSession tunSession;
         while(iterator.hasNext()) {
            tunSession = (TunSession)iterator.next();
            // Entries are keyed by tunType, so a later TunSession of the same type replaces the
            // earlier one.
            this.tunSessions.put(tunSession.tunType, tunSession);
         }

      }
   }

   @Override
   public final String getAccount() {
      return this.account;
   }

   @Override
   public final String getExtra() {
      // Returns null when no notify option is set; otherwise the option's extendMessage.
      return this.notifyOption == null?null:this.notifyOption.extendMessage;
   }

   @Override
   public final String getSessionId() {
      return this.sessionId;
   }

   @Override
   public final long getTimeTag() {
      return this.timeTag;
   }

   @Override
   public final List<RTSTunType> getTunTypes() {
      return this.tunTypes;
   }
}
