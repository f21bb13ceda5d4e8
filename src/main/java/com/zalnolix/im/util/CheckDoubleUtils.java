/*
 * Rejects repeated taps by comparing the current time with the time of the previous call. The two
 * methods keep separate timestamps, so they do not affect each other.
 */
package com.zalnolix.im.util;

/**
 * 防止重复点击
 */
public class CheckDoubleUtils {

    private static final int FAST_CLICK_TIME = 500;

    private static long lastClickTime;

    private static long lastShortClickTime;

    /**
     * 距上次调用不足500毫秒时返回 true
     */
    public static synchronized boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        boolean fast = time - lastClickTime < FAST_CLICK_TIME;
        // The timestamp is updated even when a tap is rejected, so taps every 400 ms all return
        // true. The first call compares against 0 and returns false.
        lastClickTime = time;
        return fast;
    }

    /**
     * 距上次调用不足 interval 毫秒时返回 true
     */
    public static synchronized boolean isShortDoubleClick(int interval) {
        long time = System.currentTimeMillis();
        boolean fast = time - lastShortClickTime < interval;
        lastShortClickTime = time;
        return fast;
    }
}
