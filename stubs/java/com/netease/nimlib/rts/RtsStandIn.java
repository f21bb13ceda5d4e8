// Stand-in for the IM cloud's real-time session server (signalling, event push, TCP relay), in memory; the far side is a peer that tests script.
package com.netease.nimlib.rts;

import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.rts.engine.net.tun.model.TunSession;
import com.netease.nimlib.rts.internal.RtsEngineCallback;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NimStandIn;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.rts.constant.RTSEventType;
import com.netease.nimlib.sdk.rts.constant.RTSTunType;
import com.netease.nimlib.sdk.rts.model.RTSCalleeAckEvent;
import com.netease.nimlib.sdk.rts.model.RTSCommonEvent;
import com.netease.nimlib.sdk.rts.model.RTSControlEvent;
import com.netease.nimlib.sdk.rts.model.RTSNotifyOption;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Unlike the real service, no server is contacted: sessions, tunnels and events live in static
 * maps in this process, and the far side exists only as the peer that tests script.
 */
public final class RtsStandIn implements RTSService, RTSEventObservable {
    public static final RtsStandIn INSTANCE = new RtsStandIn();
    private static final int OK = 200, NOT_FOUND = 404, NOT_LOGGED_IN = 408;
    private static final Handler main = new Handler(Looper.getMainLooper());
    private static final Map<String, Long> uids = new HashMap<>();
    private static final Map<Long, Channel> channels = new HashMap<>();
    private static final List<Observer<RTSEventWrapper>> observers = new ArrayList<>();
    private static long nextId = 10000;

    /** A channel between the logged-in account and the scripted peer; the peer's side is recorded for tests. */
    public static final class Channel {
        public final long id;
        public final String peer;
        final long peerUid;
        RtsEngineCallback engine;
        /** What reached the peer: "accept", "reject", "hangUp", "control:" + command. */
        public final List<String> peerLog = new ArrayList<>();
        public final List<byte[]> peerReceived = new ArrayList<>();

        Channel(long id, String peer) {
            this.id = id;
            this.peer = peer;
            this.peerUid = uid(peer);
        }
    }

    private static synchronized long uid(String account) {
        Long id = uids.get(account);
        if (id == null) {
            uids.put(account, id = ++nextId);
        }
        return id;
    }

    private static synchronized RTSSessionInfo open(String me, String peer, List<RTSTunType> tunTypes, RTSNotifyOption notifyOption, boolean caller) {
        Channel c = new Channel(++nextId, peer);
        channels.put(c.id, c);
        RTSSessionInfo info = new RTSSessionInfo(c.id, peer);
        info.caller = caller;
        info.tunTypes = tunTypes;
        info.notifyOption = notifyOption;
        info.channelName = String.valueOf(c.id);
        info.startTime = uid(me);
        info.accountUids = new HashMap<>();
        info.accountUids.put(me, uid(me));
        info.accountUids.put(peer, c.peerUid);
        List<TunSession> tuns = new ArrayList<>();
        for (RTSTunType t : tunTypes) {
            tuns.add(new TunSession(t, "127.0.0.1"));
        }
        info.addTunSessions(tuns);
        return info;
    }

    public static synchronized Channel channel(long id) {
        return channels.get(id);
    }

    private static Channel peerSaid(long id, String what) {
        Channel c = channel(id);
        if (c != null) {
            synchronized (c) {
                c.peerLog.add(what);
            }
        }
        return c;
    }

    private static void fire(final long id, final RTSCommonEvent event) {
        main.post(new Runnable() {
            @Override
            public void run() {
                for (Observer<RTSEventWrapper> o : new ArrayList<>(observers)) {
                    o.onEvent(new RTSEventWrapper(id, event));
                }
            }
        });
    }

    // ---- the scripted peer

    /** The peer calls the logged-in account; returns the incoming session's id (null when nobody is logged in). */
    public static String peerCall(String peer, List<RTSTunType> tunTypes, String extra) {
        String me = NimStandIn.currentAccount();
        if (me == null) {
            return null;
        }
        RTSNotifyOption option = new RTSNotifyOption();
        option.extendMessage = extra;
        final RTSSessionInfo info = open(me, peer, tunTypes, option, false);
        info.sessionId = UUID.randomUUID().toString();
        main.post(new Runnable() {
            @Override
            public void run() {
                RTSManagerImpl manager = RTSManagerImpl.getInstance();
                RtsSession s = manager.createSession(info.sessionId);
                s.incoming = true;
                s.setSessionInfo(info);
                INSTANCE.observeEvent(s.sessionEventObserver, true);
                s.mainHandler.postDelayed(s.incomingTimeoutTask, 40000);
                RTSManagerImpl.notifyObservers(manager.incomingObservers, info);
            }
        });
        return info.sessionId;
    }

