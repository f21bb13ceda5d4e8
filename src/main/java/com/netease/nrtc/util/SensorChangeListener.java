/*
 * Accelerometer callback for AccelerometerListener: turns each reading into a tilt code and
 * debounces changes with message 1234, the owner's MSG_TILT_STATE_CHANGED.
 */
package com.netease.nrtc.util;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.os.Message;

final class SensorChangeListener implements SensorEventListener {

    private AccelerometerListener owner;

    SensorChangeListener(AccelerometerListener accelerometerlistener) {
        owner = accelerometerlistener;
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int i) {
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        AccelerometerListener accel = owner;
        double ay = event.values[0];
        double ax = event.values[1];
        double az = event.values[2];
        // A zero on any axis skips the reading.
        if (ay == 0D || ax == 0D || az == 0D) {
            return;
        }
        // 1: tilted more than 50 degrees, 2: other orientation
        int tilt = 2;
        // Angle between the reading and the third axis: for 1, 1, 1 it is atan2(1.414, 1) ≈ 54.7°,
        // giving tilt 1; for 1, 1, 9.8 it is about 8.2°, giving 2.
        double theta = Math.atan2(Math.hypot(ay, ax), az);
        double tiltAngle = theta * 180D / 3.1415926535897931D;
        if (tiltAngle > 50D) {
            tilt = 1;
        }
        synchronized (accel) {
            // A matching pending code means its message is already queued, so nothing changes; a
            // new code replaces the queued message, or cancels it when tiltState already matches.
            // Tilt 1 waits 100 ms, tilt 2 waits 500 ms.
            if (accel.pendingTilt != tilt) {
                Handler handler = accel.handler;
                handler.removeMessages(1234);
                if (accel.tiltState != tilt) {
                    accel.pendingTilt = tilt;
                    Message msg = accel.handler.obtainMessage(1234);
                    int wait = tilt != 1 ? 500 : 100;
                    accel.handler.sendMessageDelayed(msg, wait);
                } else {
                    accel.pendingTilt = 0;
                }
            }
        }
    }
}
