// Stand-in for an RTC engine class whose source is not in the tree, written from the in-tree pieces' calls.
package com.netease.nrtc.engine.rawapi;

public interface IRtcEventHandler {
    void onJoinedChannel(int code, String record, String peerId);

    void onLeaveChannel();

    void onUserJoined(long uid);

    void onUserLeave(long uid, int event);

    void onProtocolIncompatible(int result);

    void onDisconnectServer();

    void onNetworkQuality(long uid, int quality);

    void onCallEstablished();

    void onTakeSnapshotResult(long uid, boolean success, String file);

    void onConnectionTypeChanged(int type, int userType);

    void onDeviceEvent(long type, int reason, String peerId);

    void onRecordEnd(String[] files, int event);

    void onUserRecordStatusChange(long uid, boolean start);

    void onUserMuteAudio(long uid, boolean mute);

    void onUserMuteVideo(long uid, boolean mute);

    void onUserSwitchToVideo(long uid);

    void onUserSwitchToAudio(long uid);

    void onFirstVideoFrameAvailable(long uid);

    void onVideoFpsReported(long uid, int fps);
}
