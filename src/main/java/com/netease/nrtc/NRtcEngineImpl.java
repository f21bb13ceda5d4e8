/*
 * Implements the public NRtc API on top of a raw IRtcEngine and acts as that engine's event
 * handler, forwarding its events to the app's NRtcCallback. The constructor creates the engine
 * with a log directory, starts a worker HandlerThread and a main-thread Handler, and reads options
 * plus an optional server address from manifest metadata. Most calls forward to the engine when it
 * exists and return a fallback value otherwise. joinChannel instead validates its arguments, moves
 * channelState from idle to joining and posts a JoinChannelTask to the worker, which later moves
 * it to joined. leaveChannel returns the state to idle, and dispose quits the worker and drops the
 * engine.
 */
package com.netease.nrtc;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.view.SurfaceView;

import com.netease.nrtc.engine.EngineUtils;
import com.netease.nrtc.engine.rawapi.IRtcEngine;
import com.netease.nrtc.engine.rawapi.IRtcEventHandler;
import com.netease.nrtc.engine.rawapi.RtcStatistic;
import com.netease.nrtc.sdk.NRtc;
import com.netease.nrtc.sdk.NRtcCallback;
import com.netease.nrtc.sdk.NRtcOptional;
import com.netease.nrtc.sdk.SessionStats;
import com.netease.nrtc.sdk.toolbox.ScreenLocker;
import com.netease.nrtc.trace.OrcTrace;
import com.netease.nrtc.util.AudioRouteManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 内部对rtcEngine调用的封装
 * 只在joinChannel的时候异步
 */
public final class NRtcEngineImpl extends NRtc implements IRtcEventHandler {
    private NRtcCallback callback;
    /**
     * Package-visible so JoinChannelTask can join through it; dispose sets it to null, after which
     * the engine-backed calls return their fallback values.
     */
    IRtcEngine engine;
    /**
     * Set by joinChannel; decides whether mute calls and mute queries target the local stream or a
     * remote user.
     */
    private long localUserId;
    /**
     * Handler on the worker looper that runs JoinChannelTask off the caller's thread.
     */
    private Handler workHandler;
    Handler mainHandler;
    /**
     * Written by JoinChannelTask on the worker thread and read by onJoinedChannel, hence volatile.
     */
    volatile long channelId;
    private Context appContext;
    /**
     * Local options whose defaults are overridden by NRtcOptional in the constructor and copied
     * into the join config by JoinChannelTask.
     */
    boolean recordAudioServer = false;
    boolean recordVideoServer = false;
    boolean autoCallProximity = true;
    boolean videoAutoCrop = true;
    boolean videoAutoRotate = true;
    ScreenLocker screenLocker = null;
    boolean defaultFrontCamera = true;
    int videoQuality = 0;
    // 1: idle, 2: joining, 3: joined, 4: leaving
    AtomicInteger channelState = new AtomicInteger(1);
    /**
     * Static, so an address read from metadata by one instance is shared by all instances;
     * JoinChannelTask puts the query directly after it.
     */
    static String serverAddress = "";

