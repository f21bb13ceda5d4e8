/*
 * Caps unread counts for display at 99; for example, 150 yields 99 and 7 yields 7.
 */
package com.zalnolix.im.main.reminder;

/**
 * 消息提醒配置
 */
public class ReminderSettings {

    public static final int MAX_UNREAD_SHOW_NUMBER = 99;

    public static int unreadMessageShowRule(int unread) {
        return Math.min(MAX_UNREAD_SHOW_NUMBER, unread);
    }
}
