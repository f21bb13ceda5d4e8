/*
 * Service contract for registering or removing an observer of timestamped RTS events.
 */
package com.netease.nimlib.rts;

import com.netease.nimlib.annotation.ServiceInterface;
import com.netease.nimlib.sdk.Observer;

@ServiceInterface
public interface RTSEventObservable {
   void observeEvent(Observer<RTSEventWrapper> observer, boolean register);
}
