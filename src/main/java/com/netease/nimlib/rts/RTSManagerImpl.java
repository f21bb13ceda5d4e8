/*
 * Implements the RTS manager API as a process-wide singleton that keeps a map from session id to
 * RtsSession and routes each call to the matching session. start creates a local session under a
 * random UUID and sends createTun, while accept answers a session already in the map; both refuse
 * an audio tunnel while any session holds an rtcEngine. Per-session calls look the session up by
 * id and return false or do nothing when the id is unknown. The connectivity receiver is
 * registered when the map gains its first session and unregistered when it empties, and network
 * reconnects reach sessions through reconnectTask posted on the main-thread handler.
 */
package com.netease.nimlib.rts;

import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;

import com.netease.nimlib.ContextHolder;
import com.netease.nimlib.log.Logger;
import com.netease.nimlib.rts.net.NetworkMonitor;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.rts.RTSCallback;
import com.netease.nimlib.sdk.rts.RTSChannelStateObserver;
import com.netease.nimlib.sdk.rts.RTSManager;
import com.netease.nimlib.sdk.rts.constant.RTSTimeOutEvent;
import com.netease.nimlib.sdk.rts.constant.RTSTunType;
import com.netease.nimlib.sdk.rts.model.RTSCalleeAckEvent;
import com.netease.nimlib.sdk.rts.model.RTSCommonEvent;
import com.netease.nimlib.sdk.rts.model.RTSControlEvent;
import com.netease.nimlib.sdk.rts.model.RTSData;
import com.netease.nimlib.sdk.rts.model.RTSNotifyOption;
import com.netease.nimlib.sdk.rts.model.RTSOnlineAckEvent;
import com.netease.nimlib.sdk.rts.model.RTSOptions;
import com.netease.nimlib.sdk.rts.model.RTSTunData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.UUID;

public final class RTSManagerImpl extends RTSManager {
   /**
    * Keyed by session id; its size drives receiver registration in createSession and
    * removeSession, so entries added or removed directly would bypass that step.
    */
   Map<String, RtsSession> sessions;
   public Set<Long> userIds;
   private final String tag;
   private NetworkMonitor networkMonitor;
   /**
    * Bound to the main looper in the constructor, so reconnectTask and anything else posted here
    * runs on the main thread.
    */
   Handler handler;
   public List<Observer<RTSData>> incomingObservers;
   /**
    * Shared with NetworkEventListener, which cancels and reposts this same instance, so at most
    * one reconnect is queued at a time.
    */
   Runnable reconnectTask;

   public RTSManagerImpl() {
      this.tag = "RTSManager";
      this.sessions = new HashMap();
      this.incomingObservers = new ArrayList();
      // The monitor is only constructed here; its broadcast receiver is registered later, when
      // createSession adds the first session.
      this.networkMonitor = new NetworkMonitor(ContextHolder.getContext(), new NetworkEventListener(this));
      this.reconnectTask = new ReconnectTask(this);
      this.handler = new Handler(ContextHolder.getContext().getMainLooper());
      this.userIds = new HashSet();
   }

   /**
    * SingletonHolder builds the instance when its class is first initialized, which the JVM does
    * once, so every call returns the same manager.
    */
   public static RTSManagerImpl getInstance() {
      return RTSManagerImpl.SingletonHolder.instance;
   }

   /**
    * Delivers event to each observer in list order on the caller's thread; a null or empty list
    * sends nothing.
    */
   public static <T> void notifyObservers(List<Observer<T>> observers, T event) {
      if(observers != null && !observers.isEmpty()) {
         // iterate over a copy so observers may unregister while being notified
         ArrayList snapshot = new ArrayList(observers.size());
         snapshot.addAll(observers);
         Iterator iterator = snapshot.iterator();

         while(iterator.hasNext()) {
            Observer observer = (Observer)iterator.next();
            observer.onEvent(event);
         }

      }
   }

