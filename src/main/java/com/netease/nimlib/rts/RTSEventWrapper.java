/*
 * Serializable pairing of an RTSCommonEvent with a long timestamp, the type observed through
 * RTSEventObservable.
 */
package com.netease.nimlib.rts;

import com.netease.nimlib.sdk.rts.model.RTSCommonEvent;

import java.io.Serializable;

public final class RTSEventWrapper implements Serializable {
   long timestamp;
   RTSCommonEvent event;

   public RTSEventWrapper(long timestamp, RTSCommonEvent event) {
      this.timestamp = timestamp;
      this.event = event;
   }
}
