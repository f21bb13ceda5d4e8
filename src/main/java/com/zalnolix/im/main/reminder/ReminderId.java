package com.zalnolix.im.main.reminder;

/**
 * Reminder ID 数据模型
 */
public class ReminderId {

    /**
     * 消息
     */
    public static final int SESSION = 0;

    /**
     * 通讯录
     */
    public static final int CONTACT = 1;

}
