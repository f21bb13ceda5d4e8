/*
 * Turns any view into a three-state switch: clicks on the parent view move OFF to ON and ON to
 * OFF, while on, off and disable set the state field and copy it onto the parent and, for a
 * ViewGroup, its first child through the enabled and selected flags. The listener hears of a
 * change only when the caller passes needCallback true, which handleClick always does and toggle
 * and enable never do.
 */
package com.zalnolix.im.avchat.widgets;

import android.view.View;
import android.view.ViewGroup;

/**
 * 音视频开关按钮
 *
 */
public class ToggleView {

    /**
     * Receives clicks and gets the enabled and selected flags; on, off and disable dereference it,
     * so they need a non-null view.
     */
    private View parentView = null; // UI控件，同时也是监听事件控件
    /**
     * First child of parentView when that is a ViewGroup, otherwise null; it receives the same
     * enabled and selected flags as the parent.
     */
    private View childView = null;  // 显示UI控件
    private ToggleState state = ToggleState.DISABLE;
    private ToggleListener listener = null;

    /**
     * 构造方法
     *
     * @param parentView 父布局，TextView等控件
     * @param state      默认状态
     * @param listener   切换监听
     */
    public ToggleView(View parentView, ToggleState state, ToggleListener listener) {
        this.parentView = parentView;
        this.state = state;
        this.listener = listener;
        init();
    }

    private void init() {
        if (parentView != null) {
            parentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleClick();
                }
            });
            if (parentView instanceof ViewGroup) {
                childView = ((ViewGroup) parentView).getChildAt(0);
            }
            // Applies the constructor's state silently, so building the view never fires a
            // listener callback.
            toggle(state);
        }
    }

    public void toggle(ToggleState state) {
        switch (state) {
            case OFF:
                off(false);
                break;
            case ON:
                on(false);
                break;
            case DISABLE:
                disable(false);
                break;
        }
    }

    /**
     * Example: in state OFF a click runs on(true), which sets ON and calls toggleOn; a click while
     * DISABLE applies disable again and calls toggleDisable.
     */
    private void handleClick() {
        switch (state) {
            case DISABLE:
                disable(true);
                break;
            case OFF:
                on(true);
                break;
            case ON:
                off(true);
                break;
        }
    }

    public void on(boolean needCallback) {
        state = ToggleState.ON;
        parentView.setEnabled(true);
        parentView.setSelected(true);
        if (childView != null) {
            childView.setEnabled(true);
            childView.setSelected(true);
        }
        if (listener != null && needCallback) {
            listener.toggleOn(parentView);
        }
    }

    public void off(boolean needCallback) {
        state = ToggleState.OFF;
        parentView.setEnabled(true);
        parentView.setSelected(false);
        if (childView != null) {
            childView.setEnabled(true);
            childView.setSelected(false);
        }
        if (listener != null && needCallback) {
            listener.toggleOff(parentView);
        }
    }

    public void disable(boolean needCallback) {
        state = ToggleState.DISABLE;
        parentView.setSelected(false);
        parentView.setEnabled(false);
        if (childView != null) {
            childView.setSelected(false);
            childView.setEnabled(false);
        }
        if (listener != null && needCallback) {
            listener.toggleDisable(parentView);
        }
    }

    /**
     * Leaves the switch enabled in OFF, without a callback.
     */
    public void enable() {
        off(false);
    }

    /**
     * True for both ON and OFF.
     */
    public boolean isEnable() {
        return state != ToggleState.DISABLE;
    }
}