   /**
    * Only AUDIO among the requested tunnel types triggers the conflict check in start and accept.
    */
   private static boolean hasAudioTunType(List<RTSTunType> tunTypes) {
      return tunTypes.contains(RTSTunType.AUDIO);
   }

   /**
    * Scans every session, the caller's own included, and returns true at the first one whose
    * rtcEngine is set; an empty map or no engine anywhere gives false.
    */
   private boolean hasActiveSession() {
      Iterator iterator = this.sessions.entrySet().iterator();

      Entry entry;
      do {
         if(!iterator.hasNext()) {
            return false;
         }

         entry = (Entry)iterator.next();
      } while(((RtsSession)entry.getValue()).rtcEngine == null);

      return true;
   }

   /**
    * Replaces any session already stored under the same id; with a duplicate id the map does not
    * grow, so the block below runs only if that was the sole entry.
    */
   public final RtsSession createSession(String sessionId) {
      RtsSession session = new RtsSession(ContextHolder.getContext(), sessionId);
      this.sessions.put(sessionId, session);
      // On the step from zero to one session the monitor snapshots current connectivity and
      // registers its receiver; the registered flag stops a repeat from registering twice.
      if(this.sessions.size() == 1) {
         NetworkMonitor monitor = this.networkMonitor;
         if(!monitor.registered) {
            NetworkInfo networkInfo = ((ConnectivityManager)monitor.context.getSystemService("connectivity")).getActiveNetworkInfo();
            monitor.connected = networkInfo != null && networkInfo.isConnected();
            // networkType is -1 when no network is connected, otherwise the ConnectivityManager
            // type of the active network.
            monitor.networkType = monitor.connected?networkInfo.getType():-1;
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            monitor.context.registerReceiver(monitor.receiver, filter);
         }

         monitor.registered = true;
      }

      return session;
   }

   @Override
   public final boolean accept(String sessionId, RTSOptions options, RTSCallback<Boolean> callback) {
      // accept works only on an id already in the map, so the incoming session must have been
      // stored through createSession first.
      if(!this.sessions.containsKey(sessionId)) {
         return false;
      } else {
         List tunTypes = ((RtsSession)this.sessions.get(sessionId)).sessionInfo.getTunTypes();
         if(hasAudioTunType(tunTypes)) {
            // An audio accept conflicts with any session holding an rtcEngine: this session is
            // hung up without a callback, dropped from the map, and the caller gets onFailed(-1).
            if(this.hasActiveSession()) {
               ((RtsSession)this.sessions.get(sessionId)).hangUp2((RTSCallback)null);
               this.removeSession(sessionId);
               Log.i("RTSManager", "accept failed, because app has running avchat channel while accept channelType =" + tunTypes);
               callback.onFailed(-1);
               return false;
            }
         }

         RtsSession session = (RtsSession)this.sessions.get(sessionId);
         session.options = options;
         // The incoming timeout is cancelled before checkSession, so it is dropped even when the
         // session info turns out to be null.
         session.mainHandler.removeCallbacks(session.incomingTimeoutTask);
         if(session.checkSession(callback, "current session info is null when invoke accept")) {
            // AcceptCallback receives both the session and the caller's callback; this method
            // returns true before the server answers.
            NIMClient.getService(RTSService.class).accept(session.sessionInfo).setCallback(new AcceptCallback(session, callback));
            return true;
         } else {
            return true;
         }
      }
   }

   /**
    * Unregisters the receiver once the last session leaves; removing an unknown id from an empty
    * map also reaches this branch, where the registered flag prevents a second unregisterReceiver.
    */
   public final void removeSession(String sessionId) {
      this.sessions.remove(sessionId);
      if(this.sessions.size() == 0) {
         NetworkMonitor monitor = this.networkMonitor;
         if(monitor.registered) {
            monitor.context.unregisterReceiver(monitor.receiver);
         }

         monitor.registered = false;
      }

   }

