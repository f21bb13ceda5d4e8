/*
 * Tracks device tilt from the accelerometer. SensorChangeListener classifies each reading and
 * schedules a delayed message on the handler, so short wobbles are dropped. tiltState, pendingTilt
 * and handler are package-visible for it and are read and written under this object's monitor.
 * enable(true) resets both tilt fields and registers; enable(false) unregisters and discards any
 * queued message.
 */
package com.netease.nrtc.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.util.Log;

/**
 * 加速度传感器监听器
 */
public final class AccelerometerListener {
    private static final int MSG_TILT_STATE_CHANGED = 1234;
    private SensorManager sensorManager;
    private Sensor accelerometer;
    int tiltState;
    /**
     * Tilt code awaiting delivery of a queued message; 0 means none is queued.
     */
    int pendingTilt;
    OrientationCallback callback;
    Handler handler;
    private SensorEventListener sensorListener;

    public interface OrientationCallback {
        void onOrientationChanged(int orientation);
    }

    public AccelerometerListener(Context context) {
        sensorListener = new SensorChangeListener(this);
        handler = new OrientationHandler(this);
        sensorManager = (SensorManager) context.getSystemService("sensor");
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    public final void enable(boolean enable) {
        Log.d("AccelerometerListener", "enable(" + enable + ')');
        synchronized (this) {
            if (enable) {
                tiltState = 0;
                pendingTilt = 0;
                sensorManager.registerListener(sensorListener, accelerometer, 3);
            } else {
                sensorManager.unregisterListener(sensorListener);
                handler.removeMessages(MSG_TILT_STATE_CHANGED);
            }
            return;
        }
    }

}