    //---Ctr------------------------------------------------------------------------------------
    public NRtcEngineImpl(Context context, NRtcCallback callback, NRtcOptional optional) {
        this.callback = callback;
        // Logs go to the external files directory unless it is unavailable or write permission is
        // denied, in which case a private app directory named log is used.
        File appDir = context.getExternalFilesDir("log");
        if (appDir == null || PackageManager.PERMISSION_DENIED == context.getPackageManager().checkPermission(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, context.getPackageName())) {
            appDir = context.getDir("log", 0);
        }
        engine = IRtcEngine.create(context, this, appDir.getAbsolutePath());
        appContext = context.getApplicationContext();
        // The worker thread gets a random single-digit name and lives until dispose or finalize
        // quits its looper.
        HandlerThread worker = new HandlerThread("" + new Random().nextInt(10));
        worker.start();
        workHandler = new Handler(worker.getLooper());
        mainHandler = new Handler(Looper.getMainLooper());
        // Without options, the field defaults declared above stay in place.
        if (optional != null) {
            autoCallProximity = optional.autoCallProximity();
            recordAudioServer = optional.serverRecordAudio();
            recordVideoServer = optional.serverRecordVideo();
            screenLocker = optional.screenLocker();
            videoAutoCrop = optional.videoAutoCrop();
            videoAutoRotate = optional.videoAutoRotate();
            defaultFrontCamera = optional.defaultFrontCamera();
            videoQuality = optional.videoQuality();
        }
        // The metadata key com.netease.nrtc.server replaces serverAddress only when non-empty; any
        // lookup failure is printed and ignored.
        try {
            ApplicationInfo info = appContext.getPackageManager().getApplicationInfo(
                    appContext.getPackageName(), PackageManager.GET_META_DATA);
            if (info != null && info.metaData != null) {
                String server = info.metaData.getString("com.netease.nrtc.server");
                if (!TextUtils.isEmpty(server)) {
                    serverAddress = server;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    //---No-Override------------------------------------------------------------------------------
    final void reportError(int errorType, int error) {
        // Engine events and ErrorReportTask both end up here; with no callback the error is not
        // even logged.
        if (callback != null) {
            OrcTrace.error("", "onError(" + errorType + "#" + error + ")");
            callback.onError(errorType, error);
        }
    }

    @Override
    public final boolean audioStreamMuted(long uid) {
        // Queries the local stream when uid equals the id given to joinChannel, otherwise that
        // remote user; false when the engine is gone.
        return engine != null ? uid == localUserId ? engine.localAudioStreamMuted() : engine.remoteAudioStreamMuted(uid) : false;
    }

    @Override
    public final void dispose() {
        // Quitting the looper first discards queued messages such as a pending JoinChannelTask;
        // the engine is then disposed and nulled.
        workHandler.getLooper().quit();
        if (engine != null) {
            engine.dispose();
        }
        engine = null;
    }

    @Override
    protected final void finalize() throws Throwable {
        // Quits the worker looper when the object is collected, covering instances whose dispose
        // was never called.
        super.finalize();
        if (workHandler != null) {
            workHandler.getLooper().quit();
            workHandler = null;
        }
    }

    @Override
    public final boolean frontCameraIsUsing() {
        return engine != null ? engine.frontCameraIsUsing() : false;
    }

    @Override
    public final int getChannelMode() {
        // Falls back to 1, the value setChannelMode treats as audio mode.
        return engine != null ? engine.getRtcMode() : 1;
    }

    @Override
    public final int getRole() {
        return engine != null ? engine.getRole() : 0;
    }

    @Override
    public final SurfaceView getSurfaceRender(long uid) {
        return engine != null ? engine.getSurfaceRender(uid) : null;
    }

    @Override
    public final boolean hasMultipleCameras() {
        return engine != null ? engine.hasMultipleCameras() : false;
    }

    @Override
    public final boolean isLocalRecording() {
        return engine != null ? engine.isLocalRecording() : false;
    }

    @Override
    public final int joinChannel(String key, String sum, String host, long uid, int type, boolean multiUser, int role) {
        // Argument checks run before the state change, so a rejected call leaves the state idle:
        // -1 empty key, -2 empty channel name (host), -3 zero uid.
        if (TextUtils.isEmpty(key)) {
            return -1;
        }
        if (TextUtils.isEmpty(host)) {
            return -2;
        }
        if (uid == 0) {
            return -3;
        }
        // Atomic move from idle to joining; from joining, joined or leaving it returns -4, so only
        // one join is in flight at a time.
        if (!channelState.compareAndSet(1, 2)) {
            return -4;
        }
        Map params = new HashMap();
        params.put("uid", "" + uid);
        params.put("channelName", host);
        params.put("osType", "2");
        // secureType is 2 when no checksum is given (JoinChannelTask then generates one) and 1
        // when the caller supplies it.
        params.put("secureType", "" + (TextUtils.isEmpty(sum) ? 2 : 1));
        params.put("version", version().versionName + "." + version().versionCode);
        // Maps the local network type to the server's netType code, e.g. local type 1 is sent as
        // 5; an unmatched type sends no netType at all.
        switch (EngineUtils.getNetworkType(appContext)) {
            case 0:
                params.put("netType", "0");
                break;
            case 1:
                params.put("netType", "5");
                break;
            case 2:
                params.put("netType", "4");
                break;
            case 3:
                params.put("netType", "1");
                break;
            case 4:
                params.put("netType", "2");
                break;
            case 5:
                params.put("netType", "3");
                break;
        }
        if (multiUser) {
            params.put("mode", "2");
        } else {
            params.put("mode", "1");
        }
        // The log line masks the app key to its first and last three characters, e.g. abcdef12345
        // logs as abc***345.
        StringBuilder builder = new StringBuilder("{ ");
        builder.append("appkey:").append(key.substring(0, 3) + "***" + key.substring(key.length() - 3))
                .append(" ");
        for (Map.Entry<String, String> entry : (Set<Map.Entry<String, String>>) params.entrySet()) {
            builder.append(entry.getKey()).append(":").append(entry.getValue()).append(" ");
        }
        builder.append("}");
        OrcTrace.info("", builder.toString());
        // Set before the async join so mute calls and queries already distinguish the local user.
        localUserId = uid;
        // Returns 0 once the task is queued; the real outcome arrives later through
        // onJoinedChannel or onError.
        workHandler.post(new JoinChannelTask(this, key, uid, sum, params, type, multiUser, role));
        return 0;
    }

    @Override
    public final int leaveChannel() {
        int ret = -1;
        // Only a joined channel is actually left and returns 0; from any other state the call
        // returns -1, yet the state is still forced back to idle, which a pending JoinChannelTask
        // sees as no longer joining.
        if (channelState.compareAndSet(3, 4)) {
            if (engine != null) {
                engine.leaveChannel();
                ret = 0;
            }
        }
        channelState.set(1);
        return ret;
    }

    @Override
    public final int muteAudioStream(long uid, boolean mute) {
        if (engine == null) {
            return -1;
        }
        // Success is checked by reading the mute state back: 0 when it matches the request, -2
        // when not, -1 without an engine.
        if (uid == localUserId) {
            engine.muteLocalAudioStream(mute);
            return engine.localAudioStreamMuted() == mute ? 0 : -2;
        } else {
            engine.muteRemoteAudioStream(uid, mute);
            return engine.remoteAudioStreamMuted(uid) == mute ? 0 : -2;
        }
    }

    @Override
    public final int muteVideoStream(long uid, boolean mute) {
        // Same local/remote split as audio, but the engine's boolean return picks 0 or -2, and -1
        // without an engine.
        return engine != null ? uid == localUserId ?
                engine.muteLocalVideoStream(mute) ? 0 : -2
                :
                engine.muteRemoteVideoStream(uid, mute) ? 0 : -2 :
                -1;
    }

    @Override
    public final void onCallEstablished() {
        if (callback != null) {
            callback.onCallEstablished();
        }
    }

    @Override
    public final void onConnectionTypeChanged(int newConnectionType, int prevConnectionType) {
        if (callback != null) {
            callback.onConnectionTypeChanged(newConnectionType, prevConnectionType);
        }
    }

    @Override
    public final void onDeviceEvent(long uid, int state, String param) {
        if (callback != null) {
            callback.onDeviceEvent(uid, state, param);
        }
    }

    /**
     * Calls reportError directly instead of posting through mainHandler, so the callback runs on
     * whatever thread the engine raises this event on.
     */
    @Override
    public final void onDisconnectServer() {
        //异常断开
        reportError(3, 11001);

    }

    @Override
    public final void onFirstVideoFrameAvailable(long uid) {
        if (callback != null) {
            callback.onFirstVideoFrameAvailable(uid);
        }
    }

    /**
     * A non-200 status becomes error type 2 with the status as code; on success the callback gets
     * the channelId stored by JoinChannelTask.
     */
    @Override
    public final void onJoinedChannel(int status, String account, String sessionID) {
        if (status != 200) {
            reportError(2, status);
        } else {
            if (callback != null) {
                callback.onJoinedChannel(channelId, sessionID, account);
            }
        }
    }

    @Override
    public final void onLeaveChannel() {
        if (callback != null) {
            SessionStats stats = new SessionStats();
            // Traffic totals are filled only when the engine still exists and has statistics;
            // otherwise the callback receives an empty SessionStats.
            RtcStatistic statistic = engine != null ? engine.getStatistic() : null;
            if (statistic != null && statistic.trafficStat != null) {
                stats.trafficStatTX = statistic.trafficStat.TX;
                stats.trafficStatRX = statistic.trafficStat.RX;
            }
            callback.onLeftChannel(stats);
        }
    }

    @Override
    public final void onNetworkQuality(long uid, int quality) {
        if (callback != null) {
            callback.onNetworkQuality(uid, quality);
        }
    }

    @Override
    public final void onProtocolIncompatible(int status) {
        // Status 0 maps to code 11002 and any other status to 11003, both with error type 3.
        reportError(3, status == 0 ? 11002 : 11003);

    }

    @Override
    public final void onRecordEnd(String[] url, int code) {
        if (callback != null) {
            callback.onRecordEnd(url, code);
        }
    }

    @Override
    public final void onTakeSnapshotResult(long uid, boolean success, String info) {
        if (callback != null) {
            callback.onTakeSnapshotResult(uid, success, info);
        }
    }

    @Override
    public final void onUserJoined(long uid) {
        if (callback != null) {
            callback.onUserJoined(uid);
        }
    }

    @Override
    public final void onUserLeave(long uid, int reason) {
        if (callback != null) {
            callback.onUserLeft(uid, reason);
        }
    }

    @Override
    public final void onUserMuteAudio(long uid, boolean mute) {
        if (callback != null) {
            callback.onUserMuteAudio(uid, mute);
        }
    }

    @Override
    public final void onUserMuteVideo(long uid, boolean mute) {
        if (callback != null) {
            callback.onUserMuteVideo(uid, mute);
        }
    }

    @Override
    public final void onUserRecordStatusChange(long uid, boolean isRecord) {
        if (callback != null) {
            callback.onUserRecordStatusChange(uid, isRecord);
        }
    }

    @Override
    public final void onUserSwitchToAudio(long uid) {
        if (callback != null) {
            // Mode values match setChannelMode: 1 for audio here, 2 for video in
            // onUserSwitchToVideo.
            callback.onUserChangeMode(uid, 1);
        }
    }

    @Override
    public final void onUserSwitchToVideo(long uid) {
        if (callback != null) {
            callback.onUserChangeMode(uid, 2);
        }
    }

    @Override
    public final void onVideoFpsReported(long uid, int fps) {
        if (callback != null) {
            callback.onVideoFpsReported(uid, fps);
        }
    }

    @Override
    public final int setCapturePreview(SurfaceView sv) {
        if (engine != null) {
            engine.setCapturePreview(sv);
            return 0;
        } else {
            return -1;
        }
    }

    @Override
    public final int setChannelMode(int mode) {
        if (engine != null) {
            // Mode 1 switches to audio and 2 to video, giving -2 if the engine refuses; any other
            // mode returns -3, and no engine returns -1.
            switch (mode) {
                case 1:
                    return engine.switchToAudioMode() ? 0 : -2;
                case 2:
                    return engine.switchToVideoMode() ? 0 : -2;
            }
            return -3;
        } else {
            return -1;
        }
    }

    @Override
    public final boolean setRole(int role) {
        return engine != null ? engine.setRole(role) : false;
    }

    @Override
    public final int setSpeaker(boolean enable) {
        if (engine != null) {
            engine.setSpeaker(enable);
            // The result is checked through the audio route manager rather than the engine: 0 when
            // the speakerphone state matches, -2 otherwise.
            return speakerEnabled() == enable ? 0 : -2;
        } else {
            return -1;
        }
    }

    @Override
    public final boolean speakerEnabled() {
        // Reads the audio route without the engine, so it still answers after dispose.
        return AudioRouteManager.getInstance(appContext).isSpeakerphoneOn();
    }

    @Override
    public final boolean startLocalRecording() {
        return engine != null ? engine.startLocalRecording() : false;
    }

    @Override
    public final void stopLocalRecording() {
        if (engine != null) {
            engine.stopLocalRecording();
        }
    }

    @Override
    public final int switchCamera() {
        if (engine != null) {
            engine.switchCamera();
            return 0;
        } else {
            return -1;
        }
    }

    @Override
    public final int switchRender(long uid, long extra) {
        if (engine != null) {
            engine.switchRender(uid, extra);
            return 0;
        } else {
            return -1;
        }
    }

    @Override
    public final boolean takeSnapshot(long uid) {
        return engine != null ? engine.takeSnapshot(uid) : false;
    }

    @Override
    public final boolean videoStreamMuted(long uid) {
        // Same local/remote rule as audioStreamMuted, applied to the video stream.
        return engine != null ? uid == localUserId ? engine.localVideoStreamMuted() : engine.remoteVideoStreamMuted(uid) : false;
    }
}
