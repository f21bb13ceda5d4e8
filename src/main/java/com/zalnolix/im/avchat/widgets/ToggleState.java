package com.zalnolix.im.avchat.widgets;

/**
 * 开关切换按钮状态
 *
 */
public enum ToggleState {

    /**
     * A click swaps OFF and ON; a click in DISABLE leaves DISABLE.
     */
    DISABLE,    // 禁用
    OFF,        // 关闭
    ON          // 打开
}
