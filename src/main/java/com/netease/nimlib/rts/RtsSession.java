/*
 * Owns one real-time session: its session info, the account/uid lookup maps, the observer lists,
 * the audio RTC engine, the TCP RTS engine, and timer tasks posted to the main looper. Start and
 * accept callbacks install session info and call startAllChannels. Events, timeouts and hang-up
 * lead to closeAllChannel, which cancels timers, stops event observation, releases both engines
 * and clears per-call state. Helper classes receive this instance and read and write its
 * package-private fields directly, so any change to a field must stay consistent with all of them.
 */
package com.netease.nimlib.rts;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.netease.nimlib.SdkContext;
import com.netease.nimlib.log.NimLog;
import com.netease.nimlib.rts.config.RtcConfigFactory;
import com.netease.nimlib.rts.internal.RtsEngine;
import com.netease.nimlib.rts.internal.RtsEngineCallback;
import com.netease.nimlib.rts.internal.RtsEngineConfig;
import com.netease.nimlib.rts.internal.RtsEngineImpl;
import com.netease.nimlib.rts.protocol.packet.response.model.TunSession;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.rts.RTSCallback;
import com.netease.nimlib.sdk.rts.RTSChannelStateObserver;
import com.netease.nimlib.sdk.rts.constant.RTSTimeOutEvent;
import com.netease.nimlib.sdk.rts.constant.RTSTunType;
import com.netease.nimlib.sdk.rts.model.RTSCalleeAckEvent;
import com.netease.nimlib.sdk.rts.model.RTSCommonEvent;
import com.netease.nimlib.sdk.rts.model.RTSControlEvent;
import com.netease.nimlib.sdk.rts.model.RTSOnlineAckEvent;
import com.netease.nimlib.sdk.rts.model.RTSOptions;
import com.netease.nimlib.sdk.rts.model.RTSTunData;
import com.netease.nrtc.engine.rawapi.IRtcEngine;
import com.netease.nrtc.engine.rawapi.IRtcEventHandler;
import com.netease.nrtc.engine.rawapi.RtcConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class RtsSession {

    private final String logTag;
    private final int tunnelCheckDelayMs;
    private final int outgoingTimeoutMs;
    private final int incomingTimeoutMs;
    String sessionId;
    RTSSessionInfo sessionInfo;
    /**
     * Filled from the session info's account map, so engine callbacks that carry only a numeric id
     * can be mapped back to an account.
     */
    Map<Long, String> idToAccount;
    Map<String, Long> accountToId;
    public boolean incoming;
    /**
     * Set while a start request awaits its response. hangUp2 aborts it instead of hanging up, and
     * StartCallback clears it on every outcome.
     */
    AbortableFuture<RTSSessionInfo> pendingRequest;
    RTSOptions options;
    List<RTSChannelStateObserver> channelStateObservers;
    List<Observer<RTSCalleeAckEvent>> calleeAckObservers;
    List<Observer<RTSOnlineAckEvent>> onlineAckObservers;
    List<Observer<RTSCommonEvent>> hangUpObservers;
    List<Observer<RTSControlEvent>> controlObservers;
    List<Observer<RTSTimeOutEvent>> timeoutObservers;
    List<Observer<RTSTunData>> tunDataObservers;
    IRtcEngine rtcEngine;
    private RtcConfig rtcConfig;
    boolean rtcEstablished;
    // pending speaker / mute settings applied once the call is established, -1 means none
    byte speakerState;
    /**
     * Same encoding as speakerState: 1 applies true, any other value except -1 applies false.
     */
    byte muteState;
    RtsEngine rtsEngine;
    private RtsEngineConfig tcpConfig;
    public Observer<RTSEventWrapper> sessionEventObserver;
    Runnable outgoingTimeoutTask;
    Runnable tunnelCheckTask;
    public Runnable incomingTimeoutTask;
    private RtsEngineCallback tcpListener;
    private IRtcEventHandler rtcListener;
    /**
     * Bound to the context's main looper in the constructor, so every task posted here runs on the
     * main thread.
     */
    public Handler mainHandler;

    /**
     * A null callback is allowed everywhere, so callers may pass none.
     */
    static <T> void notifyFailed(RTSCallback<T> callback, int code) {
        if (callback != null)
            callback.onFailed(code);
    }

    /**
     * A null list or observer is ignored. Adding the same observer twice registers it twice, and a
     * removal drops only one entry.
     */
    static <T> void updateObserver(List<Observer<T>> list, Observer<T> observer, boolean add) {
        if (list == null || observer == null)
            return;
        if (add)
            list.add(observer);
        else
            list.remove(observer);
    }

    static <T> void dispatchEvent(List<Observer<T>> list, T event) {
        if (list == null || list.isEmpty())
            return;
        // Iterates over a copy so an observer can register or unregister during dispatch without
        // disturbing the loop.
        List<Observer<T>> observers = new ArrayList<>(list.size());
        observers.addAll(list);
        for (Observer<T> observer : observers)
            observer.onEvent(event);
    }

    /**
     * Each task and listener is created once here and reused for every call, so removeCallbacks
     * with the same field reliably cancels a posted task.
     */
    public RtsSession(Context context, String session) {
        logTag = "Session";
        tunnelCheckDelayMs = 5000;
        outgoingTimeoutMs = 40000;
        incomingTimeoutMs = 40000;
        idToAccount = new HashMap<>(3);
        accountToId = new HashMap<>(3);
        incoming = false;
        channelStateObservers = new ArrayList<>(1);
        calleeAckObservers = new ArrayList<>();
        onlineAckObservers = new ArrayList<>();
        hangUpObservers = new ArrayList<>();
        controlObservers = new ArrayList<>();
        timeoutObservers = new ArrayList<>();
        tunDataObservers = new ArrayList<>();
        rtcConfig = new RtcConfig();
        rtcEstablished = false;
        speakerState = -1;
        muteState = -1;
        sessionEventObserver = new CallEventObserver(this);
        outgoingTimeoutTask = new OutgoingTimeoutTask(this);
        tunnelCheckTask = new TunnelCheckTask(this);
        incomingTimeoutTask = new IncomingTimeoutTask(this);
        tcpListener = new TcpChannelListener(this);
        rtcListener = new RtcEventHandler(this);
        mainHandler = new Handler(context.getMainLooper());
        this.sessionId = session;
    }

    final class HangUpCallback implements RequestCallback {
        private RTSCallback<Void> callback;
        private String tag;

        public HangUpCallback(RTSCallback<Void> callback, String tag) {
            this.callback = callback;
            this.tag = tag;
        }

        @Override
        public final void onException(Throwable cause) {
            if (this.callback != null)
                this.callback.onException(cause);
            if (!TextUtils.isEmpty(tag))
                NimLog.info("Session", tag + " throws exception, e=" + cause.getMessage());
        }

        @Override
        public final void onFailed(int code) {
            notifyFailed(this.callback, code);
            if (!TextUtils.isEmpty(tag))
                NimLog.error("Session", tag + " failed, code=" + code);
        }

        @Override
        public final void onSuccess(Object result) {
            if (callback != null)
                callback.onSuccess(null);
            if (!TextUtils.isEmpty(tag))
                NimLog.info("Session", tag + " success");
        }
    }

    /**
     * An incoming call with neither engine created has not been accepted, so it is rejected on the
     * server. Otherwise a pending start is aborted, or a hang-up for the session uid is sent. With
     * no session info the callback gets -1 and nothing else happens.
     */
    public final void hangUp2(RTSCallback<Void> callback) {
        if (!checkSession(callback, "current session info is null when invoke hang up")) {
            return;
        }
        // Either engine being non-null means startAllChannels has run for this call.
        boolean engineStarted = ((rtsEngine != null) || (rtcEngine != null));
        if (incoming && !engineStarted) {
            mainHandler.removeCallbacks(incomingTimeoutTask);
            NIMClient.getService(RTSService.class).reject(sessionInfo).setCallback(new HangUpCallback(callback, "reject"));
        } else {
            if (pendingRequest != null) {
                NimLog.info("Session", "hang up before session has response, now abort session and hang up automatically");
                pendingRequest.abort();
                pendingRequest = null;
                // The abort path returns without calling closeAllChannel and without invoking the
                // callback.
                return;
            }
            NIMClient.getService(RTSService.class).hangUp(sessionInfo.uid).setCallback(new HangUpCallback(callback, "hang up"));
        }
        // Teardown runs right after the request is sent, not when its result comes back.
        closeAllChannel();
    }

    private void closeRts() {
        if (rtsEngine != null) {
            // Stop comes before release, and nulling the field turns a second call into a no-op.
            rtsEngine.stop();
            rtsEngine.release();
            rtsEngine = null;
            NimLog.info(logTag, "closeRTS completed");
        }
    }

    /**
     * Joins the audio channel using the session's audio tunnel. It returns false without touching
     * the engine when the session info or that tunnel is missing. rtcEngine must already exist, as
     * startAllChannels ensures.
     */
    private boolean startRtcEngine() {
        boolean ok = false;
        if (sessionInfo != null) {
            TunSession tunSession = sessionInfo.getTunSession(RTSTunType.AUDIO);
            if (tunSession != null) {
                rtcConfig = RtcConfigFactory.build(sessionInfo.channelName, rtcConfig);
                rtcConfig.rtc_type = 1;
                // The uid serves as both channel and token: uid 12345 gives the bytes of the text
                // "12345". user_id takes the session start time.
                rtcConfig.encrypt_token = Long.toString(sessionInfo.uid).getBytes();
                rtcConfig.channel = sessionInfo.uid;
                rtcConfig.encrypt_type = 0;
                rtcConfig.user_type = 2;
                rtcConfig.peer_user_type = 2;
                rtcConfig.user_id = sessionInfo.startTime;
                rtcConfig.multi_user = false;
                rtcConfig.user_role = 0;
                rtcConfig.turn = tunSession.turn;
                rtcConfig.proxy = tunSession.proxy;
                rtcConfig.device_optional_param = new RtcConfig.DeviceOptionalParam();
                rtcConfig.device_optional_param.takeOverProximity = false;
                try {
                    // An IllegalArgumentException from the engine is swallowed and leaves the
                    // result false.
                    ok = rtcEngine.joinChannel(rtcConfig);
                } catch (IllegalArgumentException ie) {
                    ie.printStackTrace();
                }
                NimLog.info(logTag, "startRtcEngine " + ok);
            }
        }
        return ok;
    }

    private void closeRtc() {
        if (rtcEngine != null) {
            rtcEngine.leaveChannel();
            rtcEngine.dispose();
            rtcEngine = null;
            NimLog.info(logTag, "closeRTC completed");
        }
    }

    /**
     * Adds every account/uid pair to both lookup maps. The session and its accountUids must be
     * non-null.
     */
    public final void setSessionInfo(RTSSessionInfo session) {
        sessionInfo = session;
        for (Map.Entry<String, Long> entry : session.accountUids.entrySet()) {
            idToAccount.put(entry.getValue(), entry.getKey());
            accountToId.put(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Creates fresh engines for the audio and TCP tunnels the session lists, closing any old
     * engine first. The result is true only if every listed tunnel started. For example, a failed
     * audio join with a good TCP start gives false, and a session with neither tunnel gives true.
     * Any exception, including one from a null sessionInfo, yields false.
     */
    final boolean startAllChannels() {
        boolean ok = false;
        try {
            boolean rtcOk = true;
            boolean hasRtcTun = sessionInfo.getTunTypes().contains(RTSTunType.AUDIO);
            if (hasRtcTun) {
                closeRtc();
                rtcEngine = IRtcEngine.create(SdkContext.getContext(), rtcListener,
                        StorageManager.getInstance().getDirectory(StorageType.TYPE_LOG));
                if (!startRtcEngine()) {
                    NimLog.info(logTag, "start rtc failed");
                    rtcOk = false;
                } else {
                    NimLog.info(logTag, "start rtc success");
                }
            }
            boolean hasRtsTun = hasTcpTunnel();
            if (hasRtsTun) {
                closeRts();
                // The engine must exist before startRtsEngine, which calls start on it directly.
                rtsEngine = new RtsEngineImpl(SdkContext.getContext(), tcpListener, StorageManager.getInstance().getDirectory(StorageType.TYPE_LOG));
                boolean rtsOk = startRtsEngine();
                if (!rtsOk) {
                    NimLog.info(logTag, "start rts failed");
                } else {
                    NimLog.info(logTag, "start rtc success");
                    // ok takes rtcOk only when RTS started, so a TCP failure overrides a good
                    // audio start.
                    ok = rtcOk;
                }
            } else {
                ok = rtcOk;
            }
        } catch (Exception e) {
            NimLog.info(logTag, "start all channel exception:" + e.getMessage());
            ok = false;
        }

        NimLog.info(logTag, "start all channel" + ok);
        return ok;
    }

    final boolean hasTcpTunnel() {
        return sessionInfo.getTunTypes().contains(RTSTunType.TCP);
    }

    final boolean hasUdpTunnel() {
        return sessionInfo.getTunTypes().contains(RTSTunType.UDP);
    }

    /**
     * Starts the TCP engine against the TCP tunnel's server and proxy, using the same uid-as-token
     * scheme as the audio side and the start time as account text. Returns false when session info
     * or the TCP tunnel is missing.
     */
    private boolean startRtsEngine() {
        boolean ok = false;
        if (sessionInfo != null) {
            TunSession tunSession = sessionInfo.getTunSession(RTSTunType.TCP);
            if (tunSession != null) {
                tcpConfig = new RtsEngineConfig();
                tcpConfig.account = Long.toString(sessionInfo.startTime);
                tcpConfig.proxy = tunSession.proxy;
                tcpConfig.server = tunSession.server;
                tcpConfig.channelId = sessionInfo.uid;
                tcpConfig.token = Long.toString(sessionInfo.uid).getBytes();
                tcpConfig.encryptType = 0;
                // Without options, the record flag keeps the config's default.
                if (options != null)
                    tcpConfig.recordTun = options.isRecordTCPTun();
                long start = System.currentTimeMillis();
                ok = rtsEngine.start(tcpConfig);
                NimLog.info(logTag, "startRtsEngine " + ok + ", using time =" + (System.currentTimeMillis() - start));
            }
        }
        return ok;
    }

    /**
     * Guards calls that need session info. On null it reports -1 to the callback and logs the
     * given message.
     */
    final <T> boolean checkSession(RTSCallback<T> callback, String error) {
        boolean ok = (sessionInfo != null);
        if (!ok) {
            notifyFailed(callback, -1);
            NimLog.error(logTag, error);
        }
        return ok;
    }

    /**
     * May run more than once. Manager removal, timers, event observation and engines are cleared
     * on every call, but per-call state is reset only while session info is still set.
     */
    final void closeAllChannel() {
        RTSManagerImpl.getInstance().removeSession(sessionId);
        mainHandler.removeCallbacks(incomingTimeoutTask);
        mainHandler.removeCallbacks(outgoingTimeoutTask);
        mainHandler.removeCallbacks(tunnelCheckTask);
        NIMClient.getService(RTSEventObservable.class).observeEvent(sessionEventObserver, false);
        closeRtc();
        closeRts();
        NimLog.info(logTag, "closeAllChannel completed");
        if (sessionInfo != null) {
            // Removes exactly the uid and account pairs that setSessionInfo added for this
            // session.
            for (long id : sessionInfo.accountUids.values())
                idToAccount.remove(id);
            for (String account : sessionInfo.accountUids.keySet())
                accountToId.remove(account);
            sessionInfo = null;
            incoming = false;
            rtcEstablished = false;
            muteState = -1;
            speakerState = -1;
        }
        NimLog.info(logTag, "close session");
    }
}
