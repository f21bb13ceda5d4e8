/*
 * Abstract entry point to the real-time communication engine. Static create builds an
 * NRtcEngineImpl, so that engine serves every abstract instance method declared here.
 * checkPermission and version need no instance and forward straight to static calls on IRtcEngine.
 * Callers keep the returned NRtc and reach channels, streams, camera, speaker, rendering and local
 * recording only through it.
 */
package com.netease.nrtc.sdk;

import android.content.Context;
import android.view.SurfaceView;

import com.netease.nrtc.NRtcEngineImpl;

import java.util.List;

/**
 * Interface for NRTC.
 */
public abstract class NRtc {

    /**
     * Returns whatever list IRtcEngine.checkPermission produces for the given context, untyped; no
     * instance or engine state is involved.
     */
    public static List checkPermission(Context context) {
        return com.netease.nrtc.engine.rawapi.IRtcEngine.checkPermission(context);
    }

    public static NRtcVersion version() {
        // Builds a new NRtcVersion on each call and copies eight values from IRtcEngine into it,
        // so callers may change the result without affecting later calls.
        NRtcVersion v = new NRtcVersion();
        v.versionCode = com.netease.nrtc.engine.rawapi.IRtcEngine.versionCode();
        v.versionName = com.netease.nrtc.engine.rawapi.IRtcEngine.versionName();
        v.buildRevision = com.netease.nrtc.engine.rawapi.IRtcEngine.buildRevision();
        v.buildDate = com.netease.nrtc.engine.rawapi.IRtcEngine.buildDate();
        v.buildType = com.netease.nrtc.engine.rawapi.IRtcEngine.buildType();
        v.buildHost = com.netease.nrtc.engine.rawapi.IRtcEngine.buildHost();
        v.serverEnv = com.netease.nrtc.engine.rawapi.IRtcEngine.serverEnv();
        v.buildBranch = com.netease.nrtc.engine.rawapi.IRtcEngine.buildBranch();
        return v;
    }

    public static NRtc create(Context context, NRtcCallback callback, NRtcOptional optional) {
        // No instance is cached: each call constructs a separate engine from the given context,
        // callback and optional settings.
        return new NRtcEngineImpl(context, callback, optional);
    }

    public abstract void dispose();

    public abstract int setCapturePreview(SurfaceView target);

    public abstract SurfaceView getSurfaceRender(long uid);

    public abstract int joinChannel(String token, String channelName, String extra, long uid,
            int role, boolean testMode, int videoProfile);

    public abstract int leaveChannel();

    public abstract int getChannelMode();

    public abstract boolean startLocalRecording();

    public abstract void stopLocalRecording();

    public abstract boolean isLocalRecording();

    public abstract boolean setRole(int role);

    public abstract int getRole();

    public abstract int setChannelMode(int mode);

    public abstract int muteAudioStream(long uid, boolean mute);

    public abstract int muteVideoStream(long uid, boolean mute);

    public abstract boolean audioStreamMuted(long uid);

    public abstract boolean videoStreamMuted(long uid);

    public abstract boolean hasMultipleCameras();

    public abstract boolean frontCameraIsUsing();

    public abstract boolean speakerEnabled();

    public abstract int switchCamera();

    public abstract boolean takeSnapshot(long uid);

    public abstract int setSpeaker(boolean enable);

    public abstract int switchRender(long uid1, long uid2);
}
