/*
 * Forwards the media engine's callbacks to every AVChatStateObserver in manager.stateObservers.
 * Events that name a user by numeric uid are first turned into an account with
 * AVChatManager2.access$3000. When that gives an empty account the event is dropped, except in
 * onUserJoined, which queues the uid in pendingUids and schedules uidMappingQueryTask. That task,
 * together with UidMappingObserver, resolves the queued uids later. Mute, record-status and
 * audio/video switch callbacks are accepted and do nothing.
 */
package com.netease.nimlib.avchat;

import android.text.TextUtils;

import com.netease.nimlib.log.NimLog;
import com.netease.nimlib.sdk.avchat.AVChatStateObserver;
import com.netease.nrtc.engine.rawapi.IRtcEventHandler;

final
class RtcEventHandler implements IRtcEventHandler {
    final AVChatManager2 manager;

    RtcEventHandler(final AVChatManager2 manager) {
        super();
        this.manager = manager;
    }

    @Override
    public final void onCallEstablished() {
        NimLog.info("AVChatManager", "onCallEstablished");
        // access$6300 runs before any observer hears onCallEstablished.
        AVChatManager2.access$6300(this.manager);
        for (final AVChatStateObserver avChatStateObserver : this.manager.stateObservers) {
            avChatStateObserver.onCallEstablished();
        }
    }

    @Override
    public final void onConnectionTypeChanged(final int i, final int i2) {
        // The two ints are forwarded unchanged, with no uid translation.
        NimLog.info("AVChatManager", "onConnectionTypeChanged->" + i + "#" + i2);
        for (final AVChatStateObserver avChatStateObserver : this.manager.stateObservers) {
            avChatStateObserver.onConnectionTypeChanged(i, i2);
        }
    }

    @Override
    public final void onDeviceEvent(final long n, final int i, final String str) {
        NimLog.info("AVChatManager", "onDeviceEvent->" + n + "#" + i + "#" + str);
        final String account = AVChatManager2.access$3000(this.manager, n);
        // TextUtils.isEmpty covers both null and "", and either one drops the event without a log
        // line.
        if (!TextUtils.isEmpty(account)) {
            for (final AVChatStateObserver avChatStateObserver : this.manager.stateObservers) {
                avChatStateObserver.onDeviceEvent(account, i, str);
            }
        }
    }

    @Override
    public final void onDisconnectServer() {
        // Server disconnect, channel leave and protocol mismatch are only forwarded; this handler
        // does no session cleanup for them.
        NimLog.warn("AVChatManager", "onDisconnectServer");
        for (final AVChatStateObserver avChatStateObserver : this.manager.stateObservers) {
            avChatStateObserver.onDisconnectServer();
        }
    }

    @Override
    public final void onFirstVideoFrameAvailable(final long n) {
        NimLog.info("AVChatManager", "onFirstVideoFrameAvailable->" + n);
        final String account = AVChatManager2.access$3000(this.manager, n);
        // Only this path and the snapshot path log a warning when the account is empty.
        if (TextUtils.isEmpty(account)) {
            NimLog.warn("AVChatManager", "onFirstVideoFrameAvailable # account is null");
            return;
        }
        for (final AVChatStateObserver avChatStateObserver : this.manager.stateObservers) {
            avChatStateObserver.onFirstVideoFrameAvailable(account);
        }
    }

    @Override
    public final void onJoinedChannel(final int i, final String str, final String s) {
        NimLog.info("AVChatManager", "onJoinedChannel, res=" + i);
        // Any result other than 200 triggers closeSession, but observers still get onJoinedChannel
        // with that code; for example, a result of 404 gives closeSession and then
        // onJoinedChannel(404, ...).
        if (i != 200) {
            this.manager.closeSession();
        }
        for (final AVChatStateObserver avChatStateObserver : this.manager.stateObservers) {
            avChatStateObserver.onJoinedChannel(i, str, s);
        }
    }

