/*
 * No-op implementation of Animation.AnimationListener, so callers can subclass it and override
 * only the callbacks they need.
 */
package com.zalnolix.im.callback;

import android.view.animation.Animation;

/**
 * Animation.AnimationListener 空实现, 子类按需覆盖
 */
public class AnimationListener implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
