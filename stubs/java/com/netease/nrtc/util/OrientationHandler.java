// Stand-in for an RTC engine class whose source is not in the tree, written from the in-tree pieces' calls.
package com.netease.nrtc.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** Delivers the tilt that SensorChangeListener left pending (message 1234) to the listener's callback. */
final class OrientationHandler extends Handler {
    private final AccelerometerListener listener;

    OrientationHandler(AccelerometerListener listener) {
        super(Looper.getMainLooper());
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != 1234) {
            return;
        }
        int tilt;
        synchronized (listener) {
            listener.tiltState = listener.pendingTilt;
            listener.pendingTilt = 0;
            tilt = listener.tiltState;
        }
        if (listener.callback != null) {
            listener.callback.onOrientationChanged(tilt);
        }
    }
}
