// Stand-in for the IM cloud SDK real-time session API, written from the in-tree RTS pieces' calls.
package com.netease.nimlib.sdk.rts;

import com.netease.nimlib.sdk.Observer;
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

import java.util.List;

/** NIMClient.getService(RTSManager.class) hands out the in-tree RTSManagerImpl. */
public abstract class RTSManager {
    public abstract String start(String account, List<RTSTunType> tunTypes, RTSOptions options, RTSNotifyOption notifyOption, RTSCallback<RTSData> callback);

    public abstract boolean accept(String sessionId, RTSOptions options, RTSCallback<Boolean> callback);

    public abstract boolean close(String sessionId, RTSCallback<Void> callback);

    public abstract boolean sendData(RTSTunData data);

    public abstract boolean sendControlCommand(String sessionId, String command, RTSCallback<Void> callback);

    public abstract void setMute(String sessionId, boolean mute);

    public abstract void setSpeaker(String sessionId, boolean speaker);

    public abstract void observeIncomingSession(Observer<RTSData> observer, boolean register);

    public abstract boolean observeCalleeAckNotification(String sessionId, Observer<RTSCalleeAckEvent> observer, boolean register);

    public abstract boolean observeChannelState(String sessionId, RTSChannelStateObserver observer, boolean register);

    public abstract boolean observeControlNotification(String sessionId, Observer<RTSControlEvent> observer, boolean register);

    public abstract boolean observeHangUpNotification(String sessionId, Observer<RTSCommonEvent> observer, boolean register);

    public abstract boolean observeOnlineAckNotification(String sessionId, Observer<RTSOnlineAckEvent> observer, boolean register);

    public abstract void observeReceiveData(String sessionId, Observer<RTSTunData> observer, boolean register);

    public abstract boolean observeTimeoutNotification(String sessionId, Observer<RTSTimeOutEvent> observer, boolean register);
}
