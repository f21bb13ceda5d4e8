/*
 * Declares the signaling requests the manager sends through NIMClient.getService: createTun opens
 * tunnels for an outgoing session and returns an abortable future, accept and reject take the
 * session info, and hangUp and sendControlCommand address a session by its numeric uid.
 */
package com.netease.nimlib.rts;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.rts.constant.RTSTunType;
import com.netease.nimlib.sdk.rts.model.RTSNotifyOption;

import java.util.List;

public interface RTSService {
   AbortableFuture<RTSSessionInfo> createTun(List<RTSTunType> tunTypes, String account, RTSNotifyOption notifyOption);

   InvocationFuture<Void> accept(RTSSessionInfo sessionInfo);

   InvocationFuture<Void> hangUp(long uid);

   InvocationFuture<Void> sendControlCommand(long uid, byte type, String command);

   InvocationFuture<Void> reject(RTSSessionInfo sessionInfo);

   InvocationFuture<AccountListHolder> sendKeepCallingNotifyToIOS(RTSSessionInfo sessionInfo);
}
