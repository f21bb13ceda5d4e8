/*
 * Callbacks for single-tap, downward fling and long-press gestures on images.
 */
package com.zalnolix.im.common.ui.imageview;

public interface ImageGestureListener {
    void onImageGestureSingleTapConfirmed();

    void onImageGestureFlingDown();

    void onImageGestureLongPress();
}