   @Override
   public final boolean close(String sessionId, RTSCallback<Void> callback) {
      if(!this.sessions.containsKey(sessionId)) {
         return false;
      } else {
         ((RtsSession)this.sessions.get(sessionId)).hangUp2(callback);
         return true;
      }
   }

   @Override
   public final boolean observeCalleeAckNotification(String sessionId, Observer<RTSCalleeAckEvent> observer, boolean register) {
      if(!this.sessions.containsKey(sessionId)) {
         return false;
      } else {
         // RtsSession.updateObserver applies the add or remove to this session's list; the boolean
         // result only reports whether the session id was found.
         RtsSession.updateObserver(((RtsSession)this.sessions.get(sessionId)).calleeAckObservers, observer, register);
         return true;
      }
   }

   @Override
   public final boolean observeChannelState(String sessionId, RTSChannelStateObserver observer, boolean register) {
      if(!this.sessions.containsKey(sessionId)) {
         return false;
      } else {
         RtsSession session = (RtsSession)this.sessions.get(sessionId);
         // A null observer is ignored, yet the call still returns true for a known session.
         if(observer != null) {
            if(register) {
               session.channelStateObservers.add(observer);
            } else {
               session.channelStateObservers.remove(observer);
            }
         }

         return true;
      }
   }

   @Override
   public final boolean observeControlNotification(String sessionId, Observer<RTSControlEvent> observer, boolean register) {
      if(!this.sessions.containsKey(sessionId)) {
         return false;
      } else {
         RtsSession.updateObserver(((RtsSession)this.sessions.get(sessionId)).controlObservers, observer, register);
         return true;
      }
   }

   @Override
   public final boolean observeHangUpNotification(String sessionId, Observer<RTSCommonEvent> observer, boolean register) {
      if(!this.sessions.containsKey(sessionId)) {
         return false;
      } else {
         RtsSession.updateObserver(((RtsSession)this.sessions.get(sessionId)).hangUpObservers, observer, register);
         return true;
      }
   }

   @Override
   public final void observeIncomingSession(Observer<RTSData> observer, boolean register) {
      // Incoming-session observers are held by the manager, not a session, so registration works
      // before any session exists; a null observer is ignored.
      if(this.incomingObservers != null && observer != null) {
         if(register) {
            this.incomingObservers.add(observer);
         } else {
            this.incomingObservers.remove(observer);
         }
      }

   }

   @Override
   public final boolean observeOnlineAckNotification(String sessionId, Observer<RTSOnlineAckEvent> observer, boolean register) {
      if(!this.sessions.containsKey(sessionId)) {
         return false;
      } else {
         RtsSession.updateObserver(((RtsSession)this.sessions.get(sessionId)).onlineAckObservers, observer, register);
         return true;
      }
   }

   @Override
   public final void observeReceiveData(String sessionId, Observer<RTSTunData> observer, boolean register) {
      // Unlike the other observe methods this returns nothing, so an unknown session id goes
      // unreported.
      if(this.sessions.containsKey(sessionId)) {
         RtsSession.updateObserver(((RtsSession)this.sessions.get(sessionId)).tunDataObservers, observer, register);
      }

   }

   @Override
   public final boolean observeTimeoutNotification(String sessionId, Observer<RTSTimeOutEvent> observer, boolean register) {
      if(!this.sessions.containsKey(sessionId)) {
         return false;
      } else {
         RtsSession.updateObserver(((RtsSession)this.sessions.get(sessionId)).timeoutObservers, observer, register);
         return true;
      }
   }

   @Override
   public final boolean sendControlCommand(String sessionId, String command, RTSCallback<Void> callback) {
      if(!this.sessions.containsKey(sessionId)) {
         return false;
      } else {
         RtsSession session = (RtsSession)this.sessions.get(sessionId);
         if(session.checkSession(callback, "current session info is null when invoke send control command")) {
            // The command is addressed to the session's uid with type 0, and the result goes
            // through the session's HangUpCallback labelled with the operation name.
            NIMClient.getService(RTSService.class).sendControlCommand(session.sessionInfo.uid, (byte)0, command).setCallback(session.new HangUpCallback(callback, "send control command"));
         }

         return true;
      }
   }

