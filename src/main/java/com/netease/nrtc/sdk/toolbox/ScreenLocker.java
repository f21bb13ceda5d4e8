/*
 * Public, concrete ScreenLockerView that only forwards each of the three view constructors, so
 * layouts and app code can create the locker overlay.
 */
package com.netease.nrtc.sdk.toolbox;

import android.content.Context;
import android.util.AttributeSet;

import com.netease.nrtc.util.ScreenLockerView;

/**
 * A layer on screen for locking & unlocking screen
 */
public class ScreenLocker extends ScreenLockerView {

    public ScreenLocker(Context context) {
        super(context);
    }

    public ScreenLocker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScreenLocker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