    public static void peerAnswer(long channel, boolean agree) {
        fire(channel, new RTSCalleeAckEvent(agree ? RTSEventType.CALLEE_ACK_AGREE : RTSEventType.CALLEE_ACK_REJECT));
    }

    public static void peerHangUp(long channel) {
        fire(channel, new RTSCommonEvent(RTSEventType.PEER_HANG_UP));
    }

    public static void peerControl(long channel, String command) {
        fire(channel, new RTSControlEvent(command));
    }

    /** The peer sends bytes through the TCP tunnel; false when this side's engine is not in the channel. */
    public static boolean peerSend(long channel, final byte[] data) {
        final Channel c = channel(channel);
        final RtsEngineCallback engine = c == null ? null : c.engine;
        if (engine == null) {
            return false;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                engine.onReceiveData(data, data.length, c.peerUid);
            }
        });
        return true;
    }

    // ---- the TCP relay that the stand-in RtsEngineImpl uses

    /** Joins this side's engine to the channel; the peer is already there. */
    public static boolean engineJoin(long channel, final RtsEngineCallback engine) {
        final Channel c = channel(channel);
        if (c == null) {
            return false;
        }
        c.engine = engine;
        main.post(new Runnable() {
            @Override
            public void run() {
                engine.onConnected();
                engine.onAuthResult(OK, "");
                engine.onUserJoin(c.peerUid);
            }
        });
        return true;
    }

    public static void engineLeave(long channel, RtsEngineCallback engine) {
        Channel c = channel(channel);
        if (c != null && c.engine == engine) {
            c.engine = null;
        }
    }

    /** uid 0 or the peer's uid reach the peer. */
    public static boolean engineSend(long channel, RtsEngineCallback engine, byte[] data, int length, long uid) {
        Channel c = channel(channel);
        if (c == null || c.engine != engine || (uid != 0 && uid != c.peerUid)) {
            return false;
        }
        synchronized (c) {
            c.peerReceived.add(Arrays.copyOf(data, length));
        }
        return true;
    }

    // ---- RTSService / RTSEventObservable

    @Override
    public AbortableFuture<RTSSessionInfo> createTun(List<RTSTunType> tunTypes, String account, RTSNotifyOption notifyOption) {
        String me = NimStandIn.currentAccount();
        if (me == null) {
            return new Done<>(NOT_LOGGED_IN, null);
        }
        if (account == null || !NimStandIn.hasAccount(account)) {
            return new Done<>(NOT_FOUND, null);
        }
        // This succeeds at once for any known account without reaching the peer; an agree or
        // reject event follows only if a test calls peerAnswer.
        return new Done<>(OK, open(me, account, tunTypes, notifyOption, true));
    }

    @Override
    public InvocationFuture<Void> accept(RTSSessionInfo sessionInfo) {
        return new Done<>(peerSaid(sessionInfo.uid, "accept") != null ? OK : NOT_FOUND, null);
    }

    @Override
    public InvocationFuture<Void> hangUp(long uid) {
        return new Done<>(peerSaid(uid, "hangUp") != null ? OK : NOT_FOUND, null);
    }

    @Override
    public InvocationFuture<Void> sendControlCommand(long uid, byte type, String command) {
        return new Done<>(peerSaid(uid, "control:" + command) != null ? OK : NOT_FOUND, null);
    }

    @Override
    public InvocationFuture<Void> reject(RTSSessionInfo sessionInfo) {
        return new Done<>(peerSaid(sessionInfo.uid, "reject") != null ? OK : NOT_FOUND, null);
    }

    @Override
    public InvocationFuture<AccountListHolder> sendKeepCallingNotifyToIOS(RTSSessionInfo sessionInfo) {
        // Nothing is sent, and the reply is always an empty account list.
        return new Done<>(OK, new AccountListHolder(new ArrayList<String>()));
    }

    @Override
    public void observeEvent(Observer<RTSEventWrapper> observer, boolean register) {
        if (register) {
            observers.add(observer);
        } else {
            observers.remove(observer);
        }
    }

    /** The result is known at once; it reaches the callback on the main looper unless aborted first. */
    private static final class Done<T> implements AbortableFuture<T> {
        private final int code;
        private final T value;
        private volatile boolean aborted;

        Done(int code, T value) {
            this.code = code;
            this.value = value;
        }

        @Override
        public void setCallback(final RequestCallback<T> callback) {
            if (callback == null) {
                return;
            }
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (aborted) {
                        return;
                    }
                    if (code == OK) {
                        callback.onSuccess(value);
                    } else {
                        callback.onFailed(code);
                    }
                }
            });
        }

        @Override
        public boolean abort() {
            // Nothing is in flight to cancel, so abort only stops a callback that has not yet run,
            // and it always returns true.
            aborted = true;
            return true;
        }
    }
}
