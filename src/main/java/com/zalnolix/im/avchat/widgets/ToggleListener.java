/*
 * Callbacks ToggleView fires, with its clickable view, when a change requests a callback.
 */
package com.zalnolix.im.avchat.widgets;

import android.view.View;

/**
 * 按钮状态切换监听
 *
 */
public interface ToggleListener {

    void toggleOn(View v);

    void toggleOff(View v);

    void toggleDisable(View v);
}
