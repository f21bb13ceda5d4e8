/*
 * Declares the notification subscriptions used by the call code. Each method takes an observer and
 * a flag. Callbacks in this package pass true to start listening and false to stop, as
 * CalleeAckObserver does once it has handled the ack for its chat.
 */
package com.netease.nimlib.avchat;

import com.netease.nimlib.annotation.NimService;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.avchat.model.AVChatCalleeAckEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatCommonEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatControlEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatOnlineAckEvent;

import java.util.Map;

@NimService
public
interface AVChatService {
    /**
     * Delivers account-to-uid maps; UidMappingObserver consumes them to drain the manager's
     * pending uids.
     */
    void observeUserAccountUidMappingNotification(Observer<Map<String, Long>> observer, boolean register);

    void observeControlNotification(Observer<AVChatControlEvent> observer, boolean register);

    void observeCalleeAckNotification(Observer<AVChatCalleeAckEvent> observer, boolean register);

    void observeOnlineAckNotification(Observer<AVChatOnlineAckEvent> observer, boolean register);

    void observeHangUpNotification(Observer<AVChatCommonEvent> observer, boolean register);
}