    @Override
    public final void onLeaveChannel() {
        NimLog.warn("AVChatManager", "onLeaveChannel");
        for (final AVChatStateObserver avChatStateObserver : this.manager.stateObservers) {
            avChatStateObserver.onLeaveChannel();
        }
    }

    @Override
    public final void onNetworkQuality(final long n, final int i) {
        NimLog.info("AVChatManager", "onNetworkQuality->" + n + "#" + i);
        String account = AVChatManager2.access$3000(this.manager, n);
        if (!TextUtils.isEmpty(account)) {
            for (final AVChatStateObserver observer : this.manager.stateObservers) {
                observer.onNetworkQuality(account, i);
            }
        }
    }

    @Override
    public final void onProtocolIncompatible(final int i) {
        NimLog.warn("AVChatManager", "onProtocolIncompatible " + i);
        for (final AVChatStateObserver avChatStateObserver : this.manager.stateObservers) {
            avChatStateObserver.onProtocolIncompatible(i);
        }
    }

    @Override
    public final void onRecordEnd(final String[] array, final int i) {
        // Logging array.length requires a non-null array.
        NimLog.info("AVChatManager", "onRecordEnd->" + array.length + "#" + i);
        for (final AVChatStateObserver avChatStateObserver : this.manager.stateObservers) {
            avChatStateObserver.onLocalRecordEnd(array, i);
        }
    }

    @Override
    public final void onTakeSnapshotResult(final long n, final boolean b, final String s) {
        NimLog.info("AVChatManager", "onTakeSnapshotResult->" + n + "#" + b);
        String account = AVChatManager2.access$3000(this.manager, n);
        if (TextUtils.isEmpty(account)) {
            NimLog.warn("AVChatManager", "onTakeSnapshotResult # account is null");
            return;
        }
        for (final AVChatStateObserver avChatStateObserver : this.manager.stateObservers) {
            avChatStateObserver.onTakeSnapshotResult(account, b, s);
        }
    }

    @Override
    public final void onUserJoined(final long n) {
        NimLog.info("AVChatManager", "onUserJoin, id=" + n);
        final String account = AVChatManager2.access$3000(this.manager, n);
        if (TextUtils.isEmpty(account)) {
            // account unknown yet: queue the uid and query its mapping shortly
            this.manager.pendingUids.add(n);
            // Removing before posting restarts the 500 ms delay on each unknown join, so a burst
            // collapses into one query. Joins at 0, 100 and 200 ms lead to a single run at 700 ms.
            this.manager.handler.removeCallbacks(this.manager.uidMappingQueryTask);
            this.manager.handler.postDelayed(this.manager.uidMappingQueryTask, 500L);
            // On this path the join is not passed to observers.
            return;
        }
        for (final AVChatStateObserver avChatStateObserver : this.manager.stateObservers) {
            avChatStateObserver.onUserJoined(account);
        }
    }

    @Override
    public final void onUserLeave(final long n, final int i) {
        NimLog.info("AVChatManager", "onUserLeave, account=" + n + ", event=" + i);
        String account = AVChatManager2.access$3000(this.manager, n);
        if (!TextUtils.isEmpty(account)) {
            for (final AVChatStateObserver avChatStateObserver : this.manager.stateObservers) {
                avChatStateObserver.onUserLeave(account, i);
            }
        }
    }

    @Override
    public final void onUserMuteAudio(final long n, final boolean b) {
    }

    @Override
    public final void onUserMuteVideo(final long n, final boolean b) {
    }

    @Override
    public final void onUserRecordStatusChange(final long n, final boolean b) {
    }

    @Override
    public final void onUserSwitchToAudio(final long n) {
    }

    @Override
    public final void onUserSwitchToVideo(final long n) {
    }

    @Override
    public final void onVideoFpsReported(final long n, final int i) {
        // Frame-rate reports are forwarded without a log line, unlike the other uid-based events.
        String account = AVChatManager2.access$3000(this.manager, n);
        if (!TextUtils.isEmpty(account)) {
            for (final AVChatStateObserver avChatStateObserver : this.manager.stateObservers) {
                avChatStateObserver.onVideoFpsReported(account, i);
            }
        }
    }
}
