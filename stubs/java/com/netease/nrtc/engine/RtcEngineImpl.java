// Stand-in for the RTC media engine, which ends in native code that cannot load here: it joins no channel.
package com.netease.nrtc.engine;

import android.content.Context;
import android.util.Log;
import android.view.SurfaceView;

import com.netease.nrtc.engine.rawapi.IRtcEngine;
import com.netease.nrtc.engine.rawapi.IRtcEventHandler;
import com.netease.nrtc.engine.rawapi.RtcConfig;
import com.netease.nrtc.engine.rawapi.RtcExperimentalConfig;
import com.netease.nrtc.engine.rawapi.RtcStatistic;

public class RtcEngineImpl extends IRtcEngine {
    private boolean audioMuted;
    private boolean speaker;

    /**
     * The context, handler and log directory are all dropped, so nothing ever reaches the
     * IRtcEventHandler; a working engine reports channel events through that handler.
     */
    public RtcEngineImpl(Context context, IRtcEventHandler handler, String logDir) {
    }

    /** No media engine here: the join is refused. */
    @Override
    public boolean joinChannel(RtcConfig config) {
        Log.w("RtcEngine", "no media engine in this build, channel " + config.channel + " not joined");
        return false;
    }

    @Override
    public void dispose() {
    }

    @Override
    public void setExperimentalConfig(RtcExperimentalConfig config) {
    }

    @Override
    public void leaveChannel() {
    }

    @Override
    public int getRole() {
        return 0;
    }

    @Override
    public boolean setRole(int role) {
        return false;
    }

    @Override
    public void muteLocalAudioStream(boolean muted) {
        // Only a flag is stored here, and localAudioStreamMuted reads it back; no stream is
        // captured, so nothing is muted, unlike the real engine, which mutes its live local audio.
        audioMuted = muted;
    }

    @Override
    public boolean localAudioStreamMuted() {
        return audioMuted;
    }

    @Override
    public boolean muteLocalVideoStream(boolean muted) {
        return false;
    }

    @Override
    public boolean localVideoStreamMuted() {
        return false;
    }

    @Override
    public int getRtcMode() {
        return 1;
    }

    @Override
    public SurfaceView getSurfaceRender(long numberId) {
        return null;
    }

    @Override
    public void setCapturePreview(SurfaceView localCanvas) {
    }

    @Override
    public void switchRender(long targetNumberId, long enumStreamType) {
    }

    @Override
    public void muteRemoteAudioStream(long numberId, boolean muted) {
    }

    @Override
    public boolean remoteAudioStreamMuted(long numberId) {
        return false;
    }

    @Override
    public boolean muteRemoteVideoStream(long numberId, boolean muted) {
        return false;
    }

    @Override
    public boolean remoteVideoStreamMuted(long numberId) {
        return false;
    }

    @Override
    public RtcStatistic getStatistic() {
        return null;
    }

    @Override
    public void switchCamera() {
    }

    @Override
    public boolean frontCameraIsUsing() {
        return false;
    }

    @Override
    public boolean hasMultipleCameras() {
        return false;
    }

    @Override
    public void setSpeaker(boolean enableSpeaker) {
        speaker = enableSpeaker;
    }

    @Override
    public boolean speakerEnabled() {
        return speaker;
    }

    @Override
    public boolean startLocalRecording() {
        return false;
    }

    @Override
    public void stopLocalRecording() {
    }

    @Override
    public boolean isLocalRecording() {
        return false;
    }

    @Override
    public boolean takeSnapshot(long numberId) {
        return false;
    }

    @Override
    public boolean switchToAudioMode() {
        return false;
    }

    @Override
    public boolean switchToVideoMode() {
        return false;
    }

    @Override
    public void setLocalExtraConfigPath(String path) {
    }
}
