/*
 * Translates callbacks from the audio RTC engine into channel-state observer calls tagged with the
 * audio tunnel type. When the call is established, it applies the mute and speaker settings stored
 * on the session before the engine was ready. It shares rtcEngine, the pending mute and speaker
 * bytes, and rtcEstablished with RtsSession. Several engine callbacks are empty or only logged.
 */
package com.netease.nimlib.rts;

import com.netease.nimlib.log.NimLog;
import com.netease.nimlib.sdk.rts.RTSChannelStateObserver;
import com.netease.nimlib.sdk.rts.constant.RTSTunType;
import com.netease.nrtc.engine.rawapi.IRtcEventHandler;

final class RtcEventHandler implements IRtcEventHandler {

    final RtsSession session;

    RtcEventHandler(RtsSession session) {
        this.session = session;
    }

    @Override
    public final void onCallEstablished() {
        NimLog.info("Session", "rtc onCallEstablished");
        // Observers hear about establishment before the pending settings are pushed to the engine.
        for (RTSChannelStateObserver observer : session.channelStateObservers)
            observer.onChannelEstablished(RTSTunType.AUDIO);
        // mute if necessary
        if (session.muteState != -1) {
            // A stored 1 mutes and any other stored value except -1 unmutes. Resetting to -1 stops
            // a later establishment from reapplying it.
            session.rtcEngine.muteLocalAudioStream(session.muteState == 1);
            session.muteState = -1;
        }
        // enable speaker if necessary
        if (session.speakerState != -1) {
            // Same encoding as mute: 1 turns the speaker on, any other pending value turns it off.
            session.rtcEngine.setSpeaker(session.speakerState == 1);
            session.speakerState = -1;
        }
        // Set only after the pending settings have been applied; closeAllChannel resets it.
        session.rtcEstablished = true;
    }

    @Override
    public final void onJoinedChannel(int error, String record, String peerId) {
        NimLog.info("Session", "rtc onConnectedServer, code=" + error);
        for (RTSChannelStateObserver observer : session.channelStateObservers) {
            // The join error code goes straight through as the audio connect result, followed by
            // the record info, for each observer.
            observer.onConnectResult(RTSTunType.AUDIO, error);
            observer.onRecordInfo(RTSTunType.AUDIO, record);
        }
    }

    @Override
    public final void onLeaveChannel() {
        NimLog.error("Session", "rtc onDisconnectServer");
        for (RTSChannelStateObserver observer : session.channelStateObservers)
            observer.onDisconnectServer(RTSTunType.AUDIO);
    }

    @Override
    public final void onUserJoined(long user) {
        NimLog.info("Session", "rtc onUserJoin, id=" + user);
    }

    @Override
    public final void onUserLeave(long user, int error) {
        // The account comes from the session's uid map and is null when the id is not a known
        // participant.
        NimLog.info("Session", "rtc onUserLeave, account=" + session.idToAccount.get(user) + ", event=" + error);
    }

    @Override
    public final void onProtocolIncompatible(int result) {
        NimLog.error("Session", "rtc onProtocolIncompatible " + result);
        // A result of 0 is reported as error 50, any other result as 51.
        if (result == 0) {
            for (RTSChannelStateObserver observer : session.channelStateObservers)
                observer.onError(RTSTunType.AUDIO, 50);
        } else {
            for (RTSChannelStateObserver observer : session.channelStateObservers)
                observer.onError(RTSTunType.AUDIO, 51);
        }
    }

    @Override
    public final void onDisconnectServer() {
    }

    @Override
    public final void onNetworkQuality(long user, int quality) {
        NimLog.info("Session", "rtc onNetworkStatusChange " + quality);
        for (RTSChannelStateObserver observer : session.channelStateObservers)
            observer.onNetworkStatusChange(RTSTunType.AUDIO, quality);
    }

    @Override
    public final void onTakeSnapshotResult(long user, boolean success, String path) {
    }

    @Override
    public final void onConnectionTypeChanged(int type, int userType) {
    }

    @Override
    public final void onDeviceEvent(long type, int reason, String peerId) {
        // Only the reasons handled below reach observers; every other reason is just logged.
        NimLog.info("Session", "rtc onDeviceEvent－>" + reason);

        // playout / recording device errors are reported as a fatal audio device error
        switch (reason) {
            case 3002:
            case 3003:
                // Both reasons map to error code 1 on the audio tunnel.
                for (RTSChannelStateObserver observer : session.channelStateObservers)
                    observer.onError(RTSTunType.AUDIO, 1);
                break;
        }
    }

    @Override
    public final void onRecordEnd(String[] movs, int errorCode) {
    }

    @Override
    public final void onUserRecordStatusChange(long uid, boolean start) {
    }

    @Override
    public final void onUserMuteAudio(long uid, boolean mute) {
    }

    @Override
    public final void onUserMuteVideo(long uid, boolean mute) {
    }

    @Override
    public final void onUserSwitchToVideo(long uid) {
    }

    @Override
    public final void onUserSwitchToAudio(long uid) {
    }

    @Override
    public final void onFirstVideoFrameAvailable(long uid) {

    }

    @Override
    public final void onVideoFpsReported(long uid, int fps) {

    }
}
