/*
 * Turns a stream of three-axis acceleration readings into an orientation index from 0 to 3 and
 * reports changes through the abstract onOrientationChanged. The constructor looks up the default
 * sensor and creates a RotationDetector as the listener only if one exists. Readings are low-pass
 * filtered, converted to pitch and rotation angles, and checked against tilt, swing and
 * acceleration filters before a candidate orientation may become current. Detector state is
 * guarded by the shared lock, and the callback runs after that lock is released.
 */
package com.netease.nrtc.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;

public abstract class OrientationSensor
{
    final class RotationDetector extends SensorListenerBase
        implements SensorEventListener
    {
        /**
         * Degrees by which a neighbouring sector is narrowed; with 22, moving from orientation 0
         * into 1 needs a rotation of at least 67 instead of 45.
         */
        private static final int ADJACENT_DROP_MARGIN = 22;
        /**
         * Timestamp in nanoseconds of the previous event; Long.MIN_VALUE after an outside reset,
         * so the next event re-seeds the filter.
         */
        private long startTime;
        /**
         * Filtered readings carried from the previous event into the next blend.
         */
        private float filteredX;
        private float filteredY;
        private float filteredZ;
        /**
         * Long.MIN_VALUE means no such event yet; adding a few hundred milliseconds to it stays
         * far below real timestamps, so the acceptance checks pass.
         */
        private long lastSwingTime;
        private long lastAccelTime;
        private long lastLargeTiltTime;
        /**
         * Accepted orientation 0 to 3, or -1 for none.
         */
        private int orientation;
        /**
         * Candidate orientation and the timestamp it was first seen; -1 and Long.MIN_VALUE when
         * there is none.
         */
        private int pendingOrientation;
        private long pendingSince;
        /**
         * Latched by pitch hysteresis, so it holds steady while pitch stays between -40 and -15.
         */
        private boolean faceDown;
        /**
         * Allowed pitch range in degrees per orientation, minimum then maximum.
         */
        private final int[][] orientationRanges = {
            {
                -25, 70
            }, {
                -25, 65
            }, {
                -25, 60
            }, {
                -25, 65
            }
        };
        /**
         * Ring buffers of 200 pitch and time samples; the slot after the newest sample holds
         * Long.MIN_VALUE in timeHistory as an end marker.
         */
        private float pitchHistory[];
        private long timeHistory[];
        private int writeIndex;

        public RotationDetector()
        {
            this.pitchHistory = new float[200];
            this.timeHistory = new long[200];
            int[] thresholds = {
                -25, 70, -25, 65, -25, 60, -25, 65
            };
            // A pair is copied only if -90 <= min <= max <= 90; otherwise the preset range stays.
            for(int i = 0; i < 4; i++)
            {
                int min = thresholds[2 * i];
                int max = thresholds[2 * i + 1];
                if(min >= -90 && min <= max && max <= 90)
                {
                    orientationRanges[i][0] = min;
                    orientationRanges[i][1] = max;
                }
            }

        }

        @Override
        public final void onAccuracyChanged(Sensor sensor, int accuracy)
        {
        }

        /**
         * Steps back one slot with wrap-around (0 gives 199) and returns -1 when that slot is the
         * end marker.
         */
        private int previousIndex(int index)
        {
            int n = index == 0 ? 200 : index;
            int prev = n - 1;
            return timeHistory[prev] == Long.MIN_VALUE ? -1 : prev;
        }

        private void clearCandidate()
        {
            pendingOrientation = -1;
            pendingSince = Long.MIN_VALUE;
        }

        @Override
        public final void onSensorChanged(SensorEvent event)
        {
            int beforeOrientation;
            int afterOrientation;

            synchronized(lock)
            {

                float rawX = event.values[0];
                float rawY = event.values[1];
                float rawZ = event.values[2];
                long timestampNs = event.timestamp;
                long prevTimestampNs = startTime;

                boolean needsReset;
                // Milliseconds since the previous event; not used when the event forces a reset.
                float timeDelta = (timestampNs - prevTimestampNs) * 1e-06F;
                // Resets when time runs backwards, more than one second has passed, or all three
                // readings are zero.
                if(((timestampNs < prevTimestampNs) || (timestampNs > prevTimestampNs + 1000000000L) || ((rawX == 0.0F) && (rawY == 0.0F) && (rawZ == 0.0F)) ? true : false))
                {
                    needsReset = true;
                    reset();
                } else
                {
                    needsReset = false;
                    // Low-pass weight with a 200 ms time constant: a 20 ms gap gives 20/220, about
                    // 0.09, so the filter moves about 9% toward the new reading.
                    float weight = timeDelta / (200.0F + timeDelta);
                    rawX = weight * (rawX - filteredX) + filteredX;
                    rawY = weight * (rawY - filteredY) + filteredY;
                    rawZ = weight * (rawZ - filteredZ) + filteredZ;
                }
                // After a reset the raw reading becomes the filter state unchanged.
                startTime = timestampNs;
                filteredX = rawX;
                filteredY = rawY;
                filteredZ = rawZ;
                // A reset event skips all analysis; reset has cleared the candidate, so
                // orientation stays -1.
                if(!needsReset)
                {
                    float accelMagnitude = (float)Math.sqrt(rawX * rawX + rawY * rawY + rawZ * rawZ);

                    // Too little acceleration to judge direction, so no candidate is kept.
                    if(accelMagnitude < 1.0F)
                    {
                        clearCandidate();
                    } else
                    {
                        boolean hasExtreme = false;
                        // Outside standard gravity 9.80665 plus or minus 4 counts as an
                        // acceleration spike, which blocks acceptance for 500 ms.
                        if((accelMagnitude < 5.80665F) || (accelMagnitude > 13.80665F))
                        {
                            hasExtreme = true;
                        }
                        if(hasExtreme)
                        {
                            lastAccelTime = timestampNs;
                        }
                        // Pitch in degrees from asin(z/|a|), within -90 to 90; 57.29578 converts
                        // radians to degrees.
                        int pitch = (int)Math.round(Math.asin(rawZ / accelMagnitude) * 57.295780181884766D);
                        pitchHistory[writeIndex] = pitch;
                        timeHistory[writeIndex] = timestampNs;
                        writeIndex = (writeIndex + 1) % 200;
                        // Moves the end marker forward, so walks back stop before reaching
                        // overwritten or stale slots.
                        timeHistory[writeIndex] = Long.MIN_VALUE;

                        // Walks back from the newest sample while pitch stays at or above 80; if
                        // such an unbroken run reaches a sample at least one second old, a large
                        // tilt is recorded.
                        int checkIdx = writeIndex;
                        boolean tiltTrigger = false;
                        while(true)
                        {
                            int prevIdx = previousIndex(checkIdx);
                            if(prevIdx < 0 || pitchHistory[prevIdx] < 80.0F)
                                break;
                            if(timeHistory[prevIdx] + 1000000000L <= timestampNs)
                            {
                                tiltTrigger = true;
                                break;
                            }
                            checkIdx = prevIdx;
                        }
                        if(tiltTrigger)
                        {
                            lastLargeTiltTime = timestampNs;
                        }

                        // Check for a swing (pitch rising by 20 degrees within 300 ms)
                        float pitchFloat = pitch;
                        // Walks back over the last 300 ms; with pitch 10 now, any sample there at
                        // -10 or below records a swing.
                        checkIdx = writeIndex;
                        boolean swingTrigger = false;
                        while(true)
                        {
                            int prevIdx = previousIndex(checkIdx);
                            if(prevIdx < 0)
                                break;
                            if(timeHistory[prevIdx] + 300000000L < timestampNs)
                                break;
                            if(pitchHistory[prevIdx] + 20F <= pitchFloat)
                            {
                                swingTrigger = true;
                                break;
                            }
                            checkIdx = prevIdx;
                        }
                        if(swingTrigger)
                        {
                            lastSwingTime = timestampNs;
                        }
                        if(pitch <= -40)
                        {
                            faceDown = true;
                        }
                        else if(pitch >= -15)
                        {
                            faceDown = false;
                        }

                        // Face down or nearly flat (|pitch| above 80) gives no usable rotation.
                        if(faceDown || Math.abs(pitch) > 80)
                        {
                            clearCandidate();
                        }
                        else
                        {
                            // Rotation angle in the x-y plane, shifted into 0 to 359 degrees.
                            int rotation = (int)Math.round(-Math.atan2(-rawX, rawY) * 57.295780181884766D);
                            if(rotation < 0)
                            {
                                rotation += 360;
                            }
                            // Rounds to the nearest quarter: rotation 350 gives (395/90)%4 = 0, 44
                            // gives 0, 45 gives 1, 100 gives 1.
                            int newOrientation = ((rotation + 45) / 90) % 4;
                            // Pitch must lie in that orientation's range, e.g. -25 to 60 for
                            // orientation 2.
                            boolean isSteady = pitch >= orientationRanges[newOrientation][0] && pitch <= orientationRanges[newOrientation][1];
                            if(!isSteady)
                            {
                                clearCandidate();
                            }
                            else
                            {
                                // Stays true when the angle is acceptable; the bounds apply only
                                // when lastOrientation is 0 or more.
                                boolean belowHysteresis = true;
                                if(lastOrientation >= 0)
                                {
                                    // Lower bound for the same or the counter-clockwise adjacent orientation
                                    if( (newOrientation == lastOrientation)
                                            || (newOrientation == (lastOrientation+1)%4) )
                                    {
                                        // For orientation 1 the threshold is 67, so a rotation of
                                        // 50 is rejected; for 0 it is -23, rejecting 315 to 336.
                                        int threshold = newOrientation*90-45+ADJACENT_DROP_MARGIN;
                                        if(newOrientation == 0)
                                        {
                                            if((rotation >= 315) && (rotation < threshold + 360))
                                            {
                                                belowHysteresis = false;
                                            }
                                        }
                                        else if(rotation < threshold)
                                        {
                                            belowHysteresis = false;
                                        }
                                    }

                                    // Upper bound for the same or the clockwise adjacent orientation
                                    if( belowHysteresis
                                            && ((newOrientation == lastOrientation)
                                            || (newOrientation == (lastOrientation+3)%4)) )
                                    {
                                        // For orientation 1 the threshold is 113, rejecting 114 to
                                        // 134; for 0 it is 23, rejecting 24 to 44.
                                        int threshold = newOrientation*90+45-ADJACENT_DROP_MARGIN;
                                        if(newOrientation == 0)
                                        {
                                            if((rotation <= 45)&&(rotation > threshold))
                                            {
                                                belowHysteresis = false;
                                            }
                                        }
                                        else if(rotation > threshold)
                                        {
                                            belowHysteresis = false;
                                        }
                                    }
                                }
                                if(!belowHysteresis)
                                {
                                    clearCandidate();
                                }
                                else
                                {
                                    // Restarts the timer only when the candidate changes, so
                                    // pendingSince keeps its first sighting.
                                    if(pendingOrientation != newOrientation)
                                    {
                                        pendingOrientation = newOrientation;
                                        pendingSince = timestampNs;
                                    }
                                }
                            }
                        }
                    }
                }
                // Determine current stable orientation
                beforeOrientation = orientation;
                // A candidate needs 40 ms of stability and no large tilt within 500 ms, swing
                // within 300 ms or acceleration spike within 500 ms; with no candidate,
                // orientation drops to -1 at once.
                boolean canAccept = true;
                if(pendingOrientation >= 0)
                {
                    if(timestampNs < pendingSince + 40000000L)
                    {
                        canAccept = false;
                    }
                    else if(timestampNs < lastLargeTiltTime + 500000000L)
                    {
                        canAccept = false;
                    }
                    else if(timestampNs < lastSwingTime + 300000000L)
                    {
                        canAccept = false;
                    }
                    else if(timestampNs < lastAccelTime + 500000000L)
                    {
                        canAccept = false;
                    }
                }
                if(canAccept)
                {
                    orientation = pendingOrientation;
                }
                afterOrientation = orientation;
            }
            // Reports only real changes to a valid orientation, after releasing the lock; a drop
            // to -1 is not reported.
            if(afterOrientation != beforeOrientation && afterOrientation >= 0)
            {
                onOrientationChanged(afterOrientation);
            }
        }

        /**
         * Clears all timing and candidate state; history restarts with the end marker in slot 0
         * and the next write in slot 1.
         */
        @Override
        public final void reset()
        {
            startTime = Long.MIN_VALUE;
            orientation = -1;
            lastLargeTiltTime = Long.MIN_VALUE;
            lastSwingTime = Long.MIN_VALUE;
            lastAccelTime = Long.MIN_VALUE;
            faceDown = false;
            clearCandidate();
            timeHistory[0] = Long.MIN_VALUE;
            writeIndex = 1;
        }

    }

    /**
     * Listener type that can also clear its own state.
     */
    public abstract class SensorListenerBase
        implements SensorEventListener
    {

        public abstract void reset();
    }


    /**
     * Shared with RotationDetector, which holds it while updating its state.
     */
    public final Object lock;
    public Handler handler;
    public SensorManager sensorManager;
    public boolean listening;
    public Sensor sensor;
    public int sensorDelay;
    public SensorListenerBase listener;

    /**
     * Read by the hysteresis checks; -1 turns them off.
     */
    int lastOrientation = -1;

    public OrientationSensor(Context context, Handler handler)
    {
        this(context, handler, 2);
    }

    private OrientationSensor(Context context, Handler handler, int sensorDelay)
    {
        this.lock = new Object();
        this.handler = handler;
        sensorManager = (SensorManager)context.getSystemService("sensor");
        this.sensorDelay = 2;
        if(listener == null)
        {
            // Without a default sensor no detector is created and listener stays null.
            sensor = sensorManager.getDefaultSensor(1);
            if(sensor != null)
                listener = new RotationDetector();
        }
    }

    /**
     * Receives only values 0 to 3.
     */
    public abstract void onOrientationChanged(int i);
}