   @Override
   public final boolean sendData(RTSTunData data) {
      if(this.sessions.containsKey(data.getSessionId())) {
         RtsSession session = (RtsSession)this.sessions.get(data.getSessionId());
         // Data needs a known session with an rtsEngine; either missing gives false.
         if(session.rtsEngine == null) {
            return false;
         } else {
            long uid = 0L;
            boolean targetKnown;
            // A null account leaves uid at 0; a non-null account must be mapped in accountToId, so
            // an account outside the session gives false without sending.
            if(data.getAccount() == null) {
               targetKnown = true;
            } else if(session.accountToId.containsKey(data.getAccount())) {
               uid = ((Long)session.accountToId.get(data.getAccount())).longValue();
               targetKnown = true;
            } else {
               targetKnown = false;
            }

            if(targetKnown) {
               // Only a session with a TCP tunnel hands data to rtsEngine, whose result is
               // returned; every other path ends in false.
               if(session.hasTcpTunnel()) {
                  return session.rtsEngine.sendData(data.getData(), data.getLength(), uid);
               }

               session.hasUdpTunnel();
            }
         }
      }

      return false;
   }

   @Override
   public final void setMute(String sessionId, boolean mute) {
      if(this.sessions.containsKey(sessionId)) {
         RtsSession session = (RtsSession)this.sessions.get(sessionId);
         // Before the RTC link is established the choice is stored in muteState as 1 or 0;
         // afterwards it goes straight to rtcEngine, skipped if the engine or session info is
         // null.
         if(!session.rtcEstablished) {
            session.muteState = (byte)(mute?1:0);
         } else {
            if(session.rtcEngine == null) {
               return;
            }

            if(session.sessionInfo == null) {
               return;
            }

            session.rtcEngine.muteLocalAudioStream(mute);
         }
      }

   }

   @Override
   public final void setSpeaker(String sessionId, boolean speaker) {
      if(this.sessions.containsKey(sessionId)) {
         RtsSession session = (RtsSession)this.sessions.get(sessionId);
         Logger.log("Session", "set speaker ->" + speaker);
         // Same deferral as setMute: speakerState holds 1 or 0 until the link is up, then
         // rtcEngine.setSpeaker applies it; here no sessionInfo check is made.
         if(!session.rtcEstablished) {
            Logger.log("Session", "save speaker status");
            session.speakerState = speaker?(byte)1:0;
         } else {
            if(session.rtcEngine == null) {
               return;
            }

            session.rtcEngine.setSpeaker(speaker);
         }

      }
   }

   @Override
   public final String start(String account, List<RTSTunType> tunTypes, RTSOptions options, RTSNotifyOption notifyOption, RTSCallback<RTSData> callback) {
      // An audio start is refused while any session holds an rtcEngine, returning null with no
      // session created.
      if(hasAudioTunType(tunTypes)) {
         if(this.hasActiveSession()) {
            Log.i("RTSManager", "start failed, because app has running avchat channel while start channel");
            return null;
         }
      }

      // The session id is generated locally and returned at once; the createTun outcome reaches
      // the caller later through StartCallback.
      String sessionId = UUID.randomUUID().toString();
      RtsSession session = this.createSession(sessionId);
      // incoming=false marks the session as outgoing, and pendingRequest keeps the abortable
      // createTun future on the session.
      session.incoming = false;
      session.options = options;
      session.pendingRequest = NIMClient.getService(RTSService.class).createTun(tunTypes, account, notifyOption);
      session.pendingRequest.setCallback(new StartCallback(session, tunTypes, account, callback));
      return sessionId;
   }

   /**
    * Holder class whose static field builds the singleton returned by getInstance.
    */
   public static final class SingletonHolder {
      public static final RTSManagerImpl instance = new RTSManagerImpl();
   }
}
